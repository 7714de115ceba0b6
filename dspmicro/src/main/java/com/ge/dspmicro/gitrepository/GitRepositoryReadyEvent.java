/*
 * Spring application event announcing that the local repository became usable. It carries the
 * resolved repository root and whether a clone (or opening) or a pull produced it.
 */
package com.ge.dspmicro.gitrepository;

import java.nio.file.Path;

import org.springframework.context.ApplicationEvent;

public class GitRepositoryReadyEvent extends ApplicationEvent {

    public enum EventType {
        CLONE,
        PULL 
    };
    
    /**
     * Null when no repository root or local path is configured.
     */
    private Path fcsRoot;
    private EventType type;
      
    public GitRepositoryReadyEvent(Object source, Path fcsRoot, EventType type) {
        super(source);
        this.fcsRoot = fcsRoot;
        this.type = type;
    }

    public Path getFcsRoot() {
        return fcsRoot;
    }
    
    public EventType getType() {
        return type;
    }
        
}
