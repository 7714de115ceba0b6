package com.ge.dspmicro.service;

import com.ge.predix.annotation.EnableCORS;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;

/**
 * 
 * This application runs a spring boot application that exposes the Git
 * repository and device configuration management as a REST API.
 *
 */
@SpringBootApplication
@ImportResource({"classpath:app-context.xml"})
@ComponentScan({ "com.ge.dspmicro.service", "com.ge.dspmicro.gitrepository" })
@EnableCORS
public class Application {
    
    public static final String CLOUD_PROFILE = "cloud";
	/**
	 * This method starts the spring-boot service
	 * 
	 * @param args
	 *            Optional command-line arguments
	 */
	public static void main(String[] args) {
		// Beans come from the scan of the service and gitrepository packages and from
		// app-context.xml; classes outside those packages are not picked up.
		SpringApplication.run(Application.class, args);
	}

}
