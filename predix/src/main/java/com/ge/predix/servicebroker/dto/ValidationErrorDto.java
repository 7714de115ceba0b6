/*
 * Validation error body that extends the HATEOAS error with errors grouped by key, each key
 * mapping to a list of messages.
 */
package com.ge.predix.servicebroker.dto;

import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.VndErrors;

public class ValidationErrorDto extends VndErrors.VndError {
    private Map<String, List<String>> errors;

    public ValidationErrorDto(Map<String, List<String>> groupedErrors, String logref, String message, Link... links) {
        super(logref, message, links);
        this.errors = groupedErrors;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }

    /**
     * Returns the same map as getErrors, so the grouped errors also appear under description.
     */
    public Map<String, List<String>> getDescription() {
        return errors;
    }
}
