/*
 * Builds the settings commands sent to the band and parses the band's replies into three nested
 * holders for battery, profile and version data. Outgoing payloads come from fields set
 * beforehand: the time from syncTimeStamp, the profile from profileEntity, the new name from
 * rename and the goal from target. The parse methods decode incoming buffers and replace
 * batteryEntity, versionEntity or the debug fields. The nested classes are inner, not static, so
 * each needs an enclosing instance, and VersionEntity reads the outer default serial string.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.util.Log;

import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;

import java.io.UnsupportedEncodingException;

public class SettingsBleEntity extends BaseBleEntity {
    public static final byte ANDROID_DEVICE = 1;
    private BatteryEntity batteryEntity;
    private ProfileEntity profileEntity;
    private VersionEntity versionEntity;
    private String debugContent;
    private byte[] debugContentBytes;
    private String rename;
    public int target;
    // 默认序列号版本
    private String defautSerialVersion = "000000000000000";

    //同步时间标志
    private long syncTimeStamp = -1;


    public BatteryEntity getBatteryEntity() {
        return batteryEntity;
    }

    public void setBatteryEntity(BatteryEntity batteryEntity) {
        this.batteryEntity = batteryEntity;
    }

    public ProfileEntity getProfileEntity() {
        return profileEntity;
    }

    public void setProfileEntity(ProfileEntity profileEntity) {
        this.profileEntity = profileEntity;
    }

    public VersionEntity getVersionEntity() {
        return versionEntity;
    }

    public void setVersionEntity(VersionEntity versionEntity) {
        this.versionEntity = versionEntity;
    }

    public String getDebugContent() {
        return debugContent;
    }

    public void setDebugContent(String debugContent) {
        this.debugContent = debugContent;
    }

    public byte[] getDebugContentBytes() {
        return debugContentBytes;
    }

    public void setDebugContentBytes(byte[] debugContentBytes) {
        this.debugContentBytes = debugContentBytes;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(long syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public byte[] makeSetTimeCommand() {
        // syncTimeStamp, including its default of -1, goes straight to TimeUtil.getClock, which
        // builds the bytes.
        if (this.syncTimeStamp == -1) {
            return TimeUtil.getClock(syncTimeStamp);
        } else {
            return TimeUtil.getClock(syncTimeStamp);
        }
    }

    /**
     * profileEntity must be set first. The result is 16 bytes: a fixed 01 02 03 04 header, height
     * and weight as little-endian 32-bit ints, then gender (1 for male, 0 otherwise), age, a zero
     * byte and the unit flag (1 for british).
     */
    public byte[] makeSetProfileCommand() {
        LogUtil.d("makeSetProfileCommand", "profileEntity=" + profileEntity);
        int count = 16;
        byte[] buf = new byte[count];
        buf[0] = 0x01;
        buf[1] = 0x02;
        buf[2] = 0x03;
        buf[3] = 0x04;
        // A non-positive height is replaced in profileEntity itself, not only in the buffer, so
        // later reads see 170 for male and 160 otherwise. For example, a height of 175 is written
        // as AF 00 00 00.
        if (profileEntity.height <= 0) {
            profileEntity.height = (profileEntity.gender == Gender.male) ? 170 : 160;
        }

        buf[4] = (byte) profileEntity.height;
        buf[5] = (byte) (profileEntity.height >> 8);
        buf[6] = (byte) (profileEntity.height >> 16);
        buf[7] = (byte) (profileEntity.height >> 24);

        // Weight gets the same write-back default: 70 for male and 50 otherwise.
        if (profileEntity.weight <= 0) {
            profileEntity.weight = (profileEntity.gender == Gender.male) ? 70 : 50;
        }

        buf[8] = (byte) profileEntity.weight;
        buf[9] = (byte) (profileEntity.weight >> 8);
        buf[10] = (byte) (profileEntity.weight >> 16);
        buf[11] = (byte) (profileEntity.weight >> 24);
        buf[12] = (byte) (profileEntity.gender == Gender.male ? 0x01 : 0x00);
        buf[13] = (byte) profileEntity.age;
        buf[14] = 0x00;
        buf[15] = (byte) (profileEntity.unit == Unit.british.getValue() ? 0x01 : 0x00);
        LogUtil.i("makeSetProfileCommand", "send evan : " + buf.toString());
        return buf;
    }

    /**
     * rename must be set. The result is one length byte counting UTF-8 bytes, not characters,
     * followed by those bytes, so "Band" gives 04 42 61 6E 64. If the encoding lookup throws, the
     * empty array is returned.
     */
    public byte[] makeSetRenameCommand() {
        byte[] buf = new byte[0];
        try {
            int count = rename.getBytes("UTF-8").length + 1;
            buf = new byte[count];
            buf[0] = (byte) (rename.getBytes("UTF-8").length);
            System.arraycopy(rename.getBytes("UTF-8"), 0, buf, 1, count - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return buf;
    }

    public void parseSetMainCodeVersionByte(byte[] buf) {
        // A null buffer becomes an empty string. VersionEntity splits that into a single part,
        // which leaves all three version fields null.
        String code = (buf != null) ? (new String(buf)).trim() : "";
        setVersionEntity(new VersionEntity(code));
    }

    public void parseSetBatteryByte(byte[] buf) {

        BatteryEntity batteryEntity = null;
        // A null or empty buffer stores a null batteryEntity. Any length other than 1, 3 or 6
        // stores an entity whose fields are all still 0 or false.
        if (null != buf && buf.length >= 1) {
            batteryEntity = new BatteryEntity();
            Log.i("SettingsBleEntity", "buf.length = " + buf.length);
            LogUtil.dumpHex("SettingsBleEntity", buf);
            // Read battery status returns one byte, battery level percentage
            if (1 == buf.length) {
                batteryEntity.level = buf[0];
            } else if (3 == buf.length) {
                batteryEntity.level = buf[0];
                batteryEntity.isCharging = (buf[1] == 0x01);
                batteryEntity.dateNum = buf[2];
            } else if (6 == buf.length) {
                batteryEntity.level = buf[0];
                batteryEntity.isCharging = buf[1] == 0x01;
                batteryEntity.flag = buf[2];
                //当且仅当bit0为1时buf[3]才有效
                if (batteryEntity.flag == 1) {
                    batteryEntity.dateNum = buf[3];
                }
            }
        }

        LogUtil.i("SettingsBleEntity", "batteryEntity=" + batteryEntity);
        setBatteryEntity(batteryEntity);
    }

    public byte[] makeSetTargetCommand() {
        return ByteUtil.getBytesByInt(this.target);
    }

    public void parseSetTimeByte(byte[] buf) {
    }

    public void parseSetTargetCommand(byte[] buf) {
    }

    public void parseSetDebugCommand(byte[] buf) {
        // A null buffer is stored as an empty array and an empty string, so neither debug field is
        // null after this call.
        this.debugContentBytes = (buf != null) ? buf : new byte[0];
        this.debugContent = (buf != null) ? (new String(buf)).trim() : "";
    }

    /**
     * An inner class, so each instance is created through an enclosing SettingsBleEntity.
     * parseSetBatteryByte fills its fields according to the reply length.
     */
    public class BatteryEntity {
        // Battery level percentage
        public int level;
        //是否在充电中,布尔值，1: 在充电 0 : 没有充电
        public boolean isCharging;
        /**
         * Read from byte 2 of the three-byte reply or from byte 3 of the six-byte reply.
         */
        public int dateNum;
        //能力标志（bit0）
        public int flag;

        @Override
        public String toString() {
            return "BatteryEntity{" +
                    "level=" + level +
                    ", isCharging=" + isCharging +
                    ", dateNum=" + dateNum +
                    ", flag=" + flag +
                    '}';
        }
    }

    public class ProfileEntity {
        public Gender gender;
        public int unit;
        public int height;
        public int weight;
        public int age;

        /**
         * Copies the profile from stored preferences; the preference computes age from its stored
         * year.
         */
        public ProfileEntity(ProfilePreference profilePreference) {
            this.gender = profilePreference.getGender();
            this.unit = profilePreference.getUnitValue();
            this.height = profilePreference.getHeight();
            this.weight = profilePreference.getWeight();
            this.age = profilePreference.getAge(profilePreference.getYear());
        }

        public ProfileEntity(ProfileVisitorPreference profileVisitorPreference) {
            this.gender = profileVisitorPreference.getGender();
            this.unit = profileVisitorPreference.getUnitValue();
            this.height = profileVisitorPreference.getHeight();
            this.weight = profileVisitorPreference.getWeight();
            this.age = profileVisitorPreference.getAge(profileVisitorPreference.getYear());
        }

        public ProfileEntity() {
        }

        @Override
        public String toString() {
            return "ProfileEntity{" +
                    "gender=" + gender +
                    ", unit=" + unit +
                    ", height=" + height +
                    ", weight=" + weight +
                    ", age=" + age +
                    '}';
        }
    }

    public class VersionEntity {
        public String cuVersion;
        public String mainCodeVersion;
        public String serialVersion;

        /**
         * device_info is split on '@'. "a@b@c" fills all three versions, "a@b" fills two and uses
         * defautSerialVersion for serialVersion, and any other part count leaves all three null.
         */
        public VersionEntity(String device_info) {
            LogUtil.d("VersionEntity", "device_info=" + device_info);
            String[] infos = device_info.split("@");
            if (infos != null && infos.length == 3) {
                this.cuVersion = infos[0];
                this.mainCodeVersion = infos[1];
                this.serialVersion = infos[2];
            }
            if (infos != null && infos.length == 2) {
                this.cuVersion = infos[0];
                this.mainCodeVersion = infos[1];
                this.serialVersion = defautSerialVersion;
            }
        }


        @Override
        public String toString() {
            return "VersionEntity{" +
                    "cuVersion='" + cuVersion + '\'' +
                    ", mainCodeVersion='" + mainCodeVersion + '\'' +
                    ", serialVersion='" + serialVersion + '\'' +
                    '}';
        }


    }
}
