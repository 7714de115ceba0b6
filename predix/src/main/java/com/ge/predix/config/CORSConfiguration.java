package com.ge.predix.config;

import com.ge.predix.filter.CORSFilter;

import org.springframework.boot.context.embedded.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * CORSConfiguration registers the CORSFilter
 * */
@Configuration
@ComponentScan(basePackages = "com.ge.predix.filter")
public class CORSConfiguration {

    /**
     * Creates the CORSFilter bean
     * */
    @Bean
    public CORSFilter getCORSFilter() {
        return new CORSFilter();
    }

    /**
     * Registers the CORSFilter ahead of all other filters.
     *
     * @return FilterRegistrationBean
     */
    @Bean
    FilterRegistrationBean corsFilter() {
        // Inside a @Configuration class this call returns the container's singleton CORSFilter,
        // not a second instance.
        FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean(getCORSFilter());
        // This filter runs before every other registered filter and can answer CORS requests before
        // they are rejected.
        filterRegistrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE);
        return filterRegistrationBean;
    }

}
