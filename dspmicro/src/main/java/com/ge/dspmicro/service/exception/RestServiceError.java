/*
 * Carries an error code, a short category description and the detailed message, set once in the
 * constructor; a JSON serializer reads the three getters to produce the body's three keys.
 */
package com.ge.dspmicro.service.exception;

/**
 * JSON error body of the REST endpoints: {code, description, message}.
 */
public class RestServiceError {

    private int code;
    private String description;
    private String message;

    public RestServiceError(int code, String description, String message) {
        this.code = code;
        this.description = description;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
