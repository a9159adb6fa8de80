/*
 * Maps the sleep-state codes reported by the band to enum constants. Each constant stores its Type
 * byte as its order and a flag saying whether the state is shown. Lookups work by order value, by
 * raw sensor byte or by constant name, and each returns null when nothing matches. DEEP, LIGHT and
 * AWAKE are the only constants marked as shown.
 */
package com.cyrero.movebond.bleTask.sensor;

public enum SensorSleepActions {
    
    /** 开始进睡眠 */
    START_SLEEP(Type.START_SLEEP,false),
    
    /** 深睡眠 */
    DEEP(Type.DEEP_SLEEP,true),
    
    /** 浅睡眠 */
    LIGHT(Type.LIGHT_SLEEP,true),
    
    /** 苏醒 */
    AWAKE(Type.WAKE_UP,true),
    
    /** 结束睡眠 */
    END_SLEEP(Type.END_SLEEP,false),
    
    /** 空闲时间 */
    IDLE_SLEEP(Type.IDLE_SLEEP,false);
    
    /** 睡眠类型 */
    private int mOrder;
    /** 类型是否展示 */
    private final boolean mShow;
    /** 是否使用 */
    private final boolean mUse = true;
    
    private SensorSleepActions(int order, boolean show) {
        this.mOrder = order;
        this.mShow = show;
    }
    
    public boolean isShow() {
        return mShow;
    }
    
    /**
     * 获取格式化字符串资源ID
     */
    public int geFormatStringID(int totalSeconds){
        // Returns 0 for every constant, whatever totalSeconds is.
        return 0;
    }
    
    /**
     * 获取摘要文本
     */
    public String getSummeryString(){
		// DEEP, LIGHT, AWAKE and every other constant all end up returning the same empty string.
		switch (this) {
		case AWAKE:
			return "";
		case LIGHT:
			return "";
		case DEEP:
			return "";
		default:
			break;
		}
        return "";
    }
    
    /**
     * 返回是否使用
     */
    public boolean isUse(){
        return mUse;
    }

    /**
     * Overloads the implicit valueOf(String) by comparing the int with each constant's order, so 2
     * gives LIGHT while 0 or 7 give null because no constant holds those codes.
     */
    public static SensorSleepActions valueOf(int type) {
        for (SensorSleepActions v : values()) {
            if (v.getOrder() == type) {
                return v;
            }
        }
        return null;
    }
    
    public int getOrder() {
        return mOrder;
    }
        
    /**
     * Gives the same mapping as valueOf(int) but switches on the byte directly; codes outside 1 to
     * 6, such as SLEEP_MODE_NONE and SLEEP_MODE_ALL, reach the default branch and return null.
     */
    public static SensorSleepActions valueOfSensor(byte type) {
        
        SensorSleepActions sensorSleepItem = null;
        
        switch (type) {
            case SensorSleepActions.Type.START_SLEEP:
                sensorSleepItem = START_SLEEP;
                break;
            case SensorSleepActions.Type.END_SLEEP:
                sensorSleepItem = END_SLEEP;
                break;
            case SensorSleepActions.Type.WAKE_UP:
                sensorSleepItem = AWAKE;
                break;
            case SensorSleepActions.Type.DEEP_SLEEP:
                sensorSleepItem = DEEP;
                break;
            case SensorSleepActions.Type.LIGHT_SLEEP:
                sensorSleepItem = LIGHT;
                break;
            case SensorSleepActions.Type.IDLE_SLEEP:
                sensorSleepItem = IDLE_SLEEP;
                break;
            default:
                break;
        }
        
        return sensorSleepItem;
    }

    /**
     * Upper-cases the input before comparing it with constant names, so "deep" returns DEEP; a
     * null argument throws NullPointerException.
     */
    public static SensorSleepActions valueOfString(String str) {
        for (SensorSleepActions v : values()) {
            if (v.name().equals(str.toUpperCase())) {
                return v;
            }
        }
        return null;
    }
    
    /**
     * Byte codes for sleep states as sent by the sensor; the enum constants use them as their
     * order values.
     */
    static class Type {
        
        /** 空闲状态 */
        final static byte SLEEP_MODE_NONE = 0x00;

        /** 深睡眠 */
        final static byte DEEP_SLEEP = 0x01;
        
        /** 浅睡眠*/
        final static byte LIGHT_SLEEP = 0x02;
        
        /** 清醒 */
        final static byte WAKE_UP = 0x03;

        /** 睡眠开始 */
        final static byte START_SLEEP = 0x04;
        
        /** 睡眠结束 */
        final static byte END_SLEEP = 0x05;
        
        final static byte IDLE_SLEEP = 0x06;
        
        final static byte SLEEP_MODE_ALL = 0x07; 	//所有睡眠数据的类型
        
    }
    
}
