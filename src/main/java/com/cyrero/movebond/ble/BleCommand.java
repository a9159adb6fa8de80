package com.cyrero.movebond.ble;

import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MathUtil;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 * 蓝牙指令的封包与解包
 *
 * A packet is an 8-byte header followed by the value, all integers little-endian:
 * bytes 0-1 magic 0xABBA; bytes 2-3 total length including the header in bits 0-14 and the ack
 * flag in bit 15; bytes 4-7 the sid, whose high 16 bits are the sequence count and low 16 bits
 * module id (bits 8-15) and key (bits 0-7).
 */
public class BleCommand {
    private static final String TAG = "JRDApp/BleCommand";

    public static final int MAGIC = 0xABBA;
    public static final int HEADER_LEN = 8;
    private static final int ACK_FLAG = 0x8000;
    private static final int LEN_MASK = 0x7fff;

    /**
     * Longest framed packet; BleCmdManager refuses anything over 512 bytes.
     */
    private static int sPktLength = 512;

    /**
     * Sequence count of the last sid handed out, wrapping at 16 bits.
     */
    private static int sSeqCount = 0;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    /**
     * Interface definition for the replies and requests the band sends.
     */
    public interface BleCommandCallback {
        void onCommonCmdCallback(long requestId, int keyId);

        void onCommonAckCallback(long requestId, int model, int key, byte[] data);

        void onSetSpeedRsp(boolean speed);

        void onConnected();

        void onBindBindCallback(long requestId, boolean success);

        void onBindLoginCallback(long requestId, boolean success, int status);

        void onBindQuickBindCallback(long requestId, boolean success);

        void onGetTokenCallback(byte[] result);

        void onCheckProtocolVersionCallback(int version);

        void onGetCUREFDataCallback(long requestId, byte[] data);
    }

    public static synchronized void setPktLength(int length) {
        sPktLength = length;
    }

    public static synchronized int getValueMaxLength() {
        return sPktLength - HEADER_LEN;
    }

    /**
     * Moves the sequence count on, (0xFFFF + 1) & 0xFFFF = 0, and returns the sid for it.
     */
    public static synchronized int getNewSid(int moduleId, int key) {
        sSeqCount = (sSeqCount + 1) & 0xffff;
        return getCurrentSid(moduleId, key);
    }

    public static int getNewSid(JRDCommand.CMDEnum cmd) {
        return getNewSid(cmd.mModuleId, cmd.mKey);
    }

    public static synchronized int getCurrentSid(int moduleId, int key) {
        return (sSeqCount << 16) | ((moduleId & 0xff) << 8) | (key & 0xff);
    }

    public static synchronized int getCurrentSeqCount() {
        return sSeqCount;
    }

    public static int getSeqCountBySid(int sid) {
        return (sid >>> 16) & 0xffff;
    }

    public static int getMagic(byte[] pkt) {
        if (pkt == null || pkt.length < 2) {
            return 0;
        }
        return (pkt[0] & 0xff) | ((pkt[1] & 0xff) << 8);
    }

    private static int getLenField(byte[] pkt) {
        return (pkt[2] & 0xff) | ((pkt[3] & 0xff) << 8);
    }

    public static boolean getAck(byte[] pkt) {
        return (getLenField(pkt) & ACK_FLAG) != 0;
    }

    public static int getLen(byte[] pkt) {
        return getLenField(pkt) & LEN_MASK;
    }

    public static int getSidByPktInfo(byte[] pkt) {
        return MathUtil.getInt(pkt, 4);
    }

    private static byte[] makePacket(boolean ack, int sid, byte[] value) {
        final int valueLen = (value == null) ? 0 : value.length;
        final int len = HEADER_LEN + valueLen;
        final int field = (len & LEN_MASK) | (ack ? ACK_FLAG : 0);
        byte[] pkt = new byte[len];
        pkt[0] = (byte) (MAGIC & 0xff);
        pkt[1] = (byte) (MAGIC >> 8);
        pkt[2] = (byte) (field & 0xff);
        pkt[3] = (byte) (field >> 8);
        for (int i = 0; i < 4; i++) {
            pkt[4 + i] = (byte) (sid >> (8 * i));
        }
        if (valueLen > 0) {
            System.arraycopy(value, 0, pkt, HEADER_LEN, valueLen);
        }
        return pkt;
    }

    /**
     * Frames value under the sid last handed out by getNewSid for the same command.
     */
    public static byte[] createCommondPacket(CommandKeyEnum key, byte[] value) {
        return makePacket(false, getCurrentSid(key.mModuleId, key.mKey), value);
    }

    /**
     * An ack is a bare header with the ack flag and the sid it answers.
     */
    public static byte[] createAckPacket(int sid) {
        return makePacket(true, sid, null);
    }

    /**
     * Strings travel as one length byte followed by their UTF-8 bytes, at most 255.
     */
    private static byte[] makeStringsValue(String... values) {
        byte[][] parts = new byte[values.length][];
        int len = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = (values[i] == null ? "" : values[i]).getBytes(Charset.forName("UTF-8"));
            parts[i] = b.length > 255 ? Arrays.copyOf(b, 255) : b;
            len += 1 + parts[i].length;
        }
        byte[] value = new byte[len];
        int offset = 0;
        for (byte[] b : parts) {
            value[offset++] = (byte) b.length;
            System.arraycopy(b, 0, value, offset, b.length);
            offset += b.length;
        }
        return value;
    }

    /**
     * 登录指令的数据: user id, then the phone token
     */
    public static byte[] makeLoginCommandValue(String userId, String token) {
        return makeStringsValue(userId, token);
    }

    /**
     * The whole LOGIN packet, under the sid just taken with getNewSid(CMDEnum.LOGIN).
     */
    public static byte[] makeLoginCommand(String userId, String token) {
        return makePacket(false, getCurrentSid(JRDCommand.CMDEnum.LOGIN.mModuleId, JRDCommand.CMDEnum.LOGIN.mKey),
                makeLoginCommandValue(userId, token));
    }

    /**
     * 绑定指令的数据: user id, then the phone's Bluetooth name
     */
    public static byte[] makeBindCommandValue(String userId, String btName) {
        return makeStringsValue(userId, btName);
    }

    /**
     * 解绑指令的数据: same layout as bind
     */
    public static byte[] makeUnBindCommandBytes(String userId, String btName) {
        return makeStringsValue(userId, btName);
    }

    public static void dumpPacket(byte[] pkt) {
        if (pkt == null || pkt.length < HEADER_LEN) {
            return;
        }
        final int sid = getSidByPktInfo(pkt);
        LogUtil.v(TAG, String.format(Locale.US, "magic = 0x%x ack = %b len = %d sid = 0x%x module = 0x%x key = 0x%x",
                getMagic(pkt), getAck(pkt), getLen(pkt), sid, (sid >> 8) & 0xff, sid & 0xff));
        LogUtil.dumpHex(TAG, Arrays.copyOfRange(pkt, HEADER_LEN, pkt.length));
    }

    public static String getTimeString() {
        return getTimeString(System.currentTimeMillis());
    }

    public static String getTimeString(long time) {
        synchronized (TIME_FORMAT) {
            return TIME_FORMAT.format(new Date(time));
        }
    }

    /**
     * 收到手表的完整数据包后进行分发
     * A packet that is not itself an ack is acked first through onCommonAckCallback. The command
     * is looked up by module/key among the registered CommandKeyEnum and its callback runs on the
     * cached thread pool, so it waits for no earlier one. An unknown command goes to
     * onCommonCmdCallback with its key.
     * @param requestId passed to the callback as the sequence; 0 passes the packet's sequence count
     */
    public static void dispatchBleCommandCallback(BleCommandCallback callback, long requestId, byte[] pkt) {
        if (callback == null || pkt == null || pkt.length < HEADER_LEN || getMagic(pkt) != MAGIC) {
            LogUtil.w(TAG, "dispatchBleCommandCallback drop packet");
            return;
        }
        final int sid = getSidByPktInfo(pkt);
        final int moduleId = (sid >> 8) & 0xff;
        final int key = sid & 0xff;
        final long sequence = (requestId != 0) ? requestId : getSeqCountBySid(sid);
        final byte[] value = Arrays.copyOfRange(pkt, HEADER_LEN, Math.max(HEADER_LEN, Math.min(getLen(pkt), pkt.length)));

        if (!getAck(pkt)) {
            callback.onCommonAckCallback(sequence, moduleId, key, value);
        }

        CommandKeyEnum commandKeyEnum = null;
        List<CommandKeyEnum> list = CommandKeyEnum.values();
        if (list != null) {
            synchronized (CommandKeyEnum.class) {
                for (CommandKeyEnum cke : list) {
                    if (cke.mModuleId == moduleId && cke.mKey == key) {
                        commandKeyEnum = cke;
                        break;
                    }
                }
            }
        }
        LogUtil.d(TAG, String.format(Locale.US, "dispatch sid = 0x%x ", sid) + commandKeyEnum);
        if (commandKeyEnum == null) {
            callback.onCommonCmdCallback(sequence, key);
            return;
        }
        ThreadPool.getCachedThreadPool().execute(
                new CommandCallbackRunnable(commandKeyEnum, callback, sequence, value));
    }

    static void runCommandCallback(CommandKeyEnum commandKeyEnum, BleCommandCallback callback, long sequence, byte[] data) {
        try {
            commandKeyEnum.callback(callback, sequence, data);
        } catch (Exception e) {
            LogUtil.e(TAG, "dispatch " + commandKeyEnum.name(), e);
        }
    }
}
