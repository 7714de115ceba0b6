/*
 * Exposes HTTP endpoints that create and remove a binding between a service instance and an app,
 * with both resources addressed by instance and binding ids in the path. Each handler passes the
 * path ids to the injected instance service, which does the work. The PUT handler also passes the
 * validated request body. The controller keeps no state of its own.
 */
package com.ge.predix.servicebroker.controller;

import com.ge.predix.servicebroker.dto.ServiceBindResponse;
import com.ge.predix.servicebroker.entity.ServiceBinding;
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
@RequestMapping(ServiceInstanceBindingController.BASE_PATH)
public class ServiceInstanceBindingController {

    @Autowired
    private IServiceInstanceService serviceInstanceService;
    /**
     * Both handlers append /{bindingId}, so PUT /v2/service_instances/a1/service_bindings/b7 binds
     * with instanceId a1 and bindingId b7.
     */
    protected static final String BASE_PATH = "/v2/service_instances/{instanceId}/service_bindings";

    /**
     * A successful bind answers 201 with the credentials and drain URL from the service.
     */
    @RequestMapping(value = "/{bindingId}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.CREATED)
    public ServiceBindResponse bindInstanceToApp(
            @PathVariable String instanceId,
            @Valid @RequestBody ServiceBinding serviceBinding,
            @PathVariable String bindingId) {
        // The service's response object becomes the body; because of @Valid, a body that fails
        // validation is rejected before this call is reached.
        return serviceInstanceService.bindInstance(instanceId, bindingId, serviceBinding);
    }

    @RequestMapping(value = "/{bindingId}", method = RequestMethod.DELETE)
    public Map<String, String> unbindInstanceToApp(
            @PathVariable String instanceId,
            @PathVariable String bindingId) {
        serviceInstanceService.unbindInstance(instanceId, bindingId);
        // An empty map serialises as {}, giving an empty JSON object rather than an empty body.
        return new HashMap<>();
    }
}
