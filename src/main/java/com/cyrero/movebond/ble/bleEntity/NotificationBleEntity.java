/*
 * Holds one phone notification's data and turns it into the byte payloads sent over BLE. An
 * instance is filled from a notification extras Bundle, through setters, or from a Parcel.
 * makeSendPostNotifCommand packs the posted time and type into a timestamped alert.
 * makeSendStatusNotifCommand packs the app type/status list held in checkAppListValue.
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Desc: 通知提醒
 */

public class NotificationBleEntity extends BaseBleEntity implements Parcelable{
    private int osType;
    /**
     * Starts at -1, the same fallback the Bundle constructor uses when "type" is absent. Cast to a
     * byte in the post command, it becomes 0xFF.
     */
    private int typeId = -1;
    private int infoId;
    private long timeStemp;
    private String checkAppListValue;
    private byte[] localInfoBytes;

    public NotificationBleEntity(){}

    /**
     * A null Bundle leaves every field at its default. A missing "postedTime" reads as 0, which
     * the post command encodes with a year byte of 0 because 1970 is before 2000.
     */
    public NotificationBleEntity(Bundle extrasBundle){
        if (extrasBundle == null) return;
        this.typeId = extrasBundle.getInt("type",-1);
        this.timeStemp = extrasBundle.getLong("postedTime");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * alone would shift every later value.
     */
    protected NotificationBleEntity(Parcel in) {
        osType = in.readInt();
        typeId = in.readInt();
        infoId = in.readInt();
        timeStemp = in.readLong();
        checkAppListValue = in.readString();
        localInfoBytes = in.createByteArray();
    }

    public String getCheckAppListValue() {
        return checkAppListValue;
    }

    public void setCheckAppListValue(String checkAppListValue) {
        this.checkAppListValue = checkAppListValue;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public long getTimeStemp() {
        return timeStemp;
    }

    public void setTimeStemp(long timeStemp) {
        this.timeStemp = timeStemp;
    }

    public void setLocalInfoBytes(byte[] localInfoBytes) {
        this.localInfoBytes = localInfoBytes;
    }

    public byte[] getLocalInfoBytes() {
        return localInfoBytes;
    }

    public byte[] makeSendPostNotifCommand() {
        String strStartTime = null;
        byte[] dateArray = null;
        String strFormat = "yyyy-MM-dd HH:mm:ss";
        // Formatting and re-parsing with a seconds-only pattern drops the milliseconds. Both steps
        // use the default time zone, so the fields read below are local time.
        Date date = new Date(this.timeStemp);
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        strStartTime = sdf.format(date);
        Date dateNew = null;
        Calendar cd = null;

        try {
            dateNew = sdf.parse(strStartTime);
        } catch (Exception e) {
            Log.w("makeSendStatusNotif", "parse date error!");
        }
        if(dateNew != null) {
            dateArray = new byte[6];
        }
        if(dateNew != null) {
            cd = Calendar.getInstance();
            cd.setTime(dateNew);
            // The year is sent as an offset from 2000, and earlier years become 0. The month gets
            // +1 because Calendar months start at 0, so 2023-07-04 09:05:30 becomes 23, 7, 4, 9,
            // 5, 30.
            dateArray[0] = (byte) ((cd.get(Calendar.YEAR) >= 2000) ? (cd.get(Calendar.YEAR) - 2000) : 0x00);
            dateArray[1] = (byte) (cd.get(Calendar.MONTH) + 1);
            dateArray[2] = (byte) cd.get(Calendar.DAY_OF_MONTH);
            dateArray[3] = (byte) cd.get(Calendar.HOUR_OF_DAY);
            dateArray[4] = (byte) cd.get(Calendar.MINUTE);
            dateArray[5] = (byte) cd.get(Calendar.SECOND);
        }

        int dateLen = 0;
        if(dateArray != null) {
            dateLen = dateArray.length;
        }
        byte notificationCount = 1;
        byte notificationType = (byte)this.typeId;
        // The buffer is eight bytes longer than the date, but only two bytes follow the date. With
        // a six-byte date, the 14-byte result holds the date in bytes 0-5, count 1 at byte 6, type
        // at byte 7 and zeros in bytes 8-13.
        int totalLen = dateLen + 8;
        ByteBuffer b = ByteBuffer.allocate(totalLen);
        b.put(dateArray);
        b.put(notificationCount);
        b.put(notificationType);
        return b.array();
    }

    public byte[] makeSendStatusNotifCommand() {
        Log.i("NotificationBleEntity", "makeSendStatusNotifCommand: " + checkAppListValue);

        // Scratch space of 170 bytes holds at most 85 type/status pairs; only the used prefix is
        // copied into the result.
        byte[] appInfoBytes = new byte[170];
        byte appInfoType = (byte)0x55;
        byte appInfoCount = 0x00;

        // Entries are "type:status" joined by ';', e.g. "3:1;5:0". An entry without exactly two
        // non-empty parts is skipped, and a non-numeric part makes Integer.valueOf throw
        // NumberFormatException.
        if(checkAppListValue != null && !checkAppListValue.equals("")) {
            String[] appInfoArray = checkAppListValue.split(";");

            for(String appInfoString:appInfoArray) {

                if(appInfoString != null) {
                    String[] appInfoList = appInfoString.split(":");

                    if(appInfoList.length == 2 && !appInfoList[0].equals("") && !appInfoList[1].equals("")) {
                        int appType = Integer.valueOf(appInfoList[0]);
                        int appStatus = Integer.valueOf(appInfoList[1]);
                        appInfoBytes[appInfoCount * 2] = (byte)appType;
                        appInfoBytes[appInfoCount * 2 + 1] = (byte)appStatus;
                        appInfoCount++;
                    }
                }

            }

        }

        // The layout is 0x55, the count written twice, then the pairs. For "3:1;5:0" that is 7
        // bytes: 55 02 02 03 01 05 00.
        int totalLen = appInfoCount * 2 + 2 + 1;
        ByteBuffer b = ByteBuffer.allocate(totalLen);
        b.put(appInfoType);
        b.put(appInfoCount);
        b.put(appInfoCount);

        for(int i = 0; i < appInfoCount * 2; i++) {
            b.put(appInfoBytes[i]);
        }

        return b.array();
    }

    public void parseSendPostNotifByte(byte[] buf){
        
    }


    public static final Creator<NotificationBleEntity> CREATOR = new Creator<NotificationBleEntity>() {
        @Override
        public NotificationBleEntity createFromParcel(Parcel in) {
            return new NotificationBleEntity(in);
        }

        @Override
        public NotificationBleEntity[] newArray(int size) {
            return new NotificationBleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(osType);
        dest.writeInt(typeId);
        dest.writeInt(infoId);
        dest.writeLong(timeStemp);
        dest.writeString(checkAppListValue);
        dest.writeByteArray(localInfoBytes);
    }
}
