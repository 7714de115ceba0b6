package com.ge.dspmicro.service;

import com.ge.dspmicro.gitrepository.GitException;
import com.ge.dspmicro.service.exception.RestServiceError;
import com.ge.dspmicro.service.exception.RestServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Global Error handler for REST APIs
 * <p>
 * Note that this annotation will pick up any REST exceptions no matter which
 * endpoint class it is created in.
 *
 */
@ControllerAdvice(annotations = { RestController.class })
public class GlobalRestControllerExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(GlobalRestControllerExceptionHandler.class);

    /**
     * Construct a standardized error return structure of type RestServiceError with
     * the endpoint specific code and message.
     * 
     * @param ex
     *            exception of type RestServiceException
     * @return error object
     */
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(value = RestServiceException.class)
    @ResponseBody
    public RestServiceError handleRestServiceException(RestServiceException ex) {
        // Only exceptions raised from classes annotated with RestController reach this handler.
        logger.error("Service config exception", ex);

        // Both handlers answer with status 500 whatever code the returned error carries.
        return ex.getConfigError();
    }

    /**
     * Construct a standardized error return structure of type RestServiceError
     * for a Git failure.
     * 
     * @param ex
     *            exception of type GitException
     * @return error object
     */
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ExceptionHandler(value = GitException.class)
    @ResponseBody
    public RestServiceError handleGitException(GitException ex) {
        logger.error("Git exception", ex);

        // Git failures always get code 2001 and a localized description, with the exception's own
        // message passed alongside.
        return new RestServiceError(RestServiceException.ERROR_GIT_ERROR, 
                MessageResources.getString("Git.error.description"), ex.getMessage());
    }
}
