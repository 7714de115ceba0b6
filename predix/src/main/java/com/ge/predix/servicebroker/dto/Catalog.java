/*
 * Wraps the list of service definitions returned by the catalog endpoint; the list is stored as
 * given, not copied.
 */
package com.ge.predix.servicebroker.dto;

import java.util.List;

public class Catalog {
    private List<ServiceDefinition> services;

    public Catalog(List<ServiceDefinition> listOfServices) {
        this.services = listOfServices;
    }

    public List<ServiceDefinition> getServices() {
        return services;
    }
}
