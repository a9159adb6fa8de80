/*
 * Holds a user account for the UI: profile, unit choices, login credentials, token expiry, the
 * selected device and the bound device list, each behind plain accessors. Two getters replace a
 * null field with an empty value on read and store it, so getSelectDevice and getAllDeviceList
 * never return null. toAccountEntity hands every field to NetUtil.copyPriperties, which copies the
 * fields by name into a new AccountEntity.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The account as the UI holds it: the fields of AccountEntity plus the selected device, all bound
 * devices and the location.
 */
public class Account extends BaseUiEntity {
    private String uid;
    private String username;
    private String email;
    private String phone;
    private String password;
    private String new_password;
    private String nickname;
    private String profile;
    private String gender;
    /**
     * Height is a float here, while weight and Device.height are ints.
     */
    private float height;
    private int weight;
    /**
     * birthday and the birth_year, birth_month and birth_date fields are set separately, and
     * nothing in this class keeps them in step; the same holds for age.
     */
    private long birthday;
    private int birth_year;
    private int birth_month;
    private int birth_date;
    private int age;
    private int unit_value;
    private int unit_weight_value;
    private int orientation;
    private String language;
    private String platform;
    private String openid;
    private String secret;
    private String sid;
    private String vcode;
    private String access_token;
    /**
     * access_expired_at and access_expired_time are independent longs; nothing here derives one
     * from the other.
     */
    private long access_expired_at;
    private long access_expired_time;
    /**
     * An int, unlike the two long access expiry fields above it.
     */
    private int account_expired_time;
    private long mtime;
    private String devicename;
    private long devicetime;
    /**
     * Starts as an empty Device, so a fresh Account already has a selection object.
     * setSelectDevice can still store null, which the getter then replaces.
     */
    private Device selectDevice = new Device();
    /**
     * Starts as an empty list. setAllDeviceList can store null, and the getter then stores a new
     * empty list.
     */
    private List<Device> allDeviceList = new ArrayList<>();
    /**
     * Has no default and no null guard, so getLocation returns null until a location is set.
     */
    private Lbs location;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(int birth_year) {
        this.birth_year = birth_year;
    }

    public int getBirth_month() {
        return birth_month;
    }

    public void setBirth_month(int birth_month) {
        this.birth_month = birth_month;
    }

    public int getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(int birth_date) {
        this.birth_date = birth_date;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUnit_value() {
        return unit_value;
    }

    public void setUnit_value(int unit_value) {
        this.unit_value = unit_value;
    }

    public int getUnit_weight_value() {
        return unit_weight_value;
    }

    public void setUnit_weight_value(int unit_weight_value) {
        this.unit_weight_value = unit_weight_value;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getAccess_expired_at() {
        return access_expired_at;
    }

    public void setAccess_expired_at(long access_expired_at) {
        this.access_expired_at = access_expired_at;
    }

    public long getAccess_expired_time() {
        return access_expired_time;
    }

    public void setAccess_expired_time(long access_expired_time) {
        this.access_expired_time = access_expired_time;
    }

    public int getAccount_expired_time() {
        return account_expired_time;
    }

    public void setAccount_expired_time(int account_expired_time) {
        this.account_expired_time = account_expired_time;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public long getDevicetime() {
        return devicetime;
    }

    public void setDevicetime(long devicetime) {
        this.devicetime = devicetime;
    }

    /**
     * Accepts null; the next getSelectDevice call swaps it for an empty Device.
     */
    public void setSelectDevice(Device selectDevice) {
        this.selectDevice = selectDevice;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this account.
     */
    public void setAllDeviceList(List<Device> allDeviceList) {
        this.allDeviceList = allDeviceList;
    }

    public Lbs getLocation() {
        return location;
    }

    public void setLocation(Lbs location) {
        this.location = location;
    }

    public Account() {
    }

    /**
     * Sets only uid; selectDevice and allDeviceList still get their declared defaults.
     */
    public Account(String uid) {
        this.uid = uid;
    }

    /**
     * Never null: an empty device stands for "no device selected".
     */
    public Device getSelectDevice() {
        // The new empty Device is stored, not just returned, so repeated calls give the same
        // object and callers can chain getSelectDevice().getDevice_id() without a check.
        if (selectDevice == null) {
            selectDevice = new Device();
        }
        return selectDevice;
    }

    /**
     * Never null; the returned list is the stored one.
     */
    public List<Device> getAllDeviceList() {
        // Callers that add or remove devices change this account directly. After
        // setAllDeviceList(null), the first read stores a fresh list that later reads share.
        if (allDeviceList == null) {
            allDeviceList = new ArrayList<>();
        }
        return allDeviceList;
    }

    public AccountEntity toAccountEntity() {
        AccountEntity accountEntity = new AccountEntity();
        // copyPriperties reads fields directly, not through the getters, so a null selectDevice or
        // allDeviceList is skipped rather than turned into an empty value. Primitives are never
        // null: weight 0 overwrites the entity's weight with 0, while a null nickname leaves the
        // entity's own nickname. Fields the entity lacks, final ones, and ones of another type or
        // list element type are skipped.
        NetUtil.copyPriperties(this, accountEntity);
        return accountEntity;
    }
}
