/*
 * End-to-end tests of the device configuration service. A bare repository under target/git-test
 * plays the remote, and the application clones it; each test then drives the HTTP endpoints
 * through MockMvc and checks the local clone, the remote, or both. createRemote runs once before
 * the Spring context is built, so the git.repo.uri it sets is what the application clones, and
 * waitForClone holds every test until that clone exists. All tests share one context, clone and
 * remote, so changes pile up between tests; most tests use their own device folder to stay apart.
 */
package com.ge.dspmicro.service;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ge.dspmicro.gitrepository.GitRepository;
import com.ge.dspmicro.gitrepository.IGitRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The device configuration jobs through the application context that Application builds, against
 * a bare repository made here. HOME points inside target/ (see the pom).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class)
@AutoConfigureMockMvc
public class DeviceConfigTest {

    /**
     * Everything the tests write lives under this folder, which createRemote wipes first so each
     * run starts from a new remote.
     */
    static final File WORK = new File("target/git-test").getAbsoluteFile();
    /**
     * The bare repository standing in as the remote; its file URI is what the application clones,
     * pulls from and pushes to.
     */
    static final File BARE = new File(WORK, "remote.git");

    @Autowired
    private MockMvc mvc;

    @Autowired
    private IGitRepository gitRepository;

    @Autowired
    private ApplicationContext context;

    @BeforeClass
    public static void createRemote() throws Exception {
        // SKIP_MISSING lets the very first run pass, when the folder does not exist yet.
        FileUtils.delete(WORK, FileUtils.RECURSIVE | FileUtils.SKIP_MISSING);
        File home = new File(System.getenv("HOME")).getAbsoluteFile();
        // HOME is wiped as well, so nothing an earlier run left there carries over; the assertion
        // keeps the recursive delete from ever reaching a home folder outside target/.
        assertTrue("HOME must point inside target/", home.toPath().startsWith(WORK.getParentFile().toPath()));
        FileUtils.delete(home, FileUtils.RECURSIVE | FileUtils.SKIP_MISSING);
        Git.init().setBare(true).setDirectory(BARE).call().close();
        // Seeds dev0/seed.cfg, which the listing, CORS and error tests later read.
        commitToRemote("dev0/seed.cfg", "seed");
        // Set as a system property before the context loads, so it takes precedence over any
        // git.repo.uri in the application's own configuration.
        System.setProperty("git.repo.uri", BARE.toURI().toString());
    }

    /** Commits a file to the remote as another user of the repository would. */
    static void commitToRemote(String name, String content) throws Exception {
        // Uses a new temporary clone per call, so successive commits by the other user never meet
        // an earlier working tree.
        File clone = Files.createTempDirectory(WORK.toPath(), "other").toFile();
        try (Git git = Git.cloneRepository().setURI(BARE.toURI().toString()).setDirectory(clone).call()) {
            File file = new File(clone, name);
            // Creates the device folder first, for example dev0 for dev0/seed.cfg.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            // Adding "." stages the new or changed file; the push then moves the remote branch
            // ahead of the application's clone.
            git.add().addFilepattern(".").call();
            git.commit().setMessage("by another user").call();
            git.push().call();
        }
    }

    static RevCommit lastRemoteCommit() throws Exception {
        try (Git git = Git.open(BARE)) {
            // Newest commit on the remote's current branch; the log is capped at one entry.
            return git.log().setMaxCount(1).call().iterator().next();
        }
    }

    static String remoteFile(String path) throws Exception {
        try (Git git = Git.open(BARE)) {
            // Reads the file's blob from the tree of the remote's newest commit, because a bare
            // repository has no working tree; getObjectId(0) is the blob in the single tree
            // walked, decoded as UTF-8.
            TreeWalk walk = TreeWalk.forPath(git.getRepository(), path, lastRemoteCommit().getTree());
            return new String(git.getRepository().open(walk.getObjectId(0)).getBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void waitForClone() throws InterruptedException {
        // The clone may still be running when a test starts, so this polls every 100 ms for up to
        // 60 seconds until getGit stops returning null, and fails the test if it never does.
        long deadline = System.currentTimeMillis() + 60000;
        while (gitRepository.getGit() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue("repository not cloned", gitRepository.getGit() != null);
    }

    /**
     * Uploads app.cfg for dev1 and checks three places: the JSON answer, the file in the local
     * clone under the repo root, and the file in the remote's newest commit, which proves the
     * upload was committed and pushed.
     */
    private void upload(String content) throws Exception {
        // The size is compared with content.length(), which equals the byte count only because the
        // test contents are ASCII.
        mvc.perform(fileUpload("/device/config")
                .file(new MockMultipartFile("file", "app.cfg", "text/plain", content.getBytes(StandardCharsets.UTF_8)))
                .param("deviceid", "dev1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("app.cfg"))
                .andExpect(jsonPath("$.size").value(content.length()));
        Path stored = gitRepository.getRepoRoot().resolve("dev1/app.cfg");
        assertEquals(content, new String(Files.readAllBytes(stored), StandardCharsets.UTF_8));
        assertEquals(content, remoteFile("dev1/app.cfg"));
    }

    @Test
    public void uploadWritesCommitsAndPushes() throws Exception {
        upload("a=1\n");
        RevCommit first = lastRemoteCommit();
        // A second upload with different content must produce a new remote commit whose message
        // contains "local".
        upload("a=2\nb=3\n");
        assertTrue(!first.equals(lastRemoteCommit()));
        assertTrue(lastRemoteCommit().getFullMessage().contains("local"));
        // A one-byte file named just "a" is accepted and reaches the remote as well.
        mvc.perform(fileUpload("/device/config").file(new MockMultipartFile("file", "a", "text/plain", new byte[] {'1'}))
                .param("deviceid", "dev1"))
                .andExpect(status().isOk());
        assertEquals("1", remoteFile("dev1/a"));
    }

    @Test
    public void startWithTheCloneOnDiskPullsTheRemote() throws Exception {
        // The remote moves ahead after the clone exists; firing a refresh event again makes the
        // repository run its start-up step with the clone already on disk, and the new file must
        // then appear locally, so that step pulls.
        commitToRemote("dev3/new.cfg", "new");
        ((GitRepository) gitRepository).onApplicationEvent(new ContextRefreshedEvent(context));
        assertTrue(Files.exists(gitRepository.getRepoRoot().resolve("dev3/new.cfg")));
    }

    @Test
    public void downloadServesTheFilePulledFromTheRemote() throws Exception {
        commitToRemote("dev2/remote.cfg", "from elsewhere");
        // The file was committed elsewhere and never uploaded here, so serving it shows the
        // download pulls first; the three headers tell clients not to cache the file.
        mvc.perform(get("/device/config/devices/dev2/files/remote.cfg"))
                .andExpect(status().isOk())
                .andExpect(content().contentType("application/octet-stream"))
                .andExpect(content().string("from elsewhere"))
                .andExpect(header().string("Cache-Control", "no-cache, no-store, must-revalidate"))
                .andExpect(header().string("Pragma", "no-cache"))
                .andExpect(header().string("Expires", "0"));
    }

    @Test
    public void repositoryListingShowsRootAndDeviceFiles() throws Exception {
        // The listing turns spaces into &nbsp;, so the expected repo root path is escaped the same
        // way before matching, and seed.cfg must appear as a dash-prefixed line ending in <br/>.
        mvc.perform(get("/repository"))
                .andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("text/html"))
                .andExpect(content().string(containsString(gitRepository.getRepoRoot().toString().replace(" ", "&nbsp;"))))
                .andExpect(content().string(containsString("-&nbsp;seed.cfg<br/>")));
    }

    @Test
    public void corsHeadersAndPreflight() throws Exception {
        // A preflight to the upload endpoint must succeed and allow POST; the GET below must also
        // carry the wildcard origin header.
        mvc.perform(options("/device/config").header("Origin", "http://ui.example")
                .header("Access-Control-Request-Method", "POST"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "*"))
                .andExpect(header().string("Access-Control-Allow-Methods", containsString("POST")));
        mvc.perform(get("/device/config/devices/dev0/files/seed.cfg").header("Origin", "http://ui.example"))
                .andExpect(header().string("Access-Control-Allow-Origin", "*"));
    }

    @Test
    public void errorAnswers() throws Exception {
        // An empty upload is refused with code 1001 and a message naming the device.
        mvc.perform(fileUpload("/device/config").file(new MockMultipartFile("file", "empty.cfg", "text/plain", new byte[0]))
                .param("deviceid", "dev1"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(1001))
                .andExpect(jsonPath("$.description").value("Unexpected error"))
                .andExpect(jsonPath("$.message").value("The file uploaded for device dev1 is empty"));

        // A missing file gives 1002 and a message naming the file.
        mvc.perform(get("/device/config/devices/dev1/files/none.cfg"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(1002))
                .andExpect(jsonPath("$.message").value("The file none.cfg does not exist"));

        // The device name ".." is passed as a template variable and must be refused with 1003
        // instead of leading to a parent folder.
        mvc.perform(get("/device/config/devices/{d}/files/x.cfg", ".."))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(1003))
                .andExpect(jsonPath("$.message").value("Invalid device name: .."));

        // Builds a conflict: the remote gets dev4/c.cfg from another user while the local clone
        // commits its own dev4/c.cfg without pushing, so the pull the download triggers cannot
        // merge and answers 2001.
        commitToRemote("dev4/c.cfg", "remote");
        Git git = gitRepository.getGit();
        Path local = gitRepository.getRepoRoot().resolve("dev4/c.cfg");
        Files.createDirectories(local.getParent());
        Files.write(local, "local".getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(".").call();
        git.commit().setMessage("not pushed").call();
        try {
            mvc.perform(get("/device/config/devices/dev4/files/c.cfg"))
                    .andExpect(jsonPath("$.code").value(2001));
        } finally {
            // The hard reset to the remote-tracking branch drops the unpushed commit and the
            // conflicted state even when the assertion fails, so later steps and other tests start
            // from the remote's state.
            git.reset().setMode(ResetType.HARD).setRef("origin/" + git.getRepository().getBranch()).call();
        }

        // Moving the bare repository away makes the remote unreachable, so the pull before a
        // download fails with 2001 and the git description; the finally block moves it back for
        // the other tests.
        Path moved = Paths.get(BARE.getPath() + ".moved");
        Files.move(BARE.toPath(), moved);
        try {
            mvc.perform(get("/device/config/devices/dev0/files/seed.cfg"))
                    .andExpect(status().isInternalServerError())
                    .andExpect(jsonPath("$.code").value(2001))
                    .andExpect(jsonPath("$.description").value("Git repository error"))
                    .andExpect(jsonPath("$.message").value("Could not pull from the git repository"));
        } finally {
            Files.move(moved, BARE.toPath());
        }
    }
}
