/*
 * Error body whose only added field is a description, taken from the constructor's message.
 */
package com.ge.predix.servicebroker.dto;

import org.springframework.hateoas.VndErrors;

public class ServiceBrokerError extends VndErrors.VndError {

    private String description;

    public ServiceBrokerError(String message) {
        this.description = message;
    }

    public String getDescription() {
        return description;
    }
}
