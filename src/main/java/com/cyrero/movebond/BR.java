/*
 * Data-binding id holder; only the catch-all id 0 is defined.
 */
package com.cyrero.movebond;

public class BR {
    public static final int _all = 0;
}
