/*
 * Handles provisioning, updating and deprovisioning of service instances, each keyed by the
 * instanceId path segment. Every handler delegates to the injected instance service and answers
 * with a small JSON map. PUT validates its body, provisions the instance, then asks the service
 * for the instance's dashboard URL, so that lookup relies on provisioning having already run.
 * PATCH and DELETE return an empty object once the service call completes.
 */
package com.ge.predix.servicebroker.controller;

import com.ge.predix.servicebroker.entity.ServiceInstance;
import com.ge.predix.servicebroker.services.IServiceInstanceService;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ServiceInstanceController.BASE_PATH)
public class ServiceInstanceController {
    @Autowired
    private IServiceInstanceService serviceInstanceService;

    /**
     * Every handler appends /{instanceId}, giving routes such as PUT /v2/service_instances/i1.
     */
    protected static final String BASE_PATH = "/v2/service_instances";

    @RequestMapping(value = "/{instanceId}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.CREATED)
    public Map<String, String> createServiceInstance(
            @PathVariable("instanceId") String instanceId,
            @Valid @RequestBody ServiceInstance serviceInstance) {
        // Provision first; the dashboard URL is looked up only if provisioning returns without
        // throwing.
        serviceInstanceService.provisionServiceInstance(instanceId, serviceInstance);
        Map<String, String> returnMap = new HashMap<>();
        // The body is {"dashboard_url": ...} sent with status 201.
        returnMap.put("dashboard_url", serviceInstanceService.getInstanceUrl(instanceId));
        return returnMap;
    }

    @RequestMapping(value = "/{instanceId}", method = RequestMethod.PATCH)
    @ResponseStatus(HttpStatus.OK)
    public Map<String, String> updateServiceInstance(
            @PathVariable String instanceId,
            @RequestBody ServiceInstance serviceInstance) {
        serviceInstanceService.updateServiceInstance(instanceId, serviceInstance);
        // An exception from the update call propagates before this line, so {} is only sent after
        // the update returns.
        return new HashMap<>();
    }

    @RequestMapping(value = "/{instanceId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    public Map<String, String> deprovisionServiceInstance(
            @PathVariable("instanceId") String instanceId) {
        serviceInstanceService.deprovisionServiceInstance(instanceId);
        // Answers {} with 200 once deprovisioning returns without throwing.
        return new HashMap<>();
    }
}
