/*
 * Turns exceptions thrown by controllers into JSON error bodies with an HTTP status. Most handlers
 * return a VndError carrying a logref, a message and one self link built from the request URL. The
 * service broker handler returns a ServiceBrokerError instead, and bean validation failures return
 * a ValidationErrorDto that groups field names by message. The status comes from a fixed
 * @ResponseStatus, from the downstream client error, or from the status code in the exception's
 * IOutput. Every handler except the HttpClientErrorException one logs the request URI at warn
 * level.
 */
package com.ge.predix.controller.advice;

import com.ge.predix.enums.ErrorCode;
import com.ge.predix.servicebroker.dto.ServiceBrokerError;
import com.ge.predix.servicebroker.dto.ValidationErrorDto;
import com.ge.predix.servicebroker.exception.PredixException;
import com.ge.predix.servicebroker.exception.PredixServiceBrokerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.VndErrors.VndError;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * BaseControllerAdvice, to register exception handlers.
 * 
 */
@ControllerAdvice
@ResponseBody
public class BaseControllerAdvice
{

    /**
     * Named after the runtime class, so a subclass of this advice logs under its own name.
     */
    Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * catchEntityNotFoundException, answers with 404.
     * 
     * @param request
     *            HttpServletRequest
     * @return VndError
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ExceptionHandler(EntityNotFoundException.class)
    public VndError catchEntityNotFoundException(HttpServletRequest request)
    {
        logger.warn("Got the error Entity Not found while processing request " + request.getRequestURI());
        // The request URI doubles as the VndError logref.
        return new VndError(request.getRequestURI(), "Not Found", getLinksWithSelfLinks(request));
    }
    
    /**
     * Copies the remote call's status onto this response instead of a fixed one, so a downstream
     * 409 reaches the client as 409 with the remote status text as message.
     */
    @ExceptionHandler(HttpClientErrorException.class)
    public VndError catchHttpClientErrorException(HttpClientErrorException hce, HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(hce.getStatusCode().value());
        return new VndError(request.getRequestURI(), hce.getStatusText(), getLinksWithSelfLinks(request));
    }
    
    /**
     * catchPredixServiceBrokerException service broker exception handler will be called whenever
     * PredixServiceBrokerException is thrown from the application.
     *
     * @param ex
     *            PredixServiceBrokerException
     * @return ServiceBrokerError
     */
    @ExceptionHandler(PredixServiceBrokerException.class)
    public ResponseEntity<ServiceBrokerError> catchPredixServiceBrokerException(PredixServiceBrokerException ex, HttpServletRequest request)
    {    		
    	logger.warn("Error while processing request "+ request.getRequestURI() +" : "+ ex.getMessage());
        // HttpStatus.valueOf throws IllegalArgumentException when the output's status code matches
        // no HttpStatus constant, so that code must be a standard HTTP status.
        return new ResponseEntity<>(new ServiceBrokerError(ex.getMessage()),
                HttpStatus.valueOf(ex.getOutput().getStatusCode()));
    }
    
    @ExceptionHandler(PredixException.class)
    public ResponseEntity<VndError> catchPredixException(PredixException predixException, HttpServletRequest request)
    {
        logger.warn("Got the error " + predixException.getMessage() + " while processing request " + request.getRequestURI());
        // Unlike the other VndError handlers, logref and message come from the exception's IOutput
        // rather than from the request URI.
        VndError error = new VndError(predixException.getOutput().getLogRef(), predixException.getOutput().getMessage(), getLinksWithSelfLinks(request));
        return new ResponseEntity<>(error,HttpStatus.valueOf(predixException.getOutput().getStatusCode()));
    }
    
    /**
     * catchMethodArgumentNotValidException groups the invalid field names by their validation message
     * and answers with 400.
     *
     * @param methodArgumentNotValidException
     *            MethodArgumentNotValidException
     * @return ValidationErrorDto
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ValidationErrorDto catchMethodArgumentNotValidException(MethodArgumentNotValidException methodArgumentNotValidException, HttpServletRequest request)
    {
    	logger.warn("Got the error " + methodArgumentNotValidException.getMessage() + " while processing request " + request.getRequestURI());
		// Example: name and id both failing with 'may not be null' and plan failing with 'size
		// must be between 1 and 5' give {'may not be null': [name, id], 'size must be between 1
		// and 5': [plan]}; lists keep binding-result order, key order is unspecified.
		Map<String, List<String>> errors = new HashMap<>();
		List<String> messages;
		for (FieldError error : methodArgumentNotValidException.getBindingResult().getFieldErrors()) {
			messages = errors.get(error.getDefaultMessage());
			if (null == messages) {
				messages = new ArrayList<>();
			}
			messages.add(error.getField());
			// Re-putting an existing list is harmless, and it is what stores a list newly created
			// above.
			errors.put(error.getDefaultMessage(), messages);
		}
		// The same ErrorCode name is passed for both string arguments alongside the grouped errors
		// and the self link.
		return new ValidationErrorDto(errors, ErrorCode.Request_Body_Validation_Failed.name(),
				ErrorCode.Request_Body_Validation_Failed.name(), getLinksWithSelfLinks(request));
    }

    /**
     * catchMissingServletRequestParameterException, answers malformed or incomplete requests with 400.
     * 
     * @param request
     *            HttpServletRequest
     * @param exception
     *            Exception
     * @return VndError
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler({ TypeMismatchException.class, MissingServletRequestParameterException.class, HttpMessageNotReadableException.class })
    public VndError catchMissingServletRequestParameterException(HttpServletRequest request, Exception exception)
    {
        // Passing the exception as the last argument logs its stack trace, which the other
        // handlers do not do.
        logger.warn("Got the error " + exception.getMessage() + " while processing request " + request.getRequestURI(), exception);
        // The raw exception message goes straight into the response body, with the request URI as
        // logref.
        return new VndError(request.getRequestURI(), exception.getMessage(), getLinksWithSelfLinks(request));
    }
    
    /**
     * Always returns a one-element array; getRequestURL carries scheme, host, port and path but
     * not the query string.
     */
    private Link[] getLinksWithSelfLinks(HttpServletRequest request)
    {
        List<Link> links = new ArrayList<>();
        links.add(new Link(request.getRequestURL().toString()).withRel("self"));
        return links.toArray(new Link[0]);
    }
    
}
