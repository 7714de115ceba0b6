/*
 * Drives the broker's provision, update, bind, unbind and deprovision endpoints through MockMvc
 * and checks the rows left in the in-memory database through the instance and binding
 * repositories. All tests share one context and database, so each uses its own instance id and
 * binding id to stay independent of test order. The call helper adds the API version header and
 * the optional JSON body, and provision and bind assert the exact created answers before the tests
 * build on them.
 */
package com.ge.predix.example;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ge.predix.servicebroker.entity.ServiceInstance;
import com.ge.predix.servicebroker.repository.IServiceBindingRepository;
import com.ge.predix.servicebroker.repository.IServiceInstanceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The broker's jobs through the example application, on the in-memory database.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class ServiceBrokerTest {

    /**
     * Provision body; its plan p1 is later switched to p2 by the update test.
     */
    static final String INSTANCE = "{\"service_id\":\"s1\",\"plan_id\":\"p1\",\"organization_guid\":\"o1\",\"space_guid\":\"sp1\"}";
    /**
     * Binding body for service s1 and app a1, sent unchanged for every binding.
     */
    static final String BINDING = "{\"service_id\":\"s1\",\"plan_id\":\"p2\",\"app_guid\":\"a1\"}";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private IServiceInstanceRepository instances;

    @Autowired
    private IServiceBindingRepository bindings;

    private ResultActions call(MockHttpServletRequestBuilder request, String body) throws Exception {
        // Every request made here gets version 2.4; the error test goes through mvc directly to
        // send none or 1.0.
        request.header("X-Broker-Api-Version", "2.4");
        // Only requests with a body get a JSON content type, so the DELETE calls pass null.
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        return mvc.perform(request);
    }

    private void provision(String id) throws Exception {
        // Strict JSON match: the answer must hold exactly dashboard_url and no other keys.
        call(put("/v2/service_instances/" + id), INSTANCE).andExpect(status().isCreated())
                .andExpect(content().json("{\"dashboard_url\":\"http://localhost:8080/dashboard\"}", true));
    }

    private void bind(String id, String bindingId) throws Exception {
        // Strict match again: credentials with the uri and an empty syslog_drain_url, nothing
        // more.
        call(put("/v2/service_instances/" + id + "/service_bindings/" + bindingId), BINDING)
                .andExpect(status().isCreated())
                .andExpect(content().json(
                        "{\"credentials\":{\"uri\":\"http://localhost:8080/dashboard\"},\"syslog_drain_url\":\"\"}", true));
    }

    @Test
    public void provision() throws Exception {
        provision("prov");
        // The stored row shows that the request's snake_case keys were mapped onto the entity's
        // fields.
        ServiceInstance stored = instances.findOne("prov");
        assertEquals("s1", stored.getServiceId());
        assertEquals("sp1", stored.getSpaceGuid());
    }

    @Test
    public void updateChangesOnlyTheGivenFields() throws Exception {
        provision("upd");
        // A PATCH carrying only plan_id must change that field, leave the others as provisioned,
        // and answer an empty JSON object.
        call(patch("/v2/service_instances/upd"), "{\"plan_id\":\"p2\"}").andExpect(status().isOk())
                .andExpect(content().json("{}", true));
        ServiceInstance stored = instances.findOne("upd");
        assertEquals("p2", stored.getPlanId());
        assertEquals("s1", stored.getServiceId());
        assertEquals("o1", stored.getOrganizationGuid());
        assertEquals("sp1", stored.getSpaceGuid());
    }

    @Test
    public void bind() throws Exception {
        provision("bnd");
        bind("bnd", "b1");
        // One bind leaves exactly one binding linked to instance bnd.
        assertEquals(1, bindings.findByServiceInstanceId("bnd").size());
    }

    @Test
    public void unbind() throws Exception {
        provision("unb");
        bind("unb", "b2");
        call(delete("/v2/service_instances/unb/service_bindings/b2"), null).andExpect(status().isOk())
                .andExpect(content().json("{}", true));
        // After unbind, findOne returns null for the binding id.
        assertNull(bindings.findOne("b2"));
    }

    @Test
    public void deprovision() throws Exception {
        provision("dep");
        call(delete("/v2/service_instances/dep"), null).andExpect(status().isOk()).andExpect(content().json("{}", true));
        assertNull(instances.findOne("dep"));
    }

    @Test
    public void errorAnswers() throws Exception {
        provision("err");
        // Provisioning the same id twice answers 422.
        call(put("/v2/service_instances/err"), INSTANCE).andExpect(status().isUnprocessableEntity());
        // A missing service_id and an empty plan_id are grouped under their validation messages,
        // each listing the offending field; the keys are the validator's message texts, so
        // changing those messages changes the expected keys.
        call(put("/v2/service_instances/bad"), "{\"plan_id\":\"\",\"organization_guid\":\"o1\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors['may not be null']").value(containsInAnyOrder("serviceId")))
                .andExpect(jsonPath("$.errors['size must be between 1 and 2147483647']").value(containsInAnyOrder("planId")));
        // Updating or binding an instance that does not exist answers 422.
        call(patch("/v2/service_instances/none"), "{\"plan_id\":\"p2\"}").andExpect(status().isUnprocessableEntity());
        call(put("/v2/service_instances/none/service_bindings/b3"), BINDING).andExpect(status().isUnprocessableEntity());

        bind("err", "b3");
        // Deprovisioning is refused with 422 while binding b3 still exists; after the unbind it
        // succeeds, and a repeated unbind or deprovision answers 410 Gone.
        call(delete("/v2/service_instances/err"), null).andExpect(status().isUnprocessableEntity());
        call(delete("/v2/service_instances/err/service_bindings/b3"), null).andExpect(status().isOk());
        call(delete("/v2/service_instances/err/service_bindings/b3"), null).andExpect(status().isGone());
        call(delete("/v2/service_instances/err"), null).andExpect(status().isOk());
        call(delete("/v2/service_instances/err"), null).andExpect(status().isGone());

        // Without the version header, and with version 1.0, the broker answers 412 with logref
        // 10006 and BAD_BROKER_API_VERSION.
        mvc.perform(get("/v2/catalog")).andExpect(status().isPreconditionFailed())
                .andExpect(jsonPath("$.logref").value("10006"))
                .andExpect(jsonPath("$.message").value("BAD_BROKER_API_VERSION"));
        mvc.perform(delete("/v2/service_instances/err").header("X-Broker-Api-Version", "1.0"))
                .andExpect(status().isPreconditionFailed())
                .andExpect(jsonPath("$.logref").value("10006"));
    }

    @Test
    public void corsPreflightIsAnsweredBeforeTheVersionCheck() throws Exception {
        // The preflight carries no version header yet must get 200, so the CORS filter answers it
        // before the version check; the headers must allow PATCH and the version header, with a
        // one-hour cache age.
        mvc.perform(options("/v2/catalog").header("Origin", "http://ui.example")
                .header("Access-Control-Request-Method", "GET"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "*"))
                .andExpect(header().string("Access-Control-Allow-Methods", containsString("PATCH")))
                .andExpect(header().string("Access-Control-Allow-Headers", containsString("X-Broker-Api-Version")))
                .andExpect(header().string("Access-Control-Max-Age", "3600"));
        // A plain request still gets the wildcard origin even though it fails the version check.
        mvc.perform(get("/v2/catalog").header("Origin", "http://ui.example"))
                .andExpect(header().string("Access-Control-Allow-Origin", "*"));
    }
}
