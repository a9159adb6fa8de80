package com.cyrero.movebond.fota.misc;

/**
 * A server-pushed setting of the check response: its type and its JSON data.
 */
public class Spop {

    public int type;

    public String data;

    public Spop(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
