/*
 * Registers the broker API version interceptor for every request path under /v2/. The header name
 * and required version come from the ServiceBrokerHeader and ServiceBrokerVersion properties,
 * which default to X-Broker-Api-Version and 2.4.
 */
package com.ge.predix.servicebroker.interceptors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

public class BrokerApiVersionConfigurerAdapter extends WebMvcConfigurerAdapter {

    @Value("${ServiceBrokerHeader:X-Broker-Api-Version}")
    private String serviceBrokerHeader;

    @Value("${ServiceBrokerVersion:2.4}")
    private String serviceBrokerVersion;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        registry
            .addInterceptor(new BrokerApiVersionInterceptor(this.serviceBrokerHeader, this.serviceBrokerVersion))
            .addPathPatterns("/v2/**");

    }

}
