/*
 * Spring Data CRUD repository of service instances keyed by String id, with no extra queries.
 */
package com.ge.predix.servicebroker.repository;

import com.ge.predix.servicebroker.entity.ServiceInstance;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IServiceInstanceRepository extends CrudRepository<ServiceInstance, String> {

}
