package com.ge.dspmicro.service.deviceconfig.model;

/**
 * JSON answer to an upload: the stored file's name, size and last modification time.
 */
public class FileInfo {

    private String name;
    private long size;
    private long lastModified;

    public FileInfo(String name, long size, long lastModified) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
