/*
 * Drives the app's own BLE services inside Robolectric from the band's side of the link. open()
 * starts CoreService and BleCmdService and sends the connect broadcast. When the shadow connects,
 * onGatt installs the band's GATT service and puts Relay in front of the app's callback. start()
 * then answers LOGIN and READTOKEN until the app reports login. Phone writes land in onWrite,
 * which reassembles pieces into packets for awaitPacket. The band's packets and every callback to
 * the app run on the single band thread, never on the test thread. The threads share the packet
 * list, the pending ack sid and the time of the last write.
 */
package com.cyrero.movebond.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.data.model.AccountModel;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.AndroidHost;

/**
 * The band's end of the link for tests: the app's CoreService and BleCmdService connect over
 * Robolectric's GATT shadows and log in; the phone's writes are gathered into packets (acked at once
 * while autoAck is on) and the test feeds the band's packets in as notifications.
 */
public class BandLink {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    public static final String USER = "u42";

    /**
     * When false, the test must ack the phone's packets itself with ack().
     */
    public volatile boolean autoAck = true;
    /**
     * Copy-on-write, so awaitPacket can iterate and remove packets while the app's write path
     * appends.
     */
    private final List<byte[]> mPackets = new CopyOnWriteArrayList<>();
    /**
     * Bytes of the packet still being assembled. Only onWrite touches it, under the object's lock.
     */
    private final ByteArrayOutputStream mPart = new ByteArrayOutputStream();
    /**
     * One thread, so callbacks and notifications reach the app one at a time and in the order they
     * were queued.
     */
    private final ExecutorService mBand = Executors.newSingleThreadExecutor();
    /**
     * Incremented before each band send; only its low 16 bits reach the sid.
     */
    private int mBandSeq;
    private volatile BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    /**
     * Sid of the last complete non-ack packet that is waiting for its write callback; null when
     * none. A newer packet overwrites an older one that has not been acked yet.
     */
    private Integer mAckDue;
    /**
     * Wall-clock millis of the last piece written, read by quiet().
     */
    private volatile long mLastWrite;
    private BluetoothGattCharacteristic mRx;
    private CoreService mCore;
    private BleCmdService mBle;

    public static BandLink open() {
        BandLink link = new BandLink();
        link.start();
        return link;
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The same USER string is sent below as the READTOKEN reply.
        AccountModel.getInstance().getCurrentAccount().setUid(USER);
        mCore = (CoreService) AndroidHost.service(CoreService.class.getName());
        mBle = (BleCmdService) AndroidHost.service(BleCmdService.class.getName());
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("MoveBand");
        // The shadow calls onGatt when the app connects to this device.
        shadowOf(device).setGattConnectionInterceptor(this::onGatt);
        app.sendBroadcast(new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND)
                .putExtra("extra.connect.command", 2)
                .putExtra("extra.connect.command.device.address", ADDRESS));
        // Waits until the shadow has connected and the app's manager holds that same GATT, so the
        // state change below reaches the app's callback.
        await(() -> mGatt != null && BleCmdManager.getBleCmdManager().getmBluetoothGatt() == mGatt);
        // Reports the connection from the band thread, like every other callback.
        mBand.execute(() -> mApp.onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        // The login handshake: a one-byte 0 answers LOGIN, then the user string answers READTOKEN.
        // Each reply reuses the request's module and key.
        reply(awaitPacket(CMDEnum.LOGIN), new byte[]{0});
        reply(awaitPacket(CMDEnum.READTOKEN), USER.getBytes());
        await(() -> mBle.isLogin());
    }

    /**
     * Gives the connected GATT a command service with a TX characteristic for the phone's writes
     * and an RX characteristic with a config descriptor for the band's notifications.
     */
    private void onGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BleCmdManager.UUID_CMD_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleCmdManager.UUID_CMD_TX_CHARACTER,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // The app sets each piece here before writing it, so the piece is recorded ahead
                // of the write callback.
                onWrite(value);
                return super.setValue(value);
            }
        });
        mRx = new BluetoothGattCharacteristic(BleCmdManager.UUID_CMD_RX_CHARACTER,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mRx.addDescriptor(new BluetoothGattDescriptor(BleCmdManager.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mRx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(mRx);
        // Keeps the app's callback and puts Relay in its place, so every callback passes through
        // the band thread.
        mApp = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Relay());
        // Assigned last because start() waits on mGatt and then uses mApp and mRx.
        mGatt = gatt;
    }

    /**
     * A packet's first 20-byte piece holds its header; pieces are appended until its length is in.
     */
    private synchronized void onWrite(byte[] piece) {
        mLastWrite = System.currentTimeMillis();
        mPart.write(piece, 0, piece.length);
        byte[] buf = mPart.toByteArray();
        // The length is bytes 2-3, little-endian, with bit 15 (the ack flag) masked off. For
        // example, length bytes 0x1c 0x00 mean 28, so a first 20-byte piece waits for 8 more.
        if (buf.length < 4 || buf.length < (((buf[2] & 0xff) | (buf[3] & 0x7f) << 8))) {
            return;
        }
        // Reset before storing, so the next piece starts a new packet.
        mPart.reset();
        mPackets.add(buf);
        // Only non-ack packets are acked. The ack is sent from onCharacteristicWrite, after this
        // last piece's write completes.
        if (autoAck && (buf[3] & 0x80) == 0) {
            mAckDue = sid(buf);
        }
    }

    /**
     * The shadow calls the app back at once; the stack does it later on its own thread, here the
     * band's, and the band acks a packet once its last piece is written.
     */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
            mBand.execute(() -> mApp.onConnectionStateChange(gatt, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mBand.execute(() -> mApp.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mBand.execute(() -> mApp.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            final Integer ack;
            // Takes and clears the due sid under the same lock as onWrite, so each packet is acked
            // at most once.
            synchronized (BandLink.this) {
                ack = mAckDue;
                mAckDue = null;
            }
            mBand.execute(() -> {
                // The app learns its write is done before the ack notification arrives.
                mApp.onCharacteristicWrite(gatt, ch, status);
                if (ack != null) {
                    notifyPhone(frame(true, ack, new byte[0]));
                }
            });
        }
    }

    /**
     * Bytes 4-7 as a little-endian int. In phone commands the low byte is the key and the next
     * byte the module, and awaitPacket and reply read them that way.
     */
    public static int sid(byte[] pkt) {
        return (pkt[4] & 0xff) | (pkt[5] & 0xff) << 8 | (pkt[6] & 0xff) << 16 | (pkt[7] & 0xff) << 24;
    }

    public static byte[] value(byte[] pkt) {
        return Arrays.copyOfRange(pkt, 8, pkt.length);
    }

    /**
     * Little-endian: magic 0xABBA, length with the ack flag in bit 15, sid; then the value.
     */
    private static byte[] frame(boolean ack, int sid, byte[] value) {
        byte[] pkt = new byte[8 + value.length];
        // For example, an empty ack is 8 bytes: 8 | 0x8000 gives length bytes 0x08 0x80.
        int len = pkt.length | (ack ? 0x8000 : 0);
        int[] head = {0xba, 0xab, len, len >> 8, sid, sid >> 8, sid >> 16, sid >> 24};
        for (int i = 0; i < 8; i++) {
            // The cast keeps the low 8 bits of each shifted value.
            pkt[i] = (byte) head[i];
        }
        System.arraycopy(value, 0, pkt, 8, value.length);
        return pkt;
    }

    private void notifyPhone(byte[] pkt) {
        // Sent as 20-byte notifications, e.g. a 28-byte packet as 20 then 8. The RX value is
        // overwritten for each piece, and the app's callback runs before the next piece is set.
        for (int i = 0; i < pkt.length; i += 20) {
            mRx.setValue(Arrays.copyOfRange(pkt, i, Math.min(pkt.length, i + 20)));
            mApp.onCharacteristicChanged(mGatt, mRx);
        }
    }

    /**
     * The band sends a packet of its own (reply or request) under the band's sequence count.
     */
    public void send(int module, int key, byte[] value) {
        // The sid holds the sequence in its top 16 bits, then the module, then the key. For
        // example, the third send of module 1, key 2 gives 0x00030102.
        final byte[] pkt = frame(false, (++mBandSeq & 0xffff) << 16 | module << 8 | key, value);
        try {
            // Blocks until the band thread has delivered every piece, so the test goes on only
            // after the app has been notified.
            mBand.submit(() -> notifyPhone(pkt)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void send(CMDEnum cmd, byte[] value) {
        send(cmd.mModuleId, cmd.mKey, value);
    }

    public void ack(byte[] phonePkt) {
        final byte[] pkt = frame(true, sid(phonePkt), new byte[0]);
        // Queued without waiting, unlike send.
        mBand.execute(() -> notifyPhone(pkt));
    }

    private void reply(byte[] phonePkt, byte[] value) {
        // Answers with the request's module and key, but under a new band sequence number.
        send((sid(phonePkt) >> 8) & 0xff, sid(phonePkt) & 0xff, value);
    }

    /**
     * Waits for the phone's next packet that matches, and takes it.
     */
    public byte[] awaitPacket(Predicate<byte[]> match) {
        final byte[][] found = new byte[1][];
        await(() -> {
            for (byte[] pkt : mPackets) {
                if (match.test(pkt)) {
                    // The match is removed, so a later wait for the same command gets the next
                    // packet.
                    mPackets.remove(pkt);
                    found[0] = pkt;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public byte[] awaitPacket(int module, int key, boolean ack) {
        // Compares only the low 16 bits (module and key) and the ack flag; the sequence half is
        // ignored.
        return awaitPacket(pkt -> (sid(pkt) & 0xffff) == (module << 8 | key) && ((pkt[3] & 0x80) != 0) == ack);
    }

    public byte[] awaitPacket(CMDEnum cmd) {
        return awaitPacket(cmd.mModuleId, cmd.mKey, false);
    }

    /**
     * Waits until the phone has written nothing for half a second, and forgets what it wrote.
     */
    public void quiet() {
        // mLastWrite starts at 0, so before any write this is true at once.
        await(() -> System.currentTimeMillis() - mLastWrite > 500);
        mPackets.clear();
    }

    /**
     * Runs the main looper while the app's threads work, the app's clock moving with the real one,
     * up to 10 s.
     */
    public static void await(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms of looper time plus 10 ms of sleep; the sleep lets the band
        // thread and the app's threads run.
        for (int i = 0; i < 1000; i++) {
            // Moves the paused main looper's clock 10 ms ahead and runs what has come due before
            // checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public void close() {
        // Stops the app's services before the band thread; shutdownNow drops any notifications
        // still queued.
        mBle.onDestroy();
        mCore.onDestroy();
        mBand.shutdownNow();
    }
}
