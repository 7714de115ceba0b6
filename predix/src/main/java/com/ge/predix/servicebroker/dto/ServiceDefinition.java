package com.ge.predix.servicebroker.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * One service of the catalog, read from the offerings service's answer. Keys the catalog does not
 * carry are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceDefinition {

    /**
     * Shared by the plans to build their metadata nodes.
     */
    static final ObjectMapper _objectMapper = new ObjectMapper();

    private String id;
    private String name;
    private String description;
    private boolean bindable;
    private List<Plan> plans;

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

    public boolean isBindable() {
        return bindable;
    }

    public void setBindable(boolean bindable) {
        this.bindable = bindable;
    }

    public List<Plan> getPlans() {
        return plans;
    }

    public void setPlans(List<Plan> plans) {
        this.plans = plans;
    }
}
