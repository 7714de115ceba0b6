/*
 * Runs a prepared JGit clone command on whatever thread executes it, and passes the result to a
 * callback.
 */
package com.ge.dspmicro.gitrepository;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;

public class CloneRemoteTask implements Runnable {

	private CloneCommand cmd;
	private CloneRemoteCallback callback; 
	
	public CloneRemoteTask(CloneCommand cmd, CloneRemoteCallback callback) {
		this.cmd = cmd;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// A Throwable from the clone goes to cloneFailed. So does one thrown by remoteCloned
		// itself, so nothing escapes the thread.
		try {
			Git git = cmd.call();
			callback.remoteCloned(git);
		} catch (Throwable error) {
			callback.cloneFailed(error);
		}
	}
	
}
