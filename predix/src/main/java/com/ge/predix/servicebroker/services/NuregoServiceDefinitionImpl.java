/*
 * Builds the broker catalog from one service definition fetched through NuregoApiCaller, waiting
 * on its future and keeping the latest result in a field. Failures while waiting or reading the
 * response are logged and rethrown as a PredixServiceBrokerException with the default 422 status.
 */
package com.ge.predix.servicebroker.services;

import com.ge.predix.servicebroker.dto.Catalog;
import com.ge.predix.servicebroker.dto.ServiceDefinition;
import com.ge.predix.servicebroker.exception.PredixServiceBrokerException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * Builds the catalog from Nurego Rest calls
 */
public class NuregoServiceDefinitionImpl implements IServiceDefinitionService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private NuregoApiCaller  nuregoApiCaller;

    private ServiceDefinition   serviceDefinition;


    /**
     * @return the Catalog
     */
    @Override
    public Catalog getCatalog() {
        // Arrays.asList gives a fixed-size list holding exactly one entry, so the catalog always
        // lists a single definition.
        List<ServiceDefinition> listOfServices = Arrays.asList(getServiceDefinitions());
        return new Catalog(listOfServices);
    }

    public ServiceDefinition getServiceDefinitions() {

        try {
            // get() does not block in practice because the caller returns an already completed
            // future.
            this.serviceDefinition = nuregoApiCaller.getServiceDefinitions().get();
            return this.serviceDefinition;
        } catch (InterruptedException | ExecutionException | HttpMessageNotReadableException e) {
            logger.error("Error retrieving catalog from Nurego", e);
            throw new PredixServiceBrokerException("Could not get the catalog from nurego service ");
        }
    }

}
