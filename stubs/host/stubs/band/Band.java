// Stand-in for the band: a BLE device on Robolectric's Bluetooth shadows that answers the app's command protocol and SUOTA.
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One band as the app sees it over the air. While unlinked it advertises to the app's LE scans
 * (on the main looper, every second of the Robolectric clock). It takes the GATT link the app opens
 * with connectGatt on its address, offers the command service (write fff1, notify fff4) and the
 * SUOTA service, acks every command packet and answers it, keeps the per-minute history the run
 * gives it and sends it when asked. The band's state and every GATT callback to the app live on the
 * band's own thread, one at a time, as the stack's binder thread would deliver them.
 *
 * Set up (Robolectric running, the phone's adapter enabled): new Band(name, address), addMinute(..)
 * for the history, then start(). Band-initiated commands: findPhone, cancelFindPhone, stopFindMe,
 * startAlarm, stopAlarm, musicKey, camera, rejectCall, or send(module, key, value).
 */
public class Band {

    public static final UUID CMD_SERVICE = uuid16(0xfff0);
    public static final UUID CMD_WRITE = uuid16(0xfff1);
    public static final UUID CMD_NOTIFY = uuid16(0xfff4);
    public static final UUID CCCD = uuid16(0x2902);
    public static final UUID SUOTA_SERVICE = uuid16(0xfef5);
    public static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    // 2000-01-01 00:00:00 UTC, the band's time origin, in epoch seconds
    private static final long EPOCH = 946684800L;
    private static final int MAGIC = 0xabba;
    private static final int ACK = 0x8000;
    // longest packet either side sends, header included
    private static final int MAX_PKT = 512;
    private static final int SEGMENT = 20;
    private static final int RSSI = -60;
    // time a link takes to come up, real milliseconds
    private static final long LINK_MS = 100;
    private static final long ADVERTISING_MS = 1000;
    // SUOTA memory device signals and status values
    private static final int END_SIGNAL = 0xfe000000;
    private static final int REBOOT_SIGNAL = 0xfd000000;
    private static final int SPOTAR_CMP_OK = 0x02;
    private static final int SPOTAR_CRC_ERR = 0x04;
    private static final int SPOTAR_IMG_STARTED = 0x10;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String address;
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattCharacteristic status;
    // the band's radio: one daemon thread, so a finished run is not held open
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "band");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile boolean on;
    private volatile String name;
    // the app's link: set on the band's thread only
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private ByteArrayOutputStream in;
    private int inLength;
    private int seq;

    // what the band keeps
    private int protocolVersion = 1;
    private int battery = 80;
    private boolean charging;
    private int daysLeft;
    private String version = "CU0001@V0.6.0";
    private String user;
    private int zone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 900000;
    private boolean realtime;
    private boolean findMe;
    private byte[] alarms = {0};
    // band seconds (UTC) of each minute -> steps, type, sleep flag
    private final TreeMap<Long, int[]> minutes = new TreeMap<>();
    // last value the phone sent for each module << 8 | key
    private final Map<Integer, byte[]> received = new HashMap<>();
    private int patchLength;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private byte[] firmware;

    public Band(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService cmd = new BluetoothGattService(CMD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(cmd, CMD_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = add(cmd, CMD_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService suota = new BluetoothGattService(SUOTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(suota, MEM_DEV, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        add(suota, GPIO_MAP, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        add(suota, MEM_INFO, BluetoothGattCharacteristic.PROPERTY_READ);
        add(suota, PATCH_LEN, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        add(suota, PATCH_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE);
        status = add(suota, SERV_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        services.add(cmd);
        services.add(suota);
        shadowOf(device).setGattConnectionInterceptor(this::link);
    }

    /**
     * Powers the band on: it advertises and takes links.
     */
    public void start() {
        on = true;
        main.post(advertise);
    }

    /**
     * Powers the band off: the link drops and it no longer advertises.
     */
    public void stop() {
        on = false;
        disconnect();
    }

    /**
     * The band drops the link, as when it goes out of range; it advertises again while on.
     */
    public void disconnect() {
        air.execute(() -> {
            if (isLinked()) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        });
    }

    /**
     * One minute of history (steps, data type 1 walk 2 run, sleep flag); while the phone allows
     * real-time sync the band sends today's new total at once.
     */
    public void addMinute(long timeMillis, int steps, int type, int sleepFlag) {
        air.execute(() -> {
            minutes.put(timeMillis / 60000 * 60 - EPOCH, new int[]{steps, type, sleepFlag});
            if (realtime) {
                sendRealtime();
            }
        });
    }

    public void setProtocolVersion(int version) {
        air.execute(() -> protocolVersion = version);
    }

    public void setBattery(int level, boolean isCharging, int days) {
        air.execute(() -> {
            battery = level;
            charging = isCharging;
            daysLeft = days;
        });
    }

    /**
     * Main-code version as "curef@main[@serial]".
     */
    public void setVersion(String mainCodeVersion) {
        air.execute(() -> version = mainCodeVersion);
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return ask(() -> user);
    }

    public boolean isFindMeRinging() {
        return ask(() -> findMe);
    }

    /**
     * A gatt the app closed has dropped the link too.
     */
    public boolean isLinked() {
        BluetoothGatt g = gatt;
        return g != null && !shadowOf(g).isClosed();
    }

    /**
     * The image of the last SUOTA update that ended with a reboot, without its CRC byte.
     */
    public byte[] getFirmware() {
        return ask(() -> firmware);
    }

    /**
     * The last value the phone sent with this module and key, null if none.
     */
    public byte[] lastValue(int module, int key) {
        return ask(() -> received.get(module << 8 | key));
    }

    public void send(int module, int key, byte... value) {
        air.execute(() -> reply(module, key, value));
    }

    public void findPhone() {
        send(0x52, 0x01);
    }

    public void cancelFindPhone() {
        send(0x52, 0x03);
    }

    /**
     * The user stops the band's find-me ringing: the phone gets the result.
     */
    public void stopFindMe() {
        air.execute(() -> {
            findMe = false;
            reply(0x52, 0x07, new byte[]{0});
        });
    }

    /**
     * A synced alarm rings on the band.
     */
    public void startAlarm(int id) {
        air.execute(() -> reply(0x46, 0x09, alarm(id)));
    }

    public void stopAlarm(int id) {
        air.execute(() -> reply(0x46, 0x08, alarm(id)));
    }

    /**
     * 1 open, 2 play, 3 stop, 5 next, 6 previous.
     */
    public void musicKey(int key) {
        send(0x4b, key);
    }

    /**
     * 1 open, 2 shutter, 3 exit.
     */
    public void camera(int key) {
        send(0x4a, key);
    }

    public void rejectCall() {
        send(0x50, 0x65);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            if (!isLinked()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, RSSI, scanRecord());
                }
            }
            main.postDelayed(this, ADVERTISING_MS);
        }
    };

    /**
     * Flags, the command service and the complete local name.
     */
    private byte[] scanRecord() {
        byte[] n = name.getBytes(UTF8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff, (byte) (n.length + 1), 0x09}, 0, 9);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /**
     * A gatt the app just made for this band: the band's radio sits between the shadow and the
     * app's callback, and the link comes up shortly after connectGatt returns.
     */
    private void link(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.setGattCallback(new Radio(g, shadow.getGattCallback()));
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(status);
        air.execute(() -> {
            try {
                Thread.sleep(LINK_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (on && !shadow.isClosed()) {
                shadow.notifyConnection(address);
            }
        });
    }

    /**
     * Hands the shadow's GATT events to the app on the band's thread; what the app writes reaches
     * the band after the app hears that the write is done. As on a phone, a closed gatt hears
     * nothing more.
     */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGatt g;
        private final BluetoothGattCallback callback;

        Radio(BluetoothGatt g, BluetoothGattCallback callback) {
            this.g = g;
            this.callback = callback;
        }

        private void deliver(Runnable event) {
            air.execute(() -> {
                if (shadowOf(g).isClosed()) {
                    if (g == gatt) {
                        gatt = null;
                        realtime = false;
                    }
                    return;
                }
                event.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int s, int state) {
            deliver(() -> {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    if (!on) {
                        return;
                    }
                    gatt = g;
                    app = callback;
                    in = null;
                } else if (g == gatt) {
                    gatt = null;
                    realtime = false;
                }
                callback.onConnectionStateChange(g, s, state);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int s) {
            deliver(() -> callback.onServicesDiscovered(g, s));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            final byte[] value = c.getValue().clone();
            deliver(() -> {
                callback.onCharacteristicWrite(g, c, s);
                if (CMD_WRITE.equals(c.getUuid())) {
                    segment(value);
                } else {
                    suota(c.getUuid(), value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
            deliver(() -> callback.onDescriptorWrite(g, d, s));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int s) {
            deliver(() -> callback.onReadRemoteRssi(g, rssi, s));
        }
    }

    /**
     * Joins the phone's 20-byte writes into packets: the first holds the header and the length.
     */
    private void segment(byte[] value) {
        if (in == null) {
            if (value.length < 8 || u16(value, 0) != MAGIC) {
                return;
            }
            in = new ByteArrayOutputStream();
            inLength = u16(value, 2) & ~ACK;
        }
        in.write(value, 0, value.length);
        if (in.size() >= inLength) {
            byte[] pkt = in.toByteArray();
            in = null;
            if ((u16(pkt, 2) & ACK) == 0) {
                command(u32(pkt, 4), Arrays.copyOfRange(pkt, 8, inLength));
            }
        }
    }

    /**
     * Acks the phone's packet under its own sid, then does what it asks and answers with a packet
     * of the same module and key where the phone reads one.
     */
    private void command(int sid, byte[] v) {
        packet(true, sid, new byte[0]);
        int module = (sid >> 8) & 0xff;
        int key = sid & 0xff;
        received.put(module << 8 | key, v);
        switch (module << 8 | key) {
            case 0x5609: // protocol version
                reply(module, key, le(protocolVersion, 4));
                break;
            case 0x5602: // login: 0 when bound to this user, 2 when not
                reply(module, key, new byte[]{(byte) (text(v).equals(user) ? 0 : 2)});
                break;
            case 0x5608: // read token: the bound user
                reply(module, key, user == null ? new byte[0] : user.getBytes(UTF8));
                break;
            case 0x5601: // bind
                user = text(v);
                reply(module, key, new byte[]{0});
                break;
            case 0x5604: // unbind
                user = null;
                break;
            case 0x5607: // write token
                user = new String(v, UTF8);
                break;
            case 0x5704: // set time, then the new-protocol one: zone in quarter hours at 4
            case 0x5714:
                if (v.length >= 5) {
                    zone = v[4];
                }
                if (key == 0x04) {
                    reply(module, key, new byte[]{0});
                }
                break;
            case 0x570a: // set target
            case 0x5180: // notification posted
            case 0x5067: // call ringing
                reply(module, key, new byte[]{0});
                break;
            case 0x5708: // battery: level, charging, days left
                reply(module, key, new byte[]{(byte) battery, (byte) (charging ? 1 : 0), (byte) daysLeft});
                break;
            case 0x579b: // debug: the band's state as text
                reply(module, key, String.format("name=%s version=%s battery=%d user=%s records=%d",
                        name, version, battery, user, minutes.size()).getBytes(UTF8));
                break;
            case 0x5772: // main-code version
                reply(module, key, version.getBytes(UTF8));
                break;
            case 0x5701: // rename, sent twice
            case 0x7201:
                name = text(v);
                shadowOf(device).setName(name);
                break;
            case 0x570b: // factory reset
                user = null;
                minutes.clear();
                alarms = new byte[]{0};
                break;
            case 0x4607: // alarm sync: count, then 10 bytes per alarm
                alarms = v;
                reply(module, key, new byte[]{0});
                break;
            case 0x4d03: // real-time sync on or off
                realtime = v.length > 0 && v[0] == 1;
                if (realtime) {
                    sendRealtime();
                }
                break;
            case 0x4d20: // history from a band time, old and new protocol
                history(false, u32(v, 0) & 0xffffffffL);
                break;
            case 0x4d26:
                history(true, u32(v, 0) & 0xffffffffL);
                break;
            case 0x5206: // find my band
                findMe = true;
                break;
            case 0x5208:
                findMe = false;
                break;
            case 0x2102: // OTA state: no image half sent, start from the first block
                reply(module, key, new byte[8]);
                break;
            case 0x4201: // echo, and the achievement built the same way
            case 0x6701:
                reply(module, key, v);
                break;
            default:
                break;
        }
    }

    /**
     * The minutes after the asked band time: the new protocol sends a run of consecutive minutes
     * (7-byte header: start, length, zone; 3 bytes a minute), the old one 8-byte records in local
     * band time. Nothing left: END.
     */
    private void history(boolean newProtocol, long from) {
        long shift = newProtocol ? 0 : zone * 900L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Long t = minutes.higherKey(from - shift);
        if (t == null) {
            reply(0x4d, 0x22, new byte[]{0});
            return;
        }
        if (newProtocol) {
            out.write(le(t, 4), 0, 4);
            out.write(0);
            out.write(0);
            out.write(zone);
            for (int[] m; out.size() + 3 <= MAX_PKT - 8 && (m = minutes.get(t)) != null; t += 60) {
                int word = (m[1] << 12) | (m[0] & 0xfff);
                out.write(le(word, 2), 0, 2);
                out.write(m[2]);
            }
            byte[] v = out.toByteArray();
            System.arraycopy(le(v.length - 7, 2), 0, v, 4, 2);
            reply(0x4d, 0x27, v);
        } else {
            for (Map.Entry<Long, int[]> e : minutes.tailMap(t, true).entrySet()) {
                if (out.size() + 8 > MAX_PKT - 8) {
                    break;
                }
                out.write(le(e.getKey() + shift, 4), 0, 4);
                out.write(le(e.getValue()[0], 2), 0, 2);
                out.write(e.getValue()[1]);
                out.write(e.getValue()[2]);
            }
            reply(0x4d, 0x21, out.toByteArray());
        }
    }

    /**
     * Band time now and today's steps so far.
     */
    private void sendRealtime() {
        long now = System.currentTimeMillis() / 1000 - EPOCH;
        long today = now - Math.floorMod(now + zone * 900L, 86400);
        int steps = 0;
        for (int[] m : minutes.subMap(today, true, now, true).values()) {
            steps += m[0];
        }
        byte[] v = new byte[8];
        System.arraycopy(le(now + (protocolVersion > 0 ? 0 : zone * 900L), 4), 0, v, 0, 4);
        System.arraycopy(le(steps, 4), 0, v, 4, 4);
        reply(0x4d, 0x02, v);
    }

    /**
     * Id, hour and minute of a synced alarm.
     */
    private byte[] alarm(int id) {
        for (int i = 1; i + 10 <= alarms.length; i += 10) {
            if ((alarms[i] & 0xff) == id) {
                return new byte[]{alarms[i], alarms[i + 2], alarms[i + 3]};
            }
        }
        return new byte[]{(byte) id, 0, 0};
    }

    /**
     * SUOTA: the memory device starts an image (or ends it with the CRC check, or reboots on it),
     * the patch length sizes the blocks, each whole block gets CMP_OK on the status.
     */
    private void suota(UUID uuid, byte[] v) {
        if (MEM_DEV.equals(uuid)) {
            int mem = u32(v, 0);
            if (mem == END_SIGNAL) {
                int crc = 0;
                for (byte b : image.toByteArray()) {
                    crc ^= b;
                }
                status(crc == 0 ? SPOTAR_CMP_OK : SPOTAR_CRC_ERR);
            } else if (mem == REBOOT_SIGNAL) {
                firmware = Arrays.copyOf(image.toByteArray(), Math.max(0, image.size() - 1));
                if (isLinked()) {
                    shadowOf(gatt).notifyDisconnection(address);
                }
            } else {
                image.reset();
                block.reset();
                status(SPOTAR_IMG_STARTED);
            }
        } else if (PATCH_LEN.equals(uuid)) {
            patchLength = u16(v, 0);
        } else if (PATCH_DATA.equals(uuid)) {
            block.write(v, 0, v.length);
            if (block.size() >= patchLength) {
                image.write(block.toByteArray(), 0, block.size());
                block.reset();
                status(SPOTAR_CMP_OK);
            }
        }
    }

    private void status(int value) {
        notify(status, new byte[]{(byte) value});
    }

    /**
     * A packet the band starts, under its own sequence count.
     */
    private void reply(int module, int key, byte[] value) {
        seq = (seq + 1) & 0xffff;
        packet(false, seq << 16 | module << 8 | key, value);
    }

    private void packet(boolean ack, int sid, byte[] value) {
        byte[] pkt = new byte[8 + value.length];
        System.arraycopy(le(MAGIC, 2), 0, pkt, 0, 2);
        System.arraycopy(le(pkt.length | (ack ? ACK : 0), 2), 0, pkt, 2, 2);
        System.arraycopy(le(sid, 4), 0, pkt, 4, 4);
        System.arraycopy(value, 0, pkt, 8, value.length);
        for (int i = 0; i < pkt.length; i += SEGMENT) {
            notify(notify, Arrays.copyOfRange(pkt, i, Math.min(i + SEGMENT, pkt.length)));
        }
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        if (isLinked()) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }
    }

    private <T> T ask(Callable<T> question) {
        try {
            return air.submit(question).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /**
     * The first length-prefixed string of a value.
     */
    private static String text(byte[] v) {
        if (v.length == 0) {
            return "";
        }
        return new String(v, 1, Math.min(v[0] & 0xff, v.length - 1), UTF8);
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static byte[] le(long value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
    }

    private static int u32(byte[] b, int offset) {
        return u16(b, offset) | u16(b, offset + 2) << 16;
    }
}
