/*
 * Contract for the broker's instance and binding lifecycle: provisioning, updating, looking up and
 * deprovisioning instances, binding and unbinding them, and giving the URL placed in bind
 * credentials.
 */
package com.ge.predix.servicebroker.services;

import com.ge.predix.servicebroker.dto.ServiceBindResponse;
import com.ge.predix.servicebroker.entity.ServiceBinding;
import com.ge.predix.servicebroker.entity.ServiceInstance;

public interface IServiceInstanceService {

    ServiceInstance provisionServiceInstance(String instanceId, ServiceInstance serviceInstance);

    ServiceBindResponse bindInstance(String instanceId, String bindingId, ServiceBinding serviceBinding);

    void unbindInstance(String instanceId, String bindingId);

    void deprovisionServiceInstance(String instanceId);

    void updateServiceInstance(String instanceId, ServiceInstance serviceInstance);

    ServiceInstance getServiceInstanceId(String instanceId);
    
    String getInstanceUrl(String instanceId);

}
