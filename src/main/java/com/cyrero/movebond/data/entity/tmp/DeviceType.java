/*
 * Maps each device kind to a fixed Integer code and back, with a code-to-constant map filled once
 * when the enum loads so that lookup needs no scan.
 */
package com.cyrero.movebond.data.entity.tmp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum  DeviceType {
    KID_WATCH   (0),    //儿童手表
    CONNECT_WATCH (1),  //手机连接的 Move band
    WIFI_WATCH (2),     //WIFI 手表
    MOVEBOND2(3);       //Move band 2

    private Integer value;
    private DeviceType(Integer value) {
        this.value = value;
    }

    public Integer getValue(){
        return value;
    }

    private static final Map<Integer, DeviceType> lookup = new HashMap<Integer, DeviceType>();
    static{
        for(DeviceType s : EnumSet.allOf(DeviceType.class))
             lookup.put(s.getValue(), s);
    }

    /**
     * Returns null for any code outside 0 to 3, and for a null argument.
     */
    public static DeviceType lookup(Integer value) {
        return lookup.get(value); 
    }
}
