/*
 * Pairs a band with the account through DeviceModel.addDevice. It then checks that getDeviceList
 * returns exactly that one band, with its id and name, and that an equal entry is in
 * getAllDeviceList.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {
    @Rule
    public final Cloud cloud = new Cloud();

    // a paired band is added to the account and then comes back in its device list
    @Test
    public void addedBandIsListed() {
        Cloud.signUp("gus@example.com");
        Device band = new Device();
        band.setDevice_id("C0:FF:EE:00:00:07");
        band.setName("MoveBand");
        Cloud.Answer<NetStatus> added = new Cloud.Answer<>();
        DeviceModel.getInstance().addDevice(band, added);
        // addDevice reports through a NetStatus whose error id must equal ErrorCode.SUCCESS's
        // value before the list is asked for.
        assertEquals(ErrorCode.SUCCESS.getValue(), added.get().getError_id());

        Cloud.Answer<List<Device>> listed = new Cloud.Answer<>();
        DeviceModel.getInstance().getDeviceList(listed);

        List<Device> devices = listed.get();
        assertEquals(1, devices.size());
        assertEquals("C0:FF:EE:00:00:07", devices.get(0).getDevice_id());
        assertEquals("MoveBand", devices.get(0).getName());
        // getAllDeviceList is read straight after the list call, with no callback, and contains
        // relies on Device's equals, so the band the list call returned must also be in what the
        // model gives back directly.
        assertTrue(DeviceModel.getInstance().getAllDeviceList().contains(devices.get(0)));
    }
}
