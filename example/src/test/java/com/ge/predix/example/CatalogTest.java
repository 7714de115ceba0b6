/*
 * Tests GET /v2/catalog in the example application, with the outbound call to the offerings
 * service answered by a MockRestServiceServer. Before each test a new RestTemplate is bound to a
 * new mock server and set on the NuregoApiCaller bean. Each test then scripts the exact request it
 * expects and the answer, and checks how the broker turns that answer into its catalog or into an
 * error status.
 */
package com.ge.predix.example;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ge.predix.servicebroker.services.NuregoApiCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

/**
 * The catalog read from the offerings service, whose answers are played by a mock server.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class CatalogTest {

    /**
     * One offering with one plan; plan_status, plan_order and features are not catalog plan
     * fields, and the first test expects them to be moved into the plan's metadata.
     */
    static final String OFFERING = "{\"object\":\"offering\",\"id\":\"svc\",\"name\":\"svc\",\"description\":\"d\",\"bindable\":true,"
            + "\"plans\":[{\"object\":\"plan\",\"id\":\"p1\",\"name\":\"free\",\"free\":true,\"plan_status\":\"active\","
            + "\"plan_order\":1,\"features\":[{\"name\":\"storage\"}]}]}";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private NuregoApiCaller nuregoApiCaller;

    private MockRestServiceServer offerings;

    @Before
    public void mockOfferings() {
        RestTemplate restTemplate = new RestTemplate();
        // A new server per test keeps expectations from one test out of the next; the bean must be
        // given the matching RestTemplate, or its calls would not reach the mock.
        offerings = MockRestServiceServer.bindTo(restTemplate).build();
        nuregoApiCaller.setNuregoApiCaller(restTemplate);
    }

    private ResultActions catalog() throws Exception {
        // Every catalog request carries API version 2.4; ServiceBrokerTest shows a request without
        // it is refused.
        return mvc.perform(get("/v2/catalog").header("X-Broker-Api-Version", "2.4"));
    }

    @Test
    public void catalogHoldsTheOfferingWithPlanMetadata() throws Exception {
        // The URL, distribution channel and bearer key must match the example application's
        // configured offerings settings.
        offerings.expect(requestTo("http://localhost:9090/v1/offerings?distribution_channel=example"))
                .andExpect(header("X-NUREGO-AUTHORIZATION", "Bearer example-key"))
                .andRespond(withSuccess(OFFERING, MediaType.APPLICATION_JSON));
        catalog().andExpect(status().isOk())
                .andExpect(jsonPath("$.services[0].id").value("svc"))
                .andExpect(jsonPath("$.services[0].bindable").value(true))
                .andExpect(jsonPath("$.services[0].plans[0].id").value("p1"))
                .andExpect(jsonPath("$.services[0].plans[0].free").value(true))
                .andExpect(jsonPath("$.services[0].plans[0].metadata.plan_status").value("active"))
                .andExpect(jsonPath("$.services[0].plans[0].metadata.plan_order").value(1))
                .andExpect(jsonPath("$.services[0].plans[0].metadata.features[0].name").value("storage"));
        // verify fails the test if the expected request was never made, so the catalog must come
        // from the offerings call.
        offerings.verify();
    }

    @Test
    public void offeringsErrors() throws Exception {
        offerings.expect(requestTo("http://localhost:9090/v1/offerings?distribution_channel=example"))
                .andRespond(withStatus(HttpStatus.UNAUTHORIZED));
        // A 401 from the offerings service reaches the client as 401 too.
        catalog().andExpect(status().isUnauthorized());

        // reset drops the spent expectation before the second answer is scripted.
        offerings.reset();
        offerings.expect(requestTo("http://localhost:9090/v1/offerings?distribution_channel=example"))
                .andRespond(withSuccess("{\"id\":", MediaType.APPLICATION_JSON));
        // A truncated JSON body cannot be parsed and becomes 422 with the broker's description,
        // whose trailing space is part of the expected text.
        catalog().andExpect(status().isUnprocessableEntity())
                .andExpect(jsonPath("$.description").value("Could not get the catalog from nurego service "));
    }
}
