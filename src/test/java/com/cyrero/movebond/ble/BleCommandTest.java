/*
 * These tests drive the app's Bluetooth layer through BandLink, a simulated band connection that
 * is opened before each test and closed after it. A test either makes the app send a command
 * through SettingsBleModel and checks the packet the link captures, or makes the band send a
 * packet and waits for its effect in the app. The shared subscriber stores the entity the model
 * passes to onNext in acked. Tests poll that slot to know that a send has finished.
 */
package com.cyrero.movebond.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BleCommandTest {
    private BandLink link;
    /**
     * Holds the entity from the subscriber's onNext, and stays null until the model reports back.
     * The tests wait on that change.
     */
    private final BaseBleEntity[] acked = new BaseBleEntity[1];
    private final BleDefaultSubscriber<BaseBleEntity> subscriber = new BleDefaultSubscriber<BaseBleEntity>() {
        @Override
        public void onNext(BaseBleEntity entity) {
            acked[0] = entity;
        }
    };

    @Before
    public void setUp() {
        // A new link is opened for each test and closed in tearDown, so no test reuses another's
        // connection.
        link = BandLink.open();
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void setTimeIsFramedAndReadBack() {
        SettingsBleEntity entity = new SettingsBleEntity();
        // A fixed timestamp makes the command bytes predictable. They are built here, before the
        // send, so the captured payload can be compared with them byte for byte.
        entity.setSyncTimeStamp(1700000000000L);
        final byte[] value = entity.makeSetTimeCommand();
        SettingsBleModel.getInstance().bleSetTime(entity, subscriber);

        // Matching on the whole payload rather than on the command picks out the packet that
        // carries this timestamp.
        byte[] pkt = link.awaitPacket(p -> Arrays.equals(BandLink.value(p), value));
        assertEquals((byte) 0xba, pkt[0]);
        assertEquals(BleCommand.MAGIC, BleCommand.getMagic(pkt));
        // A request the app sends has its ack flag clear.
        assertFalse(BleCommand.getAck(pkt));
        // The length field covers the whole packet, header included.
        assertEquals(pkt.length, BleCommand.getLen(pkt));
        int sid = BleCommand.getSidByPktInfo(pkt);
        // Only the low 16 bits are checked: module id in the high byte, key in the low byte. For
        // example, module 0x02 with key 0x01 gives 0x0201.
        assertEquals(CMDEnum.SET_TIME.mModuleId << 8 | CMDEnum.SET_TIME.mKey, sid & 0xffff);
        // the band's ack ends the send with the packet's sid
        BandLink.await(() -> acked[0] != null);
        assertEquals(sid, acked[0].getSid());
    }

    @Test
    public void bandBatteryReachesSettingTask() {
        link.send(CMDEnum.GET_BATTERY_LEVEL, new byte[]{77});
        link.awaitPacket(CMDEnum.GET_BATTERY_LEVEL.mModuleId, CMDEnum.GET_BATTERY_LEVEL.mKey, true);
        // The battery value is stored asynchronously, so the test polls the preference until it
        // reads 77, the byte the band sent.
        BandLink.await(() -> SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).getBatteryLevel() == 77);
    }

    @Test
    public void lostAckIsResent() {
        link.quiet();
        // With auto-ack off the link never answers, so the app has to send the command again.
        link.autoAck = false;
        SettingsBleModel.getInstance().bleGetBattery(new SettingsBleEntity(), subscriber);
        byte[] first = link.awaitPacket(CMDEnum.GET_BATTERY_LEVEL);
        byte[] again = link.awaitPacket(CMDEnum.GET_BATTERY_LEVEL);
        // The resent packet keeps the first one's sid, so it is the same send retried rather than
        // a new one.
        assertEquals(BandLink.sid(first), BandLink.sid(again));
        // Acking only the retry still completes the send, and the subscriber then receives its
        // entity.
        link.ack(again);
        BandLink.await(() -> acked[0] != null);
    }
}
