/*
 * Boots the whole application with git.repo.uri pointing at a path that holds no repository, so
 * the clone cannot succeed. It then checks that a device-file download fails with HTTP 500 and
 * error code 1001.
 */
package com.ge.dspmicro.service;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A service whose repository could not be cloned answers with the missing-repository error.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, properties = "git.repo.uri=file:///nonexistent/remote.git")
@AutoConfigureMockMvc
public class CloneFailureTest {

    @Autowired
    private MockMvc mvc;

    @Test
    public void requestsFailWithTheMissingRepositoryError() throws Exception {
        // The expected message covers both a clone still in progress and a failed one, so the test
        // does not wait for the clone attempt to end.
        mvc.perform(get("/device/config/devices/dev0/files/seed.cfg"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(1001))
                .andExpect(jsonPath("$.message")
                        .value("The git repository is missing: it is not cloned yet, or the clone failed"));
    }
}
