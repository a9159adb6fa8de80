/*
 * Converts DeviceEntity objects into UI Device objects and copies fields between two Device
 * objects. transformDevice creates an empty Device and fills it by property copying, and
 * transformDevices maps a collection through it. As in the account mapper, field copying is split
 * in two. transformDeviceWithoutRef copies plain value fields, and transformDeviceOnlyRef copies
 * location, contacts, settings, agenda, fences and activity data by reference.
 */
package com.cyrero.movebond.data.mapper;

import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeviceDataMapper {
    /**
     * Null input throws IllegalArgumentException. No id is passed to the constructor here, so
     * device_id comes only from the property copy.
     */
    public static Device transformDevice(DeviceEntity deviceEntity){
        if(deviceEntity == null){
            throw new IllegalArgumentException("Cannot transform a null value");
        }
        Device device = new Device();
        NetUtil.copyPriperties(deviceEntity,device);
        return device;
    }

    /**
     * Does nothing unless the source has a non-null, non-empty device_id. Otherwise each listed
     * field in the target is overwritten, null values included.
     */
    public static void transformDeviceWithoutRef(Device device,Device newDevice){
        if(device == null || device.getDevice_id() == null ||"".equalsIgnoreCase(device.getDevice_id()))return;
        if(newDevice == null)newDevice= new Device();
        newDevice.setDevice_id(device.getDevice_id());
        newDevice.setPhone(device.getPhone());
        newDevice.setNumber(device.getNumber());
        newDevice.setName(device.getName());
        newDevice.setProfile(device.getProfile());
        newDevice.setGender(device.getGender());
        newDevice.setHeight(device.getHeight());
        newDevice.setWeight(device.getWeight());
        newDevice.setBirthday(device.getBirthday());
        newDevice.setActive(device.isActive());
        newDevice.setBluetooth_address(device.getBluetooth_address());
        newDevice.setDevice_model(device.getDevice_model());
        newDevice.setFirmware_version(device.getFirmware_version());
        newDevice.setIp_address(device.getIp_address());
        newDevice.setKernel_version(device.getKernel_version());
        newDevice.setMac_address(device.getMac_address());
        newDevice.setPhone_number(device.getPhone_number());

    }
    /**
     * Afterwards the target shares these list and object references with the source, so later
     * changes made through one are seen through the other.
     */
    public static void transformDeviceOnlyRef(Device device,Device newDevice){
        if(device == null || device.getDevice_id() == null ||"".equalsIgnoreCase(device.getDevice_id()))return;
        if(newDevice == null)newDevice= new Device();
        newDevice.setLbs(device.getLbs());
        newDevice.setCurrentContact(device.getCurrentContact());
        newDevice.setContactList(device.getContactList());
        newDevice.setDeviceSettings(device.getDeviceSettings());
        newDevice.setAgendaList(device.getAgendaList());
        newDevice.setFenceList(device.getFenceList());
        newDevice.setActInfoList(device.getActInfoList());
        newDevice.setRecentActInfo(device.getRecentActInfo());
    }

    /**
     * Keeps input order. Null or empty input replaces the pre-built ArrayList with the immutable
     * Collections.emptyList(), so the returned list can be added to only when the input had
     * elements.
     */
    public static List<Device> transformDevices(Collection<DeviceEntity> deviceEntityCollection){
        List<Device> deviceCollection = new ArrayList<>();
        if(deviceEntityCollection!= null &&!deviceEntityCollection.isEmpty()){
            for (DeviceEntity deviceEntity : deviceEntityCollection){
                Device device = transformDevice(deviceEntity);
                deviceCollection.add(device);
            }
        }else{
            deviceCollection = Collections.emptyList();
        }
        return deviceCollection;
    }
}
