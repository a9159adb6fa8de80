/*
 * Describes a server-side file by id, type and duration. The local File rides along in a transient
 * field, which Gson skips by default when reading and writing. A parsed entity therefore has a
 * null file until setFile is called.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * Gson model of a file on the server. file is the local copy; it is not sent.
 */
public class FileEntity extends BaseEntity {
    @SerializedName("fid")
    private String fid;
    @SerializedName("type")
    private String type;
    @SerializedName("duration")
    private int duration;
    private transient File file;

    public String getFid() {
        return fid;
    }

    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String getEntityId() {
        // fid is both the cache key and, given the shared fs/{$1} templates, the natural value for
        // the placeholder.
        return fid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return FileEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // The item and list templates are both fs/{$1}.
        return "fs/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "fs/{$1}";
    }
}
