package com.ge.predix.servicebroker.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A binding of an application to a service instance. Enhanced for OpenJPA at build time.
 */
@Entity
@Table(name = "PREEXP_SERVICE_BINDING")
public class ServiceBinding implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    @Column(name = "service_instance_id")
    private String serviceInstanceId;

    @Size(min = 1)
    @NotNull
    @JsonProperty("service_id")
    @Column(name = "service_id")
    private String serviceId;

    @Size(min = 1)
    @NotNull
    @JsonProperty("plan_id")
    private String planId;

    @Size(min = 1)
    @JsonProperty("app_guid")
    private String appGuid;

    public void setId(String id) {
        this.id = id;
    }

    public void setServiceInstanceId(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }
}
