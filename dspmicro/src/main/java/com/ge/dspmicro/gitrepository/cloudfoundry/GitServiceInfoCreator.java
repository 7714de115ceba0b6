package com.ge.dspmicro.gitrepository.cloudfoundry;

import com.ge.dspmicro.gitrepository.cloud.GitServiceInfo;

import java.util.Map;

import org.springframework.cloud.cloudfoundry.CloudFoundryServiceInfoCreator;
import org.springframework.cloud.cloudfoundry.Tags;

/**
 * This class is responsible for inspecting the environment variables to
 * discover the bound User Provided Service Credentials and creating a
 * GitServiceInfo from them.
 * 
 *
 */
public class GitServiceInfoCreator extends CloudFoundryServiceInfoCreator<GitServiceInfo> {

	/**
	 * Key into Environment Variables Service Data Map
	 */
	public static final String SERVICE_NAME_KEY = "name";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String LOCAL_FOLDER_KEY = "localfolder";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String URI_KEY = "uri";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String CLONE_PATH_KEY = "clonepath";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String USER_NAME_KEY = "username";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String PASSWORD_KEY = "password";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String REPO_ROOT_KEY = "reporoot";
	/**
	 * Key into Environment Variables Service Credentials Map
	 */
	public static final String GIT_SERVICE_TAG_KEY = "tag";
	/**
	 * This is the tag applied to the User Provided Service credentials which
	 * allows the GitServiceInfoCreator to identify this credential has to do
	 * with Git.
	 */
	public static final String GIT_SERVICE_TAG = "git";

	/**
	 * Constructor for GitServiceInfoCreator
	 */
	public GitServiceInfoCreator() {
		// The base class accepts a bound service whose own tags include "git"; accept below also
		// takes services that carry that tag inside their credentials instead.
		super(new Tags(GIT_SERVICE_TAG));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.cloud.cloudfoundry.
	 * CloudFoundryServiceInfoCreator#accept(java.util.Map)
	 */
	@Override
	public boolean accept(Map<String, Object> serviceData) {
		Map<String, Object> credentials = getCredentials(serviceData);
		// User Provided Services may hold the tag as a credentials entry rather than as a service
		// tag, so it is read from there.
		String tag = (String) credentials.get(GIT_SERVICE_TAG_KEY);
		// Either form of tagging is enough; the equals call stays null-safe when no tag entry is
		// present.
		return super.accept(serviceData) || GIT_SERVICE_TAG.equals(tag);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.cloud.cloudfoundry.
	 * CloudFoundryServiceInfoCreator#createServiceInfo(java.util.Map)
	 */
	@Override
	public GitServiceInfo createServiceInfo(Map<String, Object> serviceData) {
		Map<String, Object> credentials = getCredentials(serviceData);

		// The service name comes from the top-level service data, not from the credentials map.
		String serviceName = (String) serviceData.get(SERVICE_NAME_KEY);

		GitServiceInfo info = new GitServiceInfo(serviceName);

		info.setLocalFolder(getStringFromCredentials(credentials, LOCAL_FOLDER_KEY));
		info.setClonePath(getStringFromCredentials(credentials, CLONE_PATH_KEY));
		info.setUri(getStringFromCredentials(credentials, URI_KEY));
		info.setRepoRoot(getStringFromCredentials(credentials, REPO_ROOT_KEY));
		info.setUsername(getStringFromCredentials(credentials, USER_NAME_KEY));
		String password = getStringFromCredentials(credentials,PASSWORD_KEY);
		// The password is kept as a char array; a missing password stays null rather than becoming
		// an empty array.
		info.setPassword(password != null ? password.toCharArray() : null);
		return info;
	}
}
