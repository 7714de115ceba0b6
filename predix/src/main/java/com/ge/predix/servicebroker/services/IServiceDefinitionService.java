/*
 * Contract for supplying the service catalog the broker advertises.
 */
package com.ge.predix.servicebroker.services;

import com.ge.predix.servicebroker.dto.Catalog;

public interface IServiceDefinitionService {

    Catalog getCatalog();

}
