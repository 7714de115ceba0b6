/*
 * Unchecked exception that carries an IOutput error, using its message as the exception message
 * and exposing the whole object through getOutput.
 */
package com.ge.predix.servicebroker.exception;

import com.ge.predix.api.IOutput;

public class PredixException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    private IOutput output;

    public PredixException(IOutput error) {
        super(error.getMessage());
        this.output = error;
    }
    
    public IOutput getOutput() {
        return this.output;
    }
    
}
