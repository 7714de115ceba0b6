/*
 * Starts the example application; its annotations switch on the library's service broker and CORS
 * support and import the database configuration, and the class adds nothing beyond that.
 */
package com.ge.predix.example;

import com.ge.predix.annotation.EnableCORS;
import com.ge.predix.annotation.EnableServiceBroker;
import com.ge.predix.config.DBConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Example application that runs the library's service broker.
 */
@SpringBootApplication
@EnableServiceBroker
@EnableCORS
@Import(DBConfiguration.class)
public class ServiceBrokerApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServiceBrokerApplication.class, args);
    }
}
