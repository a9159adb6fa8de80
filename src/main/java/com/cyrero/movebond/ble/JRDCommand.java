/*
 * Maps BLE command identities (module id and key, plus optional sender, receiver and controller
 * tag) to enum constants, and sends received payloads to the callbacks registered on those
 * constants. Incoming data reaches a constant in one of two ways: through onReceive, which parses
 * a space-separated text frame, or through a direct call to run, as JRDCommandManager makes. run
 * copies the constant's callback list and invokes each callback in order. Each constant keeps its
 * own callback list, guarded by that constant's monitor, so registration may happen on any thread.
 * Each constant also derives send attributes (login requirement, high-speed need, priority), which
 * JRDCommandManager copies into CommandKeyEnum.
 */
package com.cyrero.movebond.ble;

import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 关于蓝牙指令的配置，以及对所有发送指令的封装，也提供对蓝牙接收指令的回调
 */
public class JRDCommand {
	private static final String TAG = "JRDApp/JRDCommand";
	private static final boolean VERBOSE = true;

	/**
	 * Payload encodings: onReceive passes field 4 as raw bytes when receiveValueType is
	 * DATA_STRING; any other value, including DATA_DEFAULT, makes it hex-decode that field.
	 */
	private static final int DATA_DEFAULT = 0x0;
	private static final int DATA_STRING  = 0x1;
	private static final int DATA_BYTE    = 0x2;

    /**
     * Comparing mControllerTag with this null value is a null check, so constants built without a
     * tag accept frames from every controller.
     */
    private static final String ControllerNullTag = null;

	/**
	 * interface definition for a callback to be invoked when BLE command receive .
	 * 
	 */
	public interface IReceiveCallback {
		/**
		 * Called with the request id, error code and payload of a received command; CMDEnum.run
		 * does not read the boolean result.
		 */
		boolean run(long requestId, int errorCode, byte[] pkg);
	}

	/***
	 * 收到蓝牙指令数据后进行分发
	 * @param buf = "01 02 xxxxx ",数据前一段是发送方和接收方标识
	 */
	public static void onReceive(String controllerTag, byte[] buf) {
		try {
			if (VERBOSE) LogUtil.v(TAG, "onReceive ..."); 
			LogUtil.dumpHex(TAG, buf);

			// The bytes are decoded with the platform default charset and split on single spaces,
			// so consecutive spaces produce empty fields. Field 0 is the receiver, field 1 the
			// sender and field 4 the payload; fields 2 and 3 are not read. For example "01 02 x y
			// 0A0B" matches a constant whose mReceiver is "01" and mSender is "02", and with the
			// default receive type it passes hexStr2Bytes("0A0B").
			String buffer = new String(buf);
			String[] subbuf = buffer.split(" ");


			CMDEnum[] enums = CMDEnum.values();
			// Every matching constant runs, not just the first. A frame with fewer than two fields
			// throws ArrayIndexOutOfBoundsException at once, as does a match on a frame with fewer
			// than five; the catch below logs it and no further constants are checked.
			for (CMDEnum command : enums) {
				// A tagged constant only handles frames from its own controller; a null
				// controllerTag skips every tagged constant, since equals(null) is false.
				if (command.mControllerTag != ControllerNullTag && !command.mControllerTag.equals(controllerTag)){
					continue;
				}
				if (subbuf[1].equals(command.mSender) && subbuf[0].equals(command.mReceiver)) {
					LogUtil.i(TAG, "JRDCommand CMDEnum controllerTag=" + controllerTag + "  , Command Receive:" + command.name());
					command.run(0, 0, (command.receiveValueType == DATA_STRING ? subbuf[4].getBytes() : StringUtil.hexStr2Bytes(subbuf[4])));
				}
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "", e);
		}
    }

	//
	// CMDEnum
	//
	//		ModuleId, Key, NeedLogin
	//
	//
	public enum CMDEnum {

		//速度
		SPEED_CONTROL_REQ(0x03, 0x01,false),
		SPEED_CONTROL_RSP(0x03, 0x02,false),
		//连接
		APK_MCU_CONNECTED(0x40, 0x01,false),	
		APK_MCU_VERSION(0x40, 0x02,false),
		
		PROTO_CHECK(0x41,0x01,false),
		MEMORY_DUMP_START(0x41,0x10,false),
		MEMORY_DUMP_DATA(0x41,0x11,false),
		MEMORY_DUMP_END(0x41,0x12,false),
		BAND_FS_START(0x41,0x20,false),
		FS_REQUEST_DATA(0x41,0x21,false),
		BAND_FS_FS_END(0x41,0x22,false),
		WATCH_APP_ENTRY_TIMES(0x41,0x02,false),
		WATCH_CRASH_TIMES(0x41,0x03,false),

		DEBUG_TRANSMIT_DATA(0x4E, 0x01,false),
		SENSOR_DEBUG_SWITCH(0x4E, 0x02,false),
		SENSOR_DEBUG_MPU_FREQ(0x4E, 0x03,false),
		SENSOR_DEBUG_SEND_INT_DATA(0x4E, 0x04,false),
		SENSOR_DEBUG_SEND_DATA_TEST_SPEED(0x4E, 0x05,false),

        /***OTA APK***/
		OTA_START(0x21, 0x01,false),
        OTA_CHECK_STATE(0x21, 0x02,false),          //OTA check
		OTA_SEND_PACKET(0x21, 0x03,false),          //OTA packet
		OTA_END(0x21, 0x04,false),  			    //OTA end
        OTA_COMPLETE(0x21, 0x05,false),
        OTA_FORMAT_FLAG(0x21, 0x06,false),

        //开启相机预览
        OPEN_CAMERA(0x4A, 0x01),
        TAKE_PICTURE_CAMERA(0x4A, 0x02),
        EXIT_CAMERA(0x4A, 0x03),

		SEND_CAMERA_INFO_OPEN_DONE(0x4A,0x64),
		SEND_CAMERA_INFO_STOP_DONE(0x4A,0x65),
		SEND_CAMERA_TAKE_SUCCESS(0x4A,0x66),
		SEND_CAMERA_TAKE_FAIL(0x4A,0x67),
		SEND_CAMERA_OPEN_FAIL(0x4A, 0x68),

        //通知手表可以做一些提醒
		SEND_POSTED_NOTIFICATIONS(0x51, 0x80),
		SEND_STATUS_NOTIFICATIONS(0x51, 0x83),
		SEND_REMOVED_NOTIFICATIONS(0x51, 0x81),
		
        //回传电话状态
		SEND_CALL_STATE_RINGING(0x50, 0x67),
		SEND_CALL_STATE_ACCEPTED(0x50, 0x64),
		SEND_CALL_STATE_REJECTED(0x50, 0x65),
		SEND_CALL_UNPROCESSED(0x50, 0x66),
		/**
		 * Has the same module 0x50 and key 0x65 as SEND_CALL_STATE_REJECTED; both are still added
		 * to CommandKeyEnum separately, each under its own name.
		 */
		SEND_CALL_RESPONSE_REJECTED(0x50, 0x65),
		
        

        //Music
        //打开播放器
        OPEN_MEDIA_PLAYER(0x4B, 0x01),

        //播放状态
        PLAY_MEDIA_PLAYER(0x4B, 0x02),

        //停止播放
        STOP_MEDIA_PLAYER(0x4B, 0x03),

        //Play next music
        NEXT_MEDIA_PLAYER(0x4B, 0x05),

        //Play previous music
        PREVIOUS_MEDIA_PLAYER(0x4B, 0x06),

        //Play state
        SEND_MEDIA_PLAYER_PLAY_STATE(0x4B, 0x65),

        //Play error
        SEND_MEDIA_PLAYER_ERROR(0x4B, 0x67),

        /*******MainBoard Command********/
        //Alarm
        SET_ALARM(0x46, 0x03),
        SYNC_ALARM(0x46, 0x07),
        STOP_ALARM(0x46, 0x08),
        START_ALARM(0x46, 0x09),
        STOP_CURRENT_ALARM(0x46, 0x10),

        //同步数据
       SET_SYNC(0x4D, 0x03),
       SYNC_SPORT_DATA(0x4D, 0x02),
       SYNC_DATA_TEST(0x4D, 0x01),

       //APK SYNC RESPONSE

        SYNC_BEGIN_DATA(0x4D, 0x20),
        SYNC_SEND_DATA(0x4D, 0x21),
        SYNC_END_DATA(0x4D, 0x22),
        SYNC_DATA_ERROR_INFO(0x4D, 0x23),
        SYNC_ALL_HISTORTY_DATA(0x4D, 0x24),


        SYNC_NEW_BEGIN_DATA(0x4D, 0x26),
        SYNC_NEW_SEND_DATA(0x4D, 0x27),

        /*******MCU********/
        //绑定
        BIND(0x56, 0x01,false),
        LOGIN(0x56, 0x02,false),

        //解绑
        UNBIND(0x56, 0x04,false),
        DISCONNECT(0x56, 0x05,false),

        //读token 写token
        READTOKEN(0x56,0x08,false),
        WRITETOKEN(0x56,0x07,false),
        BIND_CHECK_PROTOCOL_VERSION(0x56, 0x09,false),




		/*******Find me********/
		SEND_FINE_ME_START(0x52, 0x01),
		SEND_FINE_ME_RESULT(0x52, 0x02),
		SEND_FINE_ME_CANCEL(0x52, 0x03),
		
		SEND_FINE_MY_WATCH_START(0x52, 0x06),
		SEND_FINE_MY_WATCH_RESULT(0x52, 0x07),
		SEND_FINE_MY_WATCH_CANCEL(0x52, 0x08),

        /**
         * Key 0x00 fails the mKey > 0 test in JRDCommandManager.initCommandKeyEnum, so this
         * constant is not added to CommandKeyEnum.
         */
        SEND_GESTURE_SWITCH_NONE(0x4C,0x00),
        SEND_GESTURE_SWITCH_CAMERA(0x4C,0x01),
        SEND_GESTURE_SWITCH_MUSIC(0x4C,0x02),

        /**********MINI SW TestTool Command************/
        MINI_SW_ECHO(0x42,0x01,false),
        MINI_SW_ROM(0x42,0x02,false),
        MINI_SW_TEST_ON_BAND_MANUAL(0x42,0x03,false),
        MINI_SW_TEST_ON_BAND_AUTO(0x42,0x04,false),
        MINI_SW_TEST_ON_PHONE(0x42,0x05,false),
        MINI_SW_WRITE_FLAG(0x42,0x06,false),
        MINI_SW_SN(0x42,0x07,false),
        MINI_SW_READ_FLAG(0x42,0x08,false),
        MINI_SW_WRITE_FAILURE_CODE(0x42,0x09,false),
        MINI_SW_A_SENSOR_DATA(0x42,0x0A,false),
        MINI_SW_G_SENSOR_DATA(0x42,0x0B,false),
        MINI_SW_TP0_RAW_DATA(0x42,0x0C,false),



        /***CommandMinAlcatelServiceManager *****/
        SYNC_SETTINGS_ALARM_REMINDER(0x57, 0x80),      //Function:alarm
        SYNC_SETTINGS_ANTI_LOSS_REMINDER(0x57,0x81),   //Function:Anti-lost
        SYNC_SETTINGS_DAILY_GOAL_REMINDER(0x57, 0x8C),

        SET_TIME(0x57, 0x04),
        SET_NEW_TIME(0x57, 0x14),
        SET_PROFILE(0x57, 0x05),

		
		SET_TARGET(0x57, 0x0A),
		
		SET_DEBUG(0x57, 0x9B),

        GET_BATTERY_LEVEL(0x57, 0x08,false),
        GET_MAINCODE_VERSION(0x57, 0x72,false),

        SYNC_SETTINGS_FACTORY_RESET(0x57, 0x0B),

        SET_RENAME_DUPULICATE(0x72, 0x01),
        SET_RENAME(0x57, 0x01),

        SEND_ACHIEVEMENT_TYPE(0x67, 0x01),
        /***Default***/
        DEFAULT, ;


        public byte[] defaultValue;
        /**
         * Instance field initializers run after Enum's constructor has set the name, so each
         * constant gets its own tag, such as "JRDApp/CMDEnum/OTA_START".
         */
        private final String TAG = "JRDApp/CMDEnum/" + this.name();
        

        public final String mControllerTag;  //后续指令只能同样的蓝牙发送，无tag时即发送所有
		public final String mSender;
		public final String mReceiver;
		public final int mKey;
		public final  int mModuleId;
		/**
		 * Stays true unless a constructor receives an explicit flag or a non-null CommandKeyEnum;
		 * this is why DEFAULT reports true.
		 */
		private boolean mNeedLogin = true;   //发送前是否需要登录

		/**
		 * Null until the first registration. It is only touched under this constant's monitor, and
		 * run dispatches from a copy of it.
		 */
		public List<IReceiveCallback> mCallbackList = null;        //支持两种注册回调：全覆盖以及追加

        public int data_type = DATA_DEFAULT;
		public int sendValueType = DATA_DEFAULT;
		public int receiveValueType = DATA_DEFAULT;
        // OTA及大数据传输请求需要高速模式
        public boolean isNeedHighSpeed(){
            // Only these four constants return true; JRDCommandManager.initCommandKeyEnum copies
            // the value into CommandKeyEnum.
            switch (this){
                case OTA_START:
                case MEMORY_DUMP_START:
                case OTA_CHECK_STATE:
                case BAND_FS_START:
                    return true;
                default:
                    return false;
            }
        }

        public int getPriority() {

            // Derived from the module id alone, so all commands in one module share a value. For
            // example SET_TIME (0x57) gets 0x0b, while OTA_START (0x21) falls to the default 0x00,
            // as do modules 0x42, 0x4C and 0x4E.
            switch (mModuleId) {
                case 0x03: // 速度
                    return 0x0b;
                case 0x46: // 闹钟
                case 0x48:
                    return 0x03;
                case 0x4d: // 同步
                    return 0x02;
                case 0x41: // 固件
                    return 0x01;
                case 0x40: // 蓝牙连接
                    return 0x0c;
                case 0x4a: // 相机/音乐/电话
                case 0x4b:
                case 0x50:
                    return 0x0a;
                case 0x51: // 知会（通知）Find My Phone
                case 0x52:
                    return 0x09;
                case 0x57: // 设置
                    return 0x0b;
                case 0x56: // 绑定登录
                    return 0x0c;
                default:
                    return 0x00; // else
            }
        }

		/**
		 * Used only by DEFAULT; module id and key are 0, so initCommandKeyEnum skips it.
		 */
		private CMDEnum() {
			mSender = null;
			mReceiver = null;
			mKey = 0;
			mModuleId = 0;
			mControllerTag = null;
            mCallbackList = null;
		}

        /**
         * Primary constructor for explicit identities; the int-based constructors below delegate
         * here with a null tag, sender and receiver.
         */
        private CMDEnum(final String type, final String sender, final String receiver, final int moduleId,
                        final int key, boolean isNeedLogin) {
            mControllerTag = type;
            mSender = sender;
            mReceiver = receiver;
            mKey = key;
            mModuleId = moduleId;
            mNeedLogin = isNeedLogin;
		}

		private CMDEnum(final String mCtrlTag, final String sender, final String receiver,
						CommandKeyEnum ableKey) {
			mControllerTag = mCtrlTag;
			mSender = sender;
			mReceiver = receiver;
			// A null key leaves the module id and key at 0, which keeps the constant out of
			// CommandKeyEnum, and leaves mNeedLogin at true.
			if (ableKey != null) {
				mKey  = ableKey.mKey;
				mModuleId = ableKey.mModuleId;
				mNeedLogin = ableKey.isNeedLogin();
			} else {
				mKey = 0;
				mModuleId = 0;
			}
		}

        private CMDEnum(final String type, final String sender, final String receiver, final int moduleId,
                        final int key) {
            this(type, sender, receiver, moduleId, key, true);
        }

        private CMDEnum(final String type, final String sender, final String receiver) {
            this(type, sender, receiver, null);

        }

        private CMDEnum(final String sender, final String receiver) {
            this(ControllerNullTag, sender, receiver, null);
        }

        private CMDEnum(final CommandKeyEnum ableKey) {

            this(ControllerNullTag, null, null, ableKey);
        }

        private CMDEnum(final int moduleId, final int key, boolean isNeedLogin) {
            this(null, null, null, moduleId, key, isNeedLogin);
        }

        private CMDEnum(final int moduleId, final int key) {
            this(null, null, null, moduleId, key, true);
        }

        public boolean isNeedLogin() {
            return mNeedLogin;
        }

        public void setReceiveValueType(int vType){
        	this.receiveValueType = vType;
        }
		/**
		 * Drops every callback and resets the list to null, so isRegisteredCallback returns false
		 * and run dispatches nothing.
		 */
		public synchronized void unregisterCallback() {
			if(mCallbackList != null) {
				mCallbackList.clear();
				mCallbackList = null;
			}
			if(VERBOSE) LogUtil.d(TAG, "unregisterCallback all");
		}

        public synchronized boolean isRegisteredCallback(final IReceiveCallback callback) {
            return mCallbackList != null && mCallbackList.contains(callback);
        }

        public synchronized void unregisterCallback(final IReceiveCallback callback) {
			// List.remove takes out only the first equal entry, so a callback appended twice
			// through registerCallbackList stays registered once; an emptied list remains
			// non-null.
			if(mCallbackList != null && mCallbackList.contains(callback)) {
				mCallbackList.remove(callback);
			}
			if(VERBOSE) LogUtil.d(TAG, "unregisterCallback:"+callback);
		}

		/**
		 * Replace mode: earlier callbacks are cleared, leaving exactly this one.
		 */
		public synchronized void registerCallback(final IReceiveCallback callback) {
			if(mCallbackList == null)
				mCallbackList = new ArrayList<>();
			
			mCallbackList.clear();
			mCallbackList.add(callback);
			if(VERBOSE) LogUtil.d(TAG, "registerCallback:"+callback +"," +mCallbackList.size());
		}

		/**
		 * Append mode: the same callback may be added more than once, and it then runs once per
		 * entry.
		 */
		public synchronized void registerCallbackList(final IReceiveCallback callback) {
			if(mCallbackList == null)
				mCallbackList = new ArrayList<>();
			mCallbackList.add(callback);
			if(VERBOSE) LogUtil.d(TAG, "registerCallbackList:"+callback +"," +mCallbackList.size());
		}

		/**
		 * errorCode carries whatever the caller passes: onReceive passes 0, while
		 * JRDCommandManager's service callback puts the received key in this slot.
		 */
		public void run(long requestId, int errorCode,  byte[] pkg) {
            if (VERBOSE) LogUtil.dumpHex(TAG, pkg);

			List<IReceiveCallback> callbacks;
			synchronized (this) {
				// Copying under the lock lets callbacks register or unregister during dispatch
				// without a ConcurrentModificationException; such a change takes effect from the
				// next run.
				callbacks = mCallbackList == null ? null : new ArrayList<>(mCallbackList);
			}
			if (callbacks != null && callbacks.size() > 0) {
				if(VERBOSE) LogUtil.d(TAG, "mCallbackList:"+callbacks.size());
				
				// Callbacks run on the caller's thread in registration order; an exception from
				// one skips the rest and propagates to the caller.
				for (IReceiveCallback callback : callbacks) {
					callback.run(requestId, errorCode, pkg);
                }
            } else {
				if(VERBOSE) LogUtil.d(TAG, "mCallbackList:"+mCallbackList);
			}
		}
	}

}
