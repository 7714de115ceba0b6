/*
 * Holds the result of binding a service: a credentials map plus a syslog drain URL serialized
 * under the snake_case key syslog_drain_url. Both values are kept exactly as passed in.
 */
package com.ge.predix.servicebroker.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ServiceBindResponse {
    private Map<String, String> credentials;
    @JsonProperty("syslog_drain_url")
    private String syslogDrainUrl;

    public ServiceBindResponse(Map<String, String> credentials, String syslogDrainUrl) {
        this.credentials = credentials;
        this.syslogDrainUrl = syslogDrainUrl;
    }

    public String getSyslogDrainUrl() {
        return syslogDrainUrl;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }
}
