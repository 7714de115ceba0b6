package com.ge.dspmicro.gitrepository;

/**
 * Unchecked failure of a git operation on the local clone or its remote.
 */
public class GitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GitException(String message) {
        super(message);
    }

    public GitException(String message, Throwable cause) {
        super(message, cause);
    }
}
