/*
 * Runtime exception that carries a RestServiceError holding a numeric code, a description and a
 * message. The static factories look up both texts in MessageResources, log the message at error
 * level, and return the exception for the caller to throw. The description key comes from the
 * code, while the message key and its arguments come from the caller.
 */
package com.ge.dspmicro.service.exception;

import com.ge.dspmicro.service.MessageResources;

import org.slf4j.Logger;

public class RestServiceException extends RuntimeException {

	public static final String ERROR_DESCRIPTION_KEY_PREFIX = "Application.error.";
	public static final String ERROR_DESCRIPTION_KEY_SUFFIX = ".description";
	
	/**
	 * The three request-level codes each have a factory below; the git code 2001 is used only
	 * through createException.
	 */
	public static final int ERROR_CODE_UNEXPECTED = 1001;
	public static final int ERROR_CODE_NO_SUCH_FILE = 1002;
	public static final int ERROR_CODE_INVALID_NAME = 1003;
	
	public static final int ERROR_GIT_ERROR = 2001;

	private RestServiceError configError;

	public RestServiceException(int errorCode, String errorDescription, String errorMessage, Throwable cause) {
		super(cause);
		configError = new RestServiceError(errorCode, errorDescription, errorMessage);
	}

	/**
	 * @return the configError
	 */
	public RestServiceError getConfigError() {
		return configError;
	}

	/**
	 * @param configError the configError to set
	 */
	public void setConfigError(RestServiceError configError) {
		this.configError = configError;
	}
	
	/**
	 * The returned exception is not thrown here, so the caller must throw it. args fill
	 * placeholders in the msgKey text, and the log line holds that formatted message.
	 */
	public static RestServiceException createException(Logger logger, Throwable cause, int errorCode, String errorDescriptionKey,
			String msgKey, Object... args) {
		String description = MessageResources.getString(errorDescriptionKey);
		String errorMsg = MessageResources.getString(msgKey, args);
		logger.error(errorMsg);
		return new RestServiceException(errorCode, description, errorMsg, cause);
	}
	
	public static RestServiceException createUnexpectedErrorException(Logger logger, Throwable cause, String msgKey, Object... args) {
		// The int is concatenated into the key, so code 1001 yields
		// "Application.error.1001.description".
		return createException(logger, cause, ERROR_CODE_UNEXPECTED, ERROR_DESCRIPTION_KEY_PREFIX + ERROR_CODE_UNEXPECTED + ERROR_DESCRIPTION_KEY_SUFFIX, msgKey, args);
	}
	
	public static RestServiceException createInvalidNameException(Logger logger, Throwable cause, String msgKey, Object... args) {
		return createException(logger, cause, ERROR_CODE_INVALID_NAME, ERROR_DESCRIPTION_KEY_PREFIX + ERROR_CODE_INVALID_NAME + ERROR_DESCRIPTION_KEY_SUFFIX, msgKey, args);
	}
	
	public static RestServiceException createFileMissingException(Logger logger, Throwable cause, String msgKey, Object... args) {
		return createException(logger, cause, ERROR_CODE_NO_SUCH_FILE, ERROR_DESCRIPTION_KEY_PREFIX + ERROR_CODE_NO_SUCH_FILE + ERROR_DESCRIPTION_KEY_SUFFIX, msgKey, args);
	}
}
