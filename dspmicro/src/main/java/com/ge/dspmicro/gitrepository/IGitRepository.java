package com.ge.dspmicro.gitrepository;

import java.nio.file.Path;

import org.eclipse.jgit.api.Git;

/**
 * Operations on one local clone of a remote git repository.
 */
public interface IGitRepository {

    /**
     * Pull git repository from remote
     * 
     * @throws GitException
     */
    public void pull() throws GitException;

    /**
     * Push git repository to remote
     * 
     * @throws GitException
     */
    public void push() throws GitException;

    /**
     * Add files to git repository
     * 
     * @throws GitException
     */
    public void add() throws GitException;

    /**
     * Get local git repository
     * 
     * @return Path
     */
    public Path getLocalRootPath();

    /**
     * Return list of file and folders in git repository
     * 
     * @return String
     */
    public String showRepo();

    /**
     * Get root directory inside the local git repository
     * 
     * @return Path
     */
    public Path getRepoRoot();

    /**
     * Get git object from local git repository
     * 
     * @return Git
     */
    public Git getGit();

}
