/*
 * Unit tests of GitServiceInfoCreator: which service maps it accepts, and how a service's name and
 * credentials fill a GitServiceInfo. Each test builds a map shaped like a Cloud Foundry binding
 * entry through the service helper, then calls accept or createServiceInfo directly, without a
 * Spring context.
 */
package com.ge.dspmicro.gitrepository.cloudfoundry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.gitrepository.cloud.GitServiceInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * How a bound Cloud Foundry service becomes the git settings.
 */
public class GitServiceInfoCreatorTest {

    private final GitServiceInfoCreator creator = new GitServiceInfoCreator();

    /**
     * Builds the service map with a fixed name and label, so only tags and credentials vary
     * between cases; the fixed name becomes the info's id in the mapping test.
     */
    private static Map<String, Object> service(Object tags, Map<String, Object> credentials) {
        Map<String, Object> service = new HashMap<>();
        service.put("name", "git-config");
        service.put("label", "user-provided");
        service.put("tags", tags);
        service.put("credentials", credentials);
        return service;
    }

    @Test
    public void acceptsAGitTagInTheCredentialsOrInTheServiceTags() {
        Map<String, Object> taggedCredentials = new HashMap<>();
        taggedCredentials.put("tag", "git");
        assertTrue(creator.accept(service(Collections.emptyList(), taggedCredentials)));
        assertTrue(creator.accept(service(Arrays.asList("git"), new HashMap<String, Object>())));

        Map<String, Object> otherTag = new HashMap<>();
        otherTag.put("tag", "mysql");
        // A tag other than git in both places is rejected, and so is a service with no tag at all.
        assertFalse(creator.accept(service(Arrays.asList("mysql"), otherTag)));
        assertFalse(creator.accept(service(Collections.emptyList(), new HashMap<String, Object>())));
    }

    @Test
    public void mapsEachCredentialToItsField() {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("uri", "file:///srv/config.git");
        credentials.put("localfolder", "repos");
        credentials.put("clonepath", "config");
        credentials.put("reporoot", "devices");
        credentials.put("username", "user");
        credentials.put("password", "secret");

        GitServiceInfo info = creator.createServiceInfo(service(Collections.emptyList(), credentials));

        assertEquals("git-config", info.getId());
        assertEquals("file:///srv/config.git", info.getUri());
        assertEquals("repos", info.getLocalFolder());
        assertEquals("config", info.getClonePath());
        assertEquals("devices", info.getRepoRoot());
        assertEquals("user", info.getUsername());
        // The password is compared as a char array, which is how GitServiceInfo returns it.
        assertArrayEquals("secret".toCharArray(), info.getPassword());

        // With the password key removed, the test expects an empty char array rather than null, so
        // reading its length must not throw.
        credentials.remove("password");
        assertEquals(0, creator.createServiceInfo(service(Collections.emptyList(), credentials)).getPassword().length);
    }
}
