/*
 * Ties each file kind to its lowercase string and maps such a string back to the constant through
 * a map filled when the enum loads.
 */
package com.cyrero.movebond.data.entity.tmp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FileType {
    TEXT        ("text"),
    VEDIO       ("vedio"),
    IMAGE      ("image"),
    VOICE       ("voice");

    private String name;
    private FileType(String name){
        this.name = name;
    }

    public String getValue() {
        return name;
    }

    private static final Map<String, FileType> lookup = new HashMap<String, FileType>();
    static{
        for(FileType s : EnumSet.allOf(FileType.class))
            lookup.put(s.getValue(), s);
    }
    /**
     * Matches exactly, so "Image" or null gives null, and the key for VEDIO is "vedio".
     */
    public static FileType lookup(String value) {
        return lookup.get(value);
    }
}
