/*
 * Spring Data repository of service bindings keyed by String id, with derived queries scoping
 * bindings to one instance.
 */
package com.ge.predix.servicebroker.repository;

import com.ge.predix.servicebroker.entity.ServiceBinding;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface IServiceBindingRepository extends CrudRepository<ServiceBinding, String> {

    ServiceBinding findByIdAndServiceInstanceId(String id, String serviceInstanceId);

    List<ServiceBinding> findByServiceInstanceId(String id);

}
