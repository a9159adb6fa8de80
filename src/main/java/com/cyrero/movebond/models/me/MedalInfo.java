/*
 * Plain holder for one medal's type, status, time and value, each read and written through its own
 * accessor pair; the value starts at 1 until set.
 */
package com.cyrero.movebond.models.me;

public class MedalInfo{
	private int medalType;
	private int medalstatus;
	private long medalTime;
	private int medalValue = 1;
	public void setMedalValue(int type){
		medalValue = type;
	}
	public int getMedalValue(){
		return medalValue;
	}
	public void setMedalTime(long time){
		medalTime = time;
	}
	public long getMedalTime(){
		return medalTime;
	}
    public void setMedalType (int type) {
        medalType = type;
    }
    public int getMedalType () {
        return medalType;
    }
    public void setMedalStatus (int status) {
    	medalstatus = status;
    }
    public int getMedalStatus () {
        return medalstatus;
    }
    

}
