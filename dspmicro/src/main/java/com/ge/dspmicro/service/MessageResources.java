package com.ge.dspmicro.service;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Component;

/**
 * Provides static access to globalized messages.
 *
 */
@Component
public class MessageResources implements MessageSourceAware {
    private static final Logger _logger = LoggerFactory.getLogger(MessageResources.class);
    
    /**
     * Static so callers without a bean reference can look up messages; it stays null until Spring
     * calls setMessageSource on this component.
     */
    private static MessageSource messageSource;
    
    /**
     * Get the string associated with key.
     * @param key message key
     * @return globalized string if the key exists, otherwise the key
     */
    public static String getString(String key) {    
        return getString(key, (Object[])null);
    }
    
    /**
     * Get the string associated with key.
     * @param key key to lookup
     * @param args optional arguments to format the return string
     * @return globalized string if the key exists, otherwise the key
     */
    public static String getString(String key, Object... args) {
        // Until then the key itself is returned, so callers still get a non-null string.
        if(messageSource == null) {
            _logger.error("Missing Resource Bundle.");
            return key;
        }
        // Lookup uses the JVM default locale, not the locale of the request.
        return messageSource.getMessage(key, args, Locale.getDefault());
    }

    @Override
    public void setMessageSource(MessageSource messageSource) {
        MessageResources.messageSource = messageSource;        
    }
}
