/*
 * Models one device for the UI with plain accessors for its identity, owner profile, addresses,
 * versions and the kid-watch data attached to it (location, contacts, settings, agenda, fences,
 * activity). Identity is device_id alone: equals and hashCode use only that field. As a result,
 * list lookups, sets and map keys treat two Device objects with the same id as one, even when
 * every other field differs.
 */
package com.cyrero.movebond.data.uiEntity;

import java.util.List;

/**
 * A device as the UI holds it: the fields of DeviceEntity, the device's settings and kid-watch
 * data, and its connection status text.
 */
public class Device extends BaseUiEntity {
    private String device_id;
    private String device_model;
    private String bluetooth_address;
    private String mac_address;
    private boolean active;
    private String name;
    private String phone;
    private String number;
    private String phone_number;
    private String profile;
    private String gender;
    private int height;
    private int weight;
    private long birthday;
    private String firmware_version;
    private String kernel_version;
    private String ip_address;
    private Lbs lbs;
    /**
     * Set separately from contactList; this class does not check that the current contact is in
     * that list.
     */
    private Contact currentContact;
    /**
     * The list fields have no default and stay null until set; unlike Account's device list, their
     * getters have no null guard.
     */
    private List<Contact> contactList;
    private DeviceSettings deviceSettings;
    private List<Agenda> agendaList;
    private List<Fence> fenceList;
    private List<ActInfo> actInfoList;
    /**
     * Kept apart from actInfoList; nothing here ties it to an element of that list.
     */
    private ActInfo recentActInfo;
    private String connectStatus;

    public String getDevice_id() {
        return device_id;
    }

    /**
     * Changes this object's identity for equals and hashCode, so it must not be called while the
     * device is held in a hash-based set or used as a map key.
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getBluetooth_address() {
        return bluetooth_address;
    }

    public void setBluetooth_address(String bluetooth_address) {
        this.bluetooth_address = bluetooth_address;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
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

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public String getKernel_version() {
        return kernel_version;
    }

    public void setKernel_version(String kernel_version) {
        this.kernel_version = kernel_version;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public Lbs getLbs() {
        return lbs;
    }

    public void setLbs(Lbs lbs) {
        this.lbs = lbs;
    }

    public Contact getCurrentContact() {
        return currentContact;
    }

    public void setCurrentContact(Contact currentContact) {
        this.currentContact = currentContact;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public List<Agenda> getAgendaList() {
        return agendaList;
    }

    public void setAgendaList(List<Agenda> agendaList) {
        this.agendaList = agendaList;
    }

    public List<Fence> getFenceList() {
        return fenceList;
    }

    public void setFenceList(List<Fence> fenceList) {
        this.fenceList = fenceList;
    }

    public List<ActInfo> getActInfoList() {
        return actInfoList;
    }

    public void setActInfoList(List<ActInfo> actInfoList) {
        this.actInfoList = actInfoList;
    }

    public ActInfo getRecentActInfo() {
        return recentActInfo;
    }

    public void setRecentActInfo(ActInfo recentActInfo) {
        this.recentActInfo = recentActInfo;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    /**
     * Devices are the same when their device ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check, so a subclass of Device also compares by id; a
        // null argument gives false here.
        if (!(o instanceof Device)) {
            return false;
        }
        Device device = (Device) o;
        // Two devices that both have a null id are equal. So a fresh new Device(), such as
        // Account's default empty selection, equals any other id-less device, but never one with
        // id "42".
        return device_id != null ? device_id.equals(device.device_id) : device.device_id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every device without an id hashes to 0 and so shares one bucket.
        return device_id != null ? device_id.hashCode() : 0;
    }
}
