/*
 * Plan data bound by Jackson. The id, name, description and free fields map directly. Several
 * extra fields (discounts, plan status, plan order, credit card, features) are gathered into one
 * metadata object instead. The properties object, count and url are ignored.
 */
package com.ge.predix.servicebroker.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

@JsonIgnoreProperties({"object", "count", "url"})
public class Plan {

    private String id;
    private String name;
    private String description;
    private ObjectNode metadata;
    private boolean free;

    public void setDiscounts(JsonNode jsonNode) {
        setAttr("discounts", jsonNode);
    }

    @JsonSetter("plan_status")
    public void setPlanStatus(JsonNode status) {
        setAttr("plan_status", status);
    }

    @JsonSetter("plan_order")
    public void setPlanOrder(JsonNode jsonNode) {
        setAttr("plan_order", jsonNode);
    }

    @JsonSetter("credit_card")
    public void setCreditCard(JsonNode node) {
        setAttr("credit_card", node);
    }

    public void setFeatures(JsonNode jsonNode) {
        setAttr("features", jsonNode);
    }

    // Creates metadata lazily on the first extra field, so it stays null when none arrives; set
    // replaces any earlier value under the same key.
    private void setAttr(String key, JsonNode jsonNode) {
        if (null == metadata) {
            // Builds the node with the shared mapper held by ServiceDefinition.
            metadata = ServiceDefinition._objectMapper.createObjectNode();
        }
        metadata.set(key, jsonNode);
    }

    // Getters and Setters


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // There is no matching setter, so metadata is filled only through the extra-field setters
    // above.
    public ObjectNode getMetadata() {
        return metadata;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
