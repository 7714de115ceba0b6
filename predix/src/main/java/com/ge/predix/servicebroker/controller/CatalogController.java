/*
 * Exposes the broker catalog at /v2/catalog by delegating to whichever IServiceDefinitionService
 * bean is present.
 */
package com.ge.predix.servicebroker.controller;

import com.ge.predix.servicebroker.dto.Catalog;
import com.ge.predix.servicebroker.services.IServiceDefinitionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(CatalogController.CATALOG_PREFIX)
public class CatalogController {
    protected static final String CATALOG_PREFIX = "/v2";
    @Autowired
    private IServiceDefinitionService serviceDefinitionService;

    /**
     * No HTTP method is given, so this path answers any method; it combines with the class prefix
     * to form /v2/catalog.
     */
    @RequestMapping("catalog")
    public Catalog getCatalog() {
        return serviceDefinitionService.getCatalog();
    }
}
