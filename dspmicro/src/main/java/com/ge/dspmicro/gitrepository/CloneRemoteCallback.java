/*
 * Reports the outcome of a background clone: either the cloned Git handle or the error that ended
 * it.
 */
package com.ge.dspmicro.gitrepository;

import org.eclipse.jgit.api.Git;

public interface CloneRemoteCallback {
	public void remoteCloned(Git git);
	
	public void cloneFailed(Throwable error);
}
