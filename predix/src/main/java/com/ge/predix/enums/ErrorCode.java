/*
 * Lists the broker's error outcomes. Each one pairs an HTTP status with a numeric code that is
 * exposed as the log reference. The constant's own name serves as the message, and no arguments
 * are ever supplied.
 */
package com.ge.predix.enums;

import com.ge.predix.api.IOutput;

import org.springframework.http.HttpStatus;

public enum ErrorCode implements IOutput {
    Request_Body_Validation_Failed(HttpStatus.BAD_REQUEST.value(), 10002),
    Unauthorized(HttpStatus.UNAUTHORIZED.value(), 10003),
    Forbidden(HttpStatus.FORBIDDEN.value(), 10004),
    Unknown_Error(HttpStatus.INTERNAL_SERVER_ERROR.value(), 10005),
    BAD_BROKER_API_VERSION(HttpStatus.PRECONDITION_FAILED.value(), 10006);

    private String code;
    private int statusCode;

    private ErrorCode(int httpStatusCode, int errorCode) {
        this.statusCode = httpStatusCode;
        // Kept as a string so getLogRef can return it directly; for example, Forbidden yields
        // "10004".
        this.code = Integer.toString(errorCode);
    }

    @Override
    public String getMessage() {
        return this.name();
    }

    @Override
    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public Object getArgs() {
        return null;
    }

    @Override
    public String getLogRef() {
        return code;
    }
}
