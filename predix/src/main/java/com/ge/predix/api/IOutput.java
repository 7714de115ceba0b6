/*
 * Exposes a result's message, numeric status code, log reference and untyped arguments.
 */
package com.ge.predix.api;

public interface IOutput
{
    String getMessage();
    int getStatusCode();
    String getLogRef();
    Object getArgs();
}
