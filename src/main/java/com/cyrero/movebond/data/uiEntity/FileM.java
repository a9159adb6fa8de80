/*
 * Holds a server file id, a type string and a local File, with getters for the id and the file and
 * setters for all three; nothing is computed here.
 */
package com.cyrero.movebond.data.uiEntity;

import java.io.File;

/**
 * A file on the server (fid) and its local copy.
 */
public class FileM extends BaseUiEntity {
    private String fid;
    private String type;
    private File file;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
