/*
 * Holds the Git repository settings of a bound cloud service, identified by the id passed to the
 * base class. The fields are plain properties, except the password, which is kept as a char array
 * and copied on the way in and out.
 */
package com.ge.dspmicro.gitrepository.cloud;

import java.util.Arrays;

import org.springframework.cloud.service.BaseServiceInfo;

public class GitServiceInfo extends BaseServiceInfo {

    private String localFolder;
    private String uri;
    private String clonePath;
    private String username;
    /**
     * Copied on set and on get, so callers can't change the stored array; getPassword returns an
     * empty array, never null, when it is unset.
     */
    private char [] password;
    private String repoRoot;
    
    public GitServiceInfo(String id) {
        super(id);
    }
    
    public String getLocalFolder() {
        return localFolder;
    }
    
    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }
    
    public String getUri() {
        return uri;
    }
    
    public void setUri(String uri) {
        this.uri = uri;
    }
    
    public String getClonePath() {
        return clonePath;
    }
    
    public void setClonePath(String clonePath) {
        this.clonePath = clonePath;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public char[] getPassword() {
        // An empty array here turns into an empty password string in GitRepository, which then
        // skips building credentials.
        return password == null ? new char[]{} : Arrays.copyOf(password, password.length);        
    }

    public void setPassword(char[] password) {
        this.password =  password == null ? null : Arrays.copyOf(password, password.length);
    }

    public String getRepoRoot() {
        return repoRoot;
    }

    public void setRepoRoot(String repoRoot) {
        this.repoRoot = repoRoot;
    }    
}
