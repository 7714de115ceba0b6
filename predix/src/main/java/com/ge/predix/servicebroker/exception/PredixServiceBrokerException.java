package com.ge.predix.servicebroker.exception;

import com.ge.predix.api.IOutput;

import org.springframework.http.HttpStatus;

/**
 * Broker error whose output is built from a plain message and HTTP status code.
 */
public class PredixServiceBrokerException extends PredixException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Create with default error code of UNPROCESSABLE_ENTITY for this instance.
     * <p>
     * @param message the error message
     */
    public PredixServiceBrokerException(String message) {
        // 422 is the default status for broker failures that don't pass their own code.
        this(message, HttpStatus.UNPROCESSABLE_ENTITY.value());
    }
    
    /**
     * Create a new exception with the given error code.
     * <p>
     * @param message the error message
     * @param httpStatusCode the error code
     */
    public PredixServiceBrokerException(String message, final int httpStatusCode) {
        
        // The message is returned both as the message and as the log reference; args are always
        // null.
        super(new IOutput() {
            
            @Override
            public int getStatusCode() {
                return httpStatusCode;
            }
            
            @Override
            public String getMessage() {
                return message;
            }
            
            @Override
            public String getLogRef() {
                return message;
            }
            
            @Override
            public Object getArgs() {
                return null;
            }
        });
    }
    
}
