package com.ge.predix.annotation;

import com.ge.predix.servicebroker.config.ServiceBrokerConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * EnableServiceBroker enables service broker rest end point and service instance rest end point
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(ServiceBrokerConfig.class)
public @interface EnableServiceBroker {
}
