package com.ge.dspmicro.service;

import com.ge.dspmicro.gitrepository.IGitRepository;
import com.ge.dspmicro.service.exception.RestServiceException;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that contains functionality common to the device configuration
 * REST services.
 *
 */
public class ConfigBaseController {
	private static Logger _logger = LoggerFactory.getLogger(ConfigBaseController.class);
	private IGitRepository gitRepository;
	private Path repoRoot;
	private Path templatesPath;
	private Path metatypePath;
	private Path metaTemplatePath;
	private Path registrationPath;
	
	/**
	 * Constructor for ConfigBaseController
	 * @param gitRepository Reference to the Git Repository
	 */
	public ConfigBaseController(IGitRepository gitRepository) {
		this.gitRepository = gitRepository;
	}
	
	protected IGitRepository getGitRepository() {
		return gitRepository;
	}

	protected void setGitRepository(IGitRepository gitRepository) {
		this.gitRepository = gitRepository;
	}

	protected Path getRepoRoot() {
		return repoRoot;
	}

	protected void setRepoRoot(Path repoRoot) {
		this.repoRoot = repoRoot;
	}

	protected Path getTemplatesPath() {
		return templatesPath;
	}

	protected void setTemplatesPath(Path templatesPath) {
		this.templatesPath = templatesPath;
	}

	/**
	 * @return the registrationPath
	 */
	public Path getRegistrationPath() {
		return registrationPath;
	}

	/**
	 * @param registrationPath the registrationPath to set
	 */
	public void setRegistrationPath(Path registrationPath) {
		this.registrationPath = registrationPath;
	}

	protected Path getMetatypePath() {
		return metatypePath;
	}

	/**
	 * These two setters are package-private, so only classes in this package can set the metatype
	 * paths.
	 */
	void setMetatypePath(Path metatypePath) {
		this.metatypePath = metatypePath;
	}

	protected Path getMetaTemplatePath() {
		return metaTemplatePath;
	}

	void setMetaTemplatePath(Path metaTemplatePath) {
		this.metaTemplatePath = metaTemplatePath;
	}
	
	/**
	 * Method that checks that a GitRepo is available and throws an error if not
	 * so that endpoints can fail fast instead of waiting for a timeout
	 */
	protected void deviceConfigRestServiceCheck() {
		// The repository root is fetched lazily and cached once found; a null result is fetched
		// again on the next call.
		if (repoRoot == null) {
			repoRoot = gitRepository.getRepoRoot();
		}
		
		// Fails here so endpoints return an error at once instead of waiting on a repository that
		// is not there.
		if (repoRoot == null) {
			throw RestServiceException.createUnexpectedErrorException(_logger, null, 
			        "Device.config.missing.repo.root.error");
		}
							
		// The root can be known while the Git handle is still missing, so the handle is checked on
		// every call.
		if( gitRepository.getGit() == null) {
			throw RestServiceException.createUnexpectedErrorException(_logger, null, 
	                "Device.config.missing.git.repo.error");
		}
		
	}

	
}
