/*
 * Fetches the service definition from the offerings REST endpoint with a blocking GET and wraps it
 * in an already completed Future. Each request carries JSON headers with the broker API version
 * and a bearer key, built once and reused. The distribution channel goes both into the query
 * string and into the request body as a name=value string. The endpoint, channel, key and version
 * come from properties, and the RestTemplate can be replaced through the setter.
 */
package com.ge.predix.servicebroker.services;

import com.ge.predix.servicebroker.dto.ServiceDefinition;

import java.net.URI;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <H1> Nurego engine communicator </H1>
 * <p>
 * This class serves as a service to actual building the Service Catalog, <br>
 * which would involve fetching offering details from the Nurego and<br>
 * relay it to CloudFoundry
 */
@Service
public class NuregoApiCaller {

    private static final String BASE_URL               = "https://api.nurego.com/v1/offerings";

    private static final String DISTRIBUTION_CHANNEL = "distribution_channel";

    /**
     * Offerings endpoint actually called; BASE_URL unless set.
     */
    @Value("${nuregoApiUrl:" + BASE_URL + "}")
    private String              nuregoApiUrl;

    @Value("${nuregoDistributionChannel:}")
    private String              nuregoDistributionChannel;

    /**
     * Default client used until setNuregoApiCaller supplies another one.
     */
    private RestTemplate        restTemplate           = new RestTemplate();

    @Value("${nuregoApiKey:}")
    private String              nuregoApiKey;

    @Value("${nuregoApiVersion:2.4}")
    private String              nuregoApiVersion;

    private HttpHeaders         httpHeaders;

    /**
     * @param restTemplate the restTemplate to set
     */
    public void setNuregoApiCaller(RestTemplate restTemplate) {

        this.restTemplate = restTemplate;
    }

    public Future<ServiceDefinition> getServiceDefinitions() {

        // The headers object is shared by every call, so later requests reuse the values read on
        // the first call.
        HttpHeaders headers = getNuregoHeaders();
        HttpEntity<String> entity = new HttpEntity<>(DISTRIBUTION_CHANNEL + "="
                + this.nuregoDistributionChannel, headers);

        URI targetUrl = getNuregoApiURI();

        // The exchange runs on the calling thread, so the AsyncResult returned below is already
        // done and get() on it returns at once.
        ServiceDefinition serviceDefinition = restTemplate
                .exchange(targetUrl, HttpMethod.GET, entity, ServiceDefinition.class)
                .getBody();
        return new AsyncResult<>(serviceDefinition);
    }

    private HttpHeaders getNuregoHeaders() {

        // Headers are built lazily on the first call and cached in the field.
        if (null != this.httpHeaders) {
            return this.httpHeaders;
        }

        this.httpHeaders = new HttpHeaders();
        this.httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        this.httpHeaders.set("X-Broker-Api-Version", this.nuregoApiVersion);
        this.httpHeaders.set("X-NUREGO-AUTHORIZATION", "Bearer " + this.nuregoApiKey);

        return httpHeaders;

    }

    public URI getNuregoApiURI() {

        // With the default URL and channel web this gives BASE_URL?distribution_channel=web; an
        // empty channel still adds distribution_channel with an empty value.
        return UriComponentsBuilder.fromUriString(this.nuregoApiUrl).queryParam(DISTRIBUTION_CHANNEL, this.nuregoDistributionChannel).build().toUri();

    }
}
