/*
 * Keeps one local Git working copy in step with a remote repository, and exposes pull, add, commit
 * and push on it. When this bean's own Spring context is refreshed, initGitRepository takes its
 * settings from properties or, under the cloud profile, from a bound Git service. It then computes
 * the local path and either opens an existing clone and pulls, or starts a thread that clones. The
 * shared git field stays null until one of these paths succeeds, so pull, push and add throw
 * GitException before then. Setting the handle publishes a CLONE event and each successful pull
 * publishes a PULL event, both carrying getRepoRoot().
 */
package com.ge.dspmicro.gitrepository;

import com.ge.dspmicro.gitrepository.cloud.GitServiceInfo;
import com.ge.dspmicro.gitrepository.cloud.GitServiceInfoProvider;
import com.ge.dspmicro.gitrepository.util.PrintFolderUtil;
import com.ge.dspmicro.service.MessageResources;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.Cloud;
import org.springframework.cloud.CloudFactory;
import org.springframework.cloud.app.ApplicationInstanceInfo;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * setApplicationContext runs before any refresh event reaches this bean, so onApplicationEvent can
 * compare against the stored context.
 */
@Component
public class GitRepository implements IGitRepository, ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware {

	/**
	 * Environment variable whose value is the first segment of localPath.
	 */
	public static final String HOME_KEY = "HOME";
	/**
	 * Fallback id inserted into commit messages unless the cloud profile replaces it.
	 */
	final public static String DEFAULT_CLOUD_APP_ID = "local";
	/**
	 * Fallback service id; it is also the folder directly under HOME in localPath.
	 */
	public final static String DEFAULT_REPO_SERVICE_ID = "default-git-service";

	/**
	 * Clone sub-folder used when no clone path is set and the URI cannot be parsed.
	 */
	private static final String DEFAULT_CLONE_PATH = "default";

	static final Logger logger = LoggerFactory.getLogger(GitRepository.class);

	private ApplicationContext applicationContext;

	@Autowired
	private ApplicationEventPublisher publisher;

	/**
	 * Used only to format the commit message; under the cloud profile it is replaced by the
	 * running application's id.
	 */
	@Value("${cloud.app.id:" + DEFAULT_CLOUD_APP_ID + "}")
	private String cloudAppId;

	/**
	 * Overwritten by the bound service's id when a Git service is found.
	 */
	@Value("${git.repo.service.id:" + DEFAULT_REPO_SERVICE_ID + "}")
	private String gitConfigServiceId;

	/**
	 * Folder under the home directory the repository is cloned into.
	 */
	@Value("${git.repo.local.folder}")
	private String repositoryLocalFolder;

	/**
	 * Remote to clone from; initGitRepository returns without opening or cloning when it is null.
	 */
	@Value("${git.repo.uri}")
	private String repositoryUri;

	/**
	 * Optional sub-path under the local folder; when empty, getClonePath derives one from the URI.
	 */
	@Value("${git.repo.clone.path}")
	private String repositoryClonePath;

	/**
	 * Configured login for the remote; a bound Git service replaces it.
	 */
	@Value("${git.repo.username}")
	private String username;

	@Value("${git.repo.password}")
	private String password;

	/**
	 * Resolved against localPath by getRepoRoot, and the resolved path is what events carry.
	 */
	@Value("${git.repo.root}")
	private String repoRoot; //FCS repository root

	/**
	 * Null means pull, push and clone run without a credentials provider.
	 */
	private UsernamePasswordCredentialsProvider credentials;

	/**
	 * When injected through the setter before refresh, the CloudFactory lookup is skipped even
	 * under the cloud profile.
	 */
	private GitServiceInfoProvider gitServiceInfoProvider;

	/**
	 * Computed during initialization; while null, getLocalRootPath throws and getRepoRoot returns
	 * null.
	 */
	private Path localPath;

	/**
	 * Written by the clone thread through setGit and read by callers on other threads, hence
	 * volatile.
	 */
	private volatile Git git;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Refresh events from other contexts, such as a child context, can also reach this
		// listener; only this bean's own context triggers initialization, and each such refresh
		// runs it again.
		if (event.getApplicationContext().equals(applicationContext)) {
			initGitRepository();
		}
	}

	/**
	 * This method can be invoked by user to see the content of the repository
	 * 
	 * @return the repository listing formatted as HTML
	 */
	@Override
	public String showRepo() {
		// Empty when the tree walk fails, since printClonedRepository then returns "".
		String s = printClonedRepository();
		// Spaces become &nbsp; so the tree indentation survives HTML whitespace collapsing.
		s = s.replace(" ", "&nbsp;");
		return s.replace("\n", "<br/>");
	}

	@Override
	public void pull() throws GitException {
		// Requires git to be set first, either by opening an existing clone or by the background
		// clone finishing.
		if (git == null) {
			throw new GitException("No GIT respository configured.");
		}
		PullCommand cmd = git.pull();
		if (credentials != null) {
			cmd.setCredentialsProvider(credentials);
		}
		try {
			// PULL is published only after a successful pull; an unsuccessful result, such as a
			// merge conflict, is thrown instead.
			if (!cmd.call().isSuccessful()) {
				throw new GitException(MessageResources.getString("Git.pull.error"));
			}
			// The fcsRoot in the event is null when repoRoot or localPath is unset.
			publisher.publishEvent(new GitRepositoryReadyEvent(this, getRepoRoot(), GitRepositoryReadyEvent.EventType.PULL));
		} catch (GitAPIException ee) {
			throw new GitException(MessageResources.getString("Git.pull.error"), ee);
		}
	}

	@Override
	public void push() throws GitException {
		if (git == null) {
			throw new GitException(MessageResources.getString("Git.missing.repo.error"));
		}
		// The whole working tree is staged and committed before sending; a failure in either step
		// stops the push with a GitException.
		add();
		commit();
		PushCommand cmd = git.push();
		if (credentials != null) {
			cmd.setCredentialsProvider(credentials);
		}
		try {
            cmd.call();
        } catch (GitAPIException ee) {
            throw new GitException(ee.getMessage(), ee);
        }
	}

	@Override
    public void add() throws GitException {
        if (git == null) {
            throw new GitException(MessageResources.getString("Git.missing.repo.error"));
        }
        try {
            // The pattern "." stages new and modified files under the working tree root; deletions
            // of tracked files are picked up later by commit's setAll(true).
            git.add().addFilepattern(".").call();
        } catch (GitAPIException error) {
            throw new GitException(error.getMessage(), error);
        }
    }

	@Override
    public Path getLocalRootPath() {
        // localPath is set only by initGitRepository, so calls made before the refresh event
        // throw.
        if (localPath == null) {
            throw new GitException(MessageResources.getString("Git.missing.local.path.error"));
        }
        return localPath;
    }

	@Override
	public Git getGit() {
		return git;
	}

	public void setGit(Git git) {
		this.git = git;
		// A null argument clears the handle without an event. When called from the clone thread,
		// CLONE listeners run on that thread.
		if (git != null) {
			publisher.publishEvent(
			        new GitRepositoryReadyEvent(this, getRepoRoot(), GitRepositoryReadyEvent.EventType.CLONE));
		}
	}

	public void setCredentials(UsernamePasswordCredentialsProvider credentials) {
		this.credentials = credentials;
	}

	public void setGitServiceInfoProvider(GitServiceInfoProvider gitServiceInfoProvider) {
		this.gitServiceInfoProvider = gitServiceInfoProvider;
	}

    @Override
    public Path getRepoRoot() {
        // Example: localPath /h/svc/local/repo with repoRoot fcs gives /h/svc/local/repo/fcs.
        if (localPath != null && repoRoot != null) {
            return localPath.resolve(repoRoot);
        }
        return null;
    }

	/**
	 * Open the local repository, or clone the remote one in a background thread
	 */
	private void initGitRepository() {

		Environment appEnvironment = applicationContext.getEnvironment();

		// Check if we are running in cloud?
		String[] activeProfiles = appEnvironment.getActiveProfiles();
		// The cloud lookup happens only under the "cloud" profile, and only when no provider was
		// injected through setGitServiceInfoProvider.
		if (activeProfiles != null && activeProfiles.length > 0
				&& Arrays.asList(activeProfiles).contains("cloud") && gitServiceInfoProvider == null) {
			CloudFactory cloudFactory = new CloudFactory();
			Cloud cloud = cloudFactory.getCloud();

			ApplicationInstanceInfo applicationInstanceInfo = cloud.getApplicationInstanceInfo();
			// The commit message will then name the running cloud application.
			this.cloudAppId = applicationInstanceInfo.getAppId();

			this.gitServiceInfoProvider = new GitServiceInfoProvider(cloud);
		}

		GitServiceInfo gitServiceInfo = null;
		if (gitServiceInfoProvider != null) {
			gitServiceInfo = gitServiceInfoProvider.getServiceInfo();
		}

		// A bound Git service overrides every property-based setting, assigning whatever values it
		// holds.
		if (gitServiceInfo != null) {

			this.gitConfigServiceId = gitServiceInfo.getId();

			this.repositoryUri = gitServiceInfo.getUri();
			this.repositoryLocalFolder = gitServiceInfo.getLocalFolder();
			this.repositoryClonePath = gitServiceInfo.getClonePath();

			this.username = gitServiceInfo.getUsername();
			// getPassword returns an empty array when unset, so password becomes empty and no
			// credentials are built from it.
			this.password = new String(gitServiceInfo.getPassword());

			this.repoRoot = gitServiceInfo.getRepoRoot();
		}

		// e.g. <home>/<service id>/<local folder>/<clone path>
		String appHomeDir = System.getenv(HOME_KEY);

		// Example: HOME /home/app, service id default-git-service, local folder repos and clone
		// path /team/cfg.git give /home/app/default-git-service/repos/team/cfg.git.
		localPath = Paths.get(appHomeDir, gitConfigServiceId, repositoryLocalFolder, getClonePath());

		// The presence of a .git folder decides whether an existing clone is opened instead of
		// cloning again.
		File repoPath = new File(localPath.toString(), ".git"); //$NON-NLS-1$

		if (repositoryUri == null) {
			// No git repository configurations found, ignore the initialization.
			return;
		}

		// Both values must be non-empty; otherwise any credentials already set through
		// setCredentials are kept.
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
			this.credentials = new UsernamePasswordCredentialsProvider(username, password);
		}

		// An existing repository is opened and pulled synchronously on the refresh thread;
		// otherwise the clone runs on a new thread, so startup does not wait for the download.
		if (RepositoryCache.FileKey.isGitRepository(repoPath, FS.DETECTED)) {
			initGit();
		} else {
            CloneCommand cloneCmd = initCloneCommand();
            CloneRemoteTask cloneRemoteTask = new CloneRemoteTask(cloneCmd, new CloneRemoteCallback() {
				@Override
				public void remoteCloned(Git newGit) {
					setGit(newGit);
				}

				@Override
				public void cloneFailed(Throwable t) {
					// On failure git stays null, so later pull, push and add throw GitException.
					logger.error(MessageResources.getString("Git.clone.error"), t);
				}
			});

            // Nothing keeps a reference to this thread, so the clone is neither awaited nor
            // cancelled here.
            Thread cloneRepositoryWorker = new Thread(cloneRemoteTask);
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Git repository not found. Cloning from " + repositoryUri + " to " + localPath.toString());
            }
            cloneRepositoryWorker.start();
		}
	}

	// Opens the existing local repository and pulls from the remote
	private void initGit() {
		try {
			// FileKey.lenient accepts either the working tree or its .git folder; false skips the
			// must-exist check, which isGitRepository has already passed.
			Repository repository = RepositoryCache.open(
					RepositoryCache.FileKey.lenient(localPath.toFile(), FS.DETECTED), false);
			// setGit publishes CLONE before pull publishes PULL, so listeners receive both events
			// on startup when the pull succeeds.
			setGit(new Git(repository));
			pull();
		} catch (IOException error) {
			logger.error(MessageResources.getString("Git.init.error"), error);
		} catch (GitException error) {
			// The service still starts on the local clone when the remote can't be pulled.
			logger.error(error.getMessage(), error);
		}
	}

	private CloneCommand initCloneCommand() {
		CloneCommand cmd = Git.cloneRepository().setURI(repositoryUri).setDirectory(localPath.toFile());
		if (credentials != null) {
			cmd.setCredentialsProvider(credentials);
		}
		return cmd;
	}

	/**
	 * Assumes git is non-null; its only caller, push, checks that first.
	 */
	private void commit() {
		CommitCommand cmd = git.commit();
		try {
			cmd.setMessage(MessageResources.getString("Git.commit.message", cloudAppId));
			// setAll(true) also records modifications and deletions of tracked files, which
			// add(".") alone does not stage for deletions.
			cmd.setAll(true);
			cmd.call();
		} catch (GitAPIException ee) {
		    throw new GitException(ee.getMessage(), ee);
		}
	}

	/**
	 * The repository is cloned in a sub-folder based on its upstream path,
	 * unless a clone path is configured.
	 * 
	 * @return the clone path
	 */
	private String getClonePath() {

		if (!StringUtils.isEmpty(repositoryClonePath)) {
			return repositoryClonePath;
		}

		try {
			return new URI(repositoryUri).getPath();
		} catch (URISyntaxException e) {
			logger.warn(MessageResources.getString("Git.clone.path.warning"), e);
		}
		return DEFAULT_CLONE_PATH;
	}

	/**
	 * Walks localPath with the PrintFolderUtil visitor, logs the listing at info level and returns
	 * it; on an IOException it logs the error and returns an empty string.
	 */
	String printClonedRepository() {
		try {
			PrintFolderUtil printFolders = new PrintFolderUtil();
			Files.walkFileTree(localPath, printFolders);
            String output = printFolders.getOutput().toString();
            logger.info(output);
            return output;
		} catch (IOException e) {
			logger.error("print cloned repository", e);
		}
		return "";
	}
}
