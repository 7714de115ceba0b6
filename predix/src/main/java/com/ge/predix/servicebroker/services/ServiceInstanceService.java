/*
 * Implements the instance and binding lifecycle on top of the two Spring Data repositories,
 * turning broken rules into PredixServiceBrokerException with an HTTP status. Provisioning
 * requires an unused id, binding and updating require the instance to exist, unbinding requires
 * the binding under that instance, and deprovisioning requires the instance with no bindings left.
 * Bindings are stored with their instance id so the binding repository queries can scope them to
 * one instance.
 */
package com.ge.predix.servicebroker.services;

import com.ge.predix.servicebroker.dto.ServiceBindResponse;
import com.ge.predix.servicebroker.entity.ServiceBinding;
import com.ge.predix.servicebroker.entity.ServiceInstance;
import com.ge.predix.servicebroker.exception.PredixServiceBrokerException;
import com.ge.predix.servicebroker.repository.IServiceBindingRepository;
import com.ge.predix.servicebroker.repository.IServiceInstanceRepository;
import com.ge.predix.util.NullAwareBeanUtilsBean;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

public class ServiceInstanceService implements IServiceInstanceService {

    /**
     * Required property with no default; its value becomes the uri in every bind response.
     */
    @Value("${SERVICE_BROKER_APP_URL}")
    private String applicationUrl;

    @Autowired
    private IServiceInstanceRepository  serviceInstanceRepository;

    @Autowired
    private IServiceBindingRepository   serviceBindingRepository;

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceInstance provisionServiceInstance(String instanceId, ServiceInstance serviceInstance) {

        // A duplicate id fails with the default 422 instead of letting save overwrite the stored
        // instance.
        if (getServiceInstanceId(instanceId) != null) {
            throw new PredixServiceBrokerException("Service Broker Already Exists : " + instanceId);
        }
        // The id from the path replaces any id sent in the request body.
        serviceInstance.setId(instanceId);
        return this.serviceInstanceRepository.save(serviceInstance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceInstance getServiceInstanceId(String instanceId) {

        return this.serviceInstanceRepository.findOne(instanceId);

    }
    
    @Override
    public String getInstanceUrl(String instanceId) {
        // The result does not depend on the argument, so every binding receives the same
        // configured URL.
        return applicationUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceBindResponse bindInstance(String instanceId, String bindingId, ServiceBinding serviceBinding) {

        ServiceInstance instance = getServiceInstanceId(instanceId);

        if (instance == null) {
            throw new PredixServiceBrokerException("Service Instance Does not Exist: " + instanceId);
        }

        // Both ids come from the path, tying the binding to its instance for later lookup by
        // unbind and deprovision.
        serviceBinding.setId(bindingId);
        serviceBinding.setServiceInstanceId(instanceId);
        // save replaces any stored binding with the same id, so binding twice with one id keeps
        // only the latest.
        this.serviceBindingRepository.save(serviceBinding);

        Map<String, String> returnMap = new HashMap<String, String>();
        returnMap.put("uri", getInstanceUrl(bindingId));

        // The credentials hold only the uri entry, and the second argument is an empty string.
        return new ServiceBindResponse(returnMap, "");

    }

    @Override
    public void unbindInstance(String instanceId, String id) {

        ServiceBinding serviceBinding = getServiceBinding(id, instanceId);
        // getServiceBinding has already thrown if nothing matched, so delete never receives null.
        this.serviceBindingRepository.delete(serviceBinding);
    }

    private ServiceBinding getServiceBinding(String id, String instanceId) {

        ServiceBinding serviceBinding = this.serviceBindingRepository.findByIdAndServiceInstanceId(id, instanceId);
        if (null == serviceBinding) {
            // A binding that is absent or belongs to another instance yields 410 rather than the
            // default 422.
            throw new PredixServiceBrokerException("Application not bound to " + instanceId, HttpStatus.GONE.value());
        }
        return serviceBinding;
    }

    @Override
    public void deprovisionServiceInstance(String instanceId) {

        ServiceInstance instance = getServiceInstanceId(instanceId);
        if (instance == null) {
            // A missing instance also yields 410, with the same message used for a missing
            // binding.
            throw new PredixServiceBrokerException("Application not bound to " + instanceId, HttpStatus.GONE.value());
        }

        // Deletion is refused with 422 while any binding still references the instance, so no
        // binding is left pointing at a deleted instance; 410 would tell the platform it is gone.
        if (this.serviceBindingRepository.findByServiceInstanceId(instanceId).size() != 0) {
            throw new PredixServiceBrokerException("Cannot delete service instance, apps are still bound to it");
        }

        this.serviceInstanceRepository.delete(instance);
    }

    @Override
    public void updateServiceInstance(String instanceId, ServiceInstance serviceInstance) {

        ServiceInstance instance = getServiceInstanceId(instanceId);

        if (instance == null) {
            throw new PredixServiceBrokerException("Service Instance Does not Exist: " + instanceId);
        }

        // Setting the id first means the copy below cannot move the stored instance to a different
        // id.
        serviceInstance.setId(instanceId);

        try {
            // Properties are copied from the request onto the loaded entity, and the loaded entity
            // is what gets saved.
            NullAwareBeanUtilsBean.getInstance().copyProperties(instance, serviceInstance);
        }
        catch (ReflectiveOperationException e) {
            // Reflection failures from the copy are wrapped in a plain RuntimeException, not a
            // PredixServiceBrokerException, so they carry no status.
            throw new RuntimeException(e);
        }
        this.serviceInstanceRepository.save(instance);
    }
}
