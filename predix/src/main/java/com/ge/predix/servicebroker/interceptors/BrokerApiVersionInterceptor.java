/*
 * Rejects requests whose broker API version header is missing, blank or does not match a
 * configured regular expression. The pattern is compiled once in the constructor, and preHandle
 * checks each request before the handler runs.
 */
package com.ge.predix.servicebroker.interceptors;

import com.ge.predix.enums.ErrorCode;
import com.ge.predix.servicebroker.exception.PredixException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class BrokerApiVersionInterceptor extends HandlerInterceptorAdapter {

    private String headerName;

    private Pattern headerValue;

    private Logger _logger = LoggerFactory.getLogger(this.getClass());

    /**
     * @param name the header to check
     * @param value the pattern the header value must contain; an invalid pattern falls back to .*
     */
    public BrokerApiVersionInterceptor(String name, String value) {

        this.headerName = name;
        try {
            // The configured version string is used as a regex, so the dot in the default 2.4
            // matches any character.
            this.headerValue = Pattern.compile(value);
        }
        catch (PatternSyntaxException e) {
            this._logger.warn("Invalid pattern for Service Broker value " + value + ". Defaulting to .*");
            // A bad pattern does not stop startup; the fallback .* accepts any non-blank header
            // value.
            this.headerValue = Pattern.compile(".*");
        }
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws PredixException {

        String apiVersion = request.getHeader(this.headerName);

        // find() looks for the pattern anywhere in the value, so with pattern 2.4 the headers 2.4,
        // 2.45 and 12.4 all pass, while 2.3 or a missing header throws BAD_BROKER_API_VERSION.
        if (!StringUtils.hasText(apiVersion) || !this.headerValue.matcher(apiVersion).find()) {
            throw new PredixException(ErrorCode.BAD_BROKER_API_VERSION);
        }

        // Returning true lets the request continue to its handler.
        return true;
    }
}
