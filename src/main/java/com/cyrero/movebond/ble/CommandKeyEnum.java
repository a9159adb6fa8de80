/*
 * Wraps one command key (a name, a module id, a key within that module, and flags for login, high
 * speed and priority) as an object that valueOf builds from JRDCommand.CMDEnum. Incoming data for
 * a command goes to callback. Callback decodes the speed, connect, bind, login, token and
 * protocol-version payloads itself and passes the results to the given BleCommandCallback. Every
 * other command is routed by module id to a model singleton's dispatchCommand. A synchronized
 * static list collects the instances registered with addList.
 */
package com.cyrero.movebond.ble;

import com.cyrero.movebond.ble.model.AchievementBleModel;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BindBleModel;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum-like wrapper for a {@link JRDCommand.CMDEnum} command key.
 *
 */
public class CommandKeyEnum {

    /**
     * The name of the command constant.
     */
    private String mName;
    private boolean mNeedLogin = true;
    private boolean mSpeed = false;
    private final int mPriority;

    public final int mModuleId;
    public final int mKey;

    /**
     * Fallback that callback reports when no usable protocol version arrives.
     */
    public final static int VERSION = 0;

    public CommandKeyEnum(String name, int moduleId, int key, boolean isNeedLogin, boolean isNeedSpeedUp, int priority) {
        mModuleId = moduleId;
        mKey = key;
        mNeedLogin = isNeedLogin;
        mName = name;
        mSpeed = isNeedSpeedUp;
        mPriority = priority;
    }

    /**
     * Returns the command name, like {@link Enum#name()}.
     */
    public String name() {
        return mName;
    }

    public boolean isNeedLogin() {
        return mNeedLogin;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Shared registry, created lazily by the first addList call, so it stays null until something
     * is added.
     */
    public static List<CommandKeyEnum> commandKeyEnumList;

    public synchronized static void addList(CommandKeyEnum commandKeyEnum) {
        if (commandKeyEnumList == null) commandKeyEnumList = new ArrayList<>();
        commandKeyEnumList.add(commandKeyEnum);
    }

    /**
     * Returns the live registry itself rather than a copy, or null if nothing was ever added.
     */
    public synchronized static List<CommandKeyEnum> values() {
        return commandKeyEnumList;
    }

    /**
     * List removal uses Object equality, which this class does not override, so only the very
     * instance that was added is removed; a fresh instance from valueOf with the same name does
     * not match.
     */
    public synchronized static void remove(CommandKeyEnum o) {
        if (commandKeyEnumList != null) commandKeyEnumList.remove(o);
    }

    public synchronized static void removeAll() {
        if (commandKeyEnumList != null) commandKeyEnumList.clear();
    }

    /**
     * Looks up the CMDEnum constant by this key's name, then decodes the payload per command. A
     * speed reply succeeds only for exactly one byte equal to 1, and a bind reply succeeds when
     * there is at least one byte and the first is 0; a null payload yields false in both cases.
     */
    public void callback(BleCommand.BleCommandCallback callback, long sequence, byte[] data) {
        JRDCommand.CMDEnum cmdEnum = JRDCommand.CMDEnum.valueOf(name());
        if (cmdEnum == null) {
            callback.onCommonCmdCallback(sequence, 0);
            return;
        }

        LogUtil.i("ble", "-------------------------------->>>>>callback cmdEnum=" + cmdEnum + " name()=" + name());
        switch (cmdEnum) {
            case SPEED_CONTROL_REQ:
                break;
            case SPEED_CONTROL_RSP:
                boolean success = data == null ? false : (data.length == 1 && data[0] == 1);
                callback.onSetSpeedRsp(success);
                break;
            case APK_MCU_CONNECTED:
                callback.onConnected();
                break;
            case BIND:
                callback.onBindBindCallback(sequence, data == null ? false : (data.length >= 1 && data[0] == 0));
                break;
            case LOGIN:
                // Login succeeds only for a single zero byte, and code carries that single byte or
                // -1: {0} gives true and 0, {5} gives false and 5, {0, 1} gives false and -1.
                boolean result = data == null ? false : (data.length == 1 && data[0] == 0);
                byte code = data == null ? -1 : (data.length == 1) ? data[0] : -1;
                LogUtil.i("ble" , "-------------------------------->>>>>Login Success code="+code);
                callback.onBindLoginCallback(sequence, result, code);
                break;
            case READTOKEN:
                callback.onGetTokenCallback(data);
                break;
            case BIND_CHECK_PROTOCOL_VERSION:
                // Four or more bytes are read through MathUtil.getInt from offset 0; a null or
                // shorter payload falls back to VERSION.
                int version = data == null ? VERSION : (data.length >= 4) ? MathUtil.getInt(data, 0) : VERSION;
                callback.onCheckProtocolVersionCallback(version);
                break;
            default:
                dispatchToModels(mModuleId, mKey, sequence, data);
                break;
        }
    }

    public boolean isNeedHighSpeed() {
        return mSpeed;
    }

    /**
     * Builds a new instance on every call, copying name, module, key, login, speed and priority
     * from the matching CMDEnum constant. An unknown name makes CMDEnum.valueOf throw
     * IllegalArgumentException, which becomes null here.
     */
    public static CommandKeyEnum valueOf(String name) {
        JRDCommand.CMDEnum cmdEnum;
        try {
            cmdEnum = JRDCommand.CMDEnum.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (cmdEnum == null) return null;

        CommandKeyEnum commandKeyEnum = new CommandKeyEnum(cmdEnum.name(), cmdEnum.mModuleId, cmdEnum.mKey, cmdEnum.isNeedLogin(),
                cmdEnum.isNeedHighSpeed(), cmdEnum.getPriority());

        return commandKeyEnum;
    }

    /**
     * Routes the payload to the model singleton listed for the module id, passing key, sequence
     * and data unchanged; a module id not listed here is dropped without any callback.
     */
    private void dispatchToModels(int moduleId, int key, long sequence, byte[] data) {
        switch (moduleId) {
            case 87:
                SettingsBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 86:
                BindBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 80:
                CallBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 75:
                MusicBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 70:
                AlarmBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 77:
                SportBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 103:
                AchievementBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 33:
                OtaBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 82:
                FindMeBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 66:
                FactoryTestBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 74:
                CameraBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            case 81:
                NotificationBleModel.getInstance().dispatchCommand(key, sequence, data);
                break;
            default:
                break;
        }
    }
}
