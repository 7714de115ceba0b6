/*
 * Spring configuration for the broker. It enables JPA repositories and component scanning for the
 * broker and controller-advice packages, and registers the broker API version adapter. It also
 * supplies default instance and definition services, each used only when no other bean of that
 * interface exists in the context.
 */
package com.ge.predix.servicebroker.config;

import com.ge.predix.servicebroker.interceptors.BrokerApiVersionConfigurerAdapter;
import com.ge.predix.servicebroker.services.IServiceDefinitionService;
import com.ge.predix.servicebroker.services.IServiceInstanceService;
import com.ge.predix.servicebroker.services.NuregoServiceDefinitionImpl;
import com.ge.predix.servicebroker.services.ServiceInstanceService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@EnableJpaRepositories(basePackages = {"com.ge.predix.servicebroker.repository"})
@ComponentScan(basePackages = {
        "com.ge.predix.servicebroker",
        "com.ge.predix.controller.advice"
})
public class ServiceBrokerConfig {

    @Bean
    BrokerApiVersionConfigurerAdapter brokerApiVersionConfig() {
        return new BrokerApiVersionConfigurerAdapter();
    }

    // Declaring another IServiceInstanceService bean anywhere in the context replaces this default
    // ServiceInstanceService.
    @ConditionalOnMissingBean(IServiceInstanceService.class)
    @Bean
    public IServiceInstanceService getServiceInstanceService() { return new ServiceInstanceService(); }

    // Without an overriding bean, the catalog endpoint is served by NuregoServiceDefinitionImpl.
    @ConditionalOnMissingBean(IServiceDefinitionService.class)
    @Bean
    public IServiceDefinitionService getServiceDefinitionService() { return new NuregoServiceDefinitionImpl(); }

}
