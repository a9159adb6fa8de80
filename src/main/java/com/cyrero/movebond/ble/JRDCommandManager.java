/*
 * Routes commands to the BLE send path. It calls BleCmdManager directly when this process has been
 * marked as the BLE process, and otherwise goes over a binder to CoreService. Construction adds
 * the CMDEnum constants to CommandKeyEnum, starts a handler thread and binds CoreService. Once
 * onServiceConnected has run, ServiceCallback receives incoming commands and send results. Over
 * the binder a command is identified by its CMDEnum ordinal, and send listeners wait in a
 * SparseArray, keyed by the id the service returns, until onSendCallback takes them. close undoes
 * the binding and clears the singleton.
 */
package com.cyrero.movebond.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.data.exception.BleSendFailException;
import com.cyrero.movebond.util.LogUtil;

import rx.Observable;
import rx.Subscriber;

/***
 * 关于指令的调用管理，对Alcatel新旧管理进行一个迁移整合
 */
public class JRDCommandManager implements ServiceConnection {

    /***
     * 通过CoreService建立连接进行数据的发送和接收
     */
	private static final String TAG = "JRDApp/Manager";
	private final boolean VERBOSE = false;

	private ServiceCallback mServiceCallback = new ServiceCallback();
	private SparseArray<BlueToothCommonListener> mCommonListenerArray;
	private Context mContext;
	/**
	 * Zero until setBleSendLocal records this process's pid; sendCommand compares against it to
	 * choose the direct path.
	 */
	private int mBlePid;
	
	private IService mService;
	private final HandlerThread mHandlerThread;
	private final Handler mHandler;
	private static JRDCommandManager sInsance;

	public interface BlueToothCommonListener {
		public static final int SUCCESS = 0;
		public static final int ERROR_WRITE_FAILURE = 1;
		public static final int ERROR_TIMEOUT = 2;
		public static final int ERROR_LENGTH = 3;
		public static final int ERROR_NOT_LOGIN = 4;
		public static final int ERROR_DISCONNECT = 5;

		void onSuccess(long sid, byte[] pkg);   //提供原始的sid
		void onFailure(long sid, int error);
	}


	protected void setBleSendLocal(){
		mBlePid = android.os.Process.myPid();
	}

	public JRDCommandManager(final Context context) {
        initCommandKeyEnum();
		mContext = context;
		mHandlerThread = new HandlerThread("JRDCommandManager");
		mHandlerThread.start();
		mHandler = new CmdHandler(mHandlerThread.getLooper());
		bind();
	}

	private void bind() {
        final Intent intent = new Intent(mContext, CoreService.class);
        mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
     
	}
	
	/**
	 * Lazily builds the shared instance on the application context. After close sets it to null,
	 * the next call constructs a fresh instance with a new thread and binding.
	 */
	public static synchronized JRDCommandManager getInstance() {
		if (sInsance == null) {
            sInsance = new JRDCommandManager(AndroidApplication.getInstance());
		}
		return sInsance;
	}

	/**
	 * The service callback is unregistered before unbinding so the service stops calling into this
	 * object; then the looper quits and the singleton is cleared. After close mContext is null, so
	 * a second close skips unbinding.
	 */
	public synchronized void close() {
		try {
			if (mService != null) {
				try {
					mService.unregisterCmdCallback(mServiceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (mContext != null) {
				mContext.unbindService(this);
			}
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
		
		mHandler.getLooper().quit();
		mHandlerThread.quit();
        mContext = null;
        sInsance = null;
	} 

    private void initCommandKeyEnum() {

        for (CMDEnum cmd : CMDEnum.values()) {
            // Only constants whose module id and key are both above zero are added, under their
            // enum names, which is the name the send methods pass to CommandKeyEnum.valueOf.
            if (cmd.mModuleId > 0 && cmd.mKey > 0) {
                CommandKeyEnum.addList(new CommandKeyEnum(cmd.name(),cmd.mModuleId, cmd.mKey, cmd.isNeedLogin(),cmd.isNeedHighSpeed(),cmd.getPriority()));
            }
        }
    }

	class ServiceCallback extends IServiceCallback.Stub {

		public ServiceCallback() {
		}

		@Override
        public void onReceive(int module, int key, byte[] data) throws RemoteException {
	        for (CMDEnum cmd : CMDEnum.values()) {
	            // The service sends the CMDEnum ordinal as module, just as sendCommand below does,
	            // so both processes need the same constant order. key is passed in run's errorCode
	            // slot.
	            if (cmd.ordinal() == module) {
                    cmd.run(0,key,data);
	            }
	        }
		}

		@Override
		public void onSendCallback(int id, int sid, int errorCode) throws RemoteException {
			LogUtil.v(TAG, "onSendCallback "+ id + " " + sid + " " + errorCode);
			
			// Listeners are one-shot: the entry is removed when its single callback is taken, and
			// also when none was found.
			BlueToothCommonListener listener = null;
			synchronized (JRDCommandManager.this) {
				if (mCommonListenerArray != null && id >= 0) {
					listener = mCommonListenerArray.get(id);
					mCommonListenerArray.remove(id);
				}
			}
			if (id >= 0) {
				LogUtil.v(TAG, "onSendCallback "+ listener);
				
				if (listener != null) {
					if (errorCode == BlueToothCommonListener.SUCCESS) {
						// Results that come over the binder carry no payload, so onSuccess gets
						// null here.
						listener.onSuccess(sid, null);
					} else {
						listener.onFailure(sid, errorCode);
					}
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	};

	class CmdHandler extends Handler {

		public CmdHandler(Looper looper) {
			super(looper);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		LogUtil.v(TAG, "onServiceConnected " + name);
		mService = IService.Stub.asInterface(service);

		try {
			// Until onServiceConnected runs, mService is null and binder sends fail at once;
			// without this registration no incoming commands or send results reach
			// ServiceCallback.
			mService.registerCmdCallback(mServiceCallback);
		} catch (RemoteException e) {
			LogUtil.w(TAG, "", e);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LogUtil.v(TAG, "onServiceDisconnected " + name);
		try {
			// The binder may already be dead here; the resulting exception is logged and the
			// reference is cleared anyway.
			mService.unregisterCmdCallback(mServiceCallback);
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }
		mService = null;
	}

	public long sendCommand(CMDEnum cmd, byte[] data) {

		return sendCommand(cmd, data, null);
	}

	public int sendCommand(CMDEnum cmd, byte[] data, BlueToothCommonListener cb) {
		// The direct path returns the value from sendCommandToTarget; the binder path always
		// returns 0 and reports the outcome only through cb.
		if (mBlePid == android.os.Process.myPid()){
			return sendCommandToTarget(cmd,data,cb);
		}else {
			int id = -1;
			try {
				if (mService != null)
					id = mService.sendCommand(cmd.ordinal(), data);
				LogUtil.v(TAG, "mService sendCommand send " + id);
			} catch (RemoteException e) {
				LogUtil.w(TAG, "", e);
			} catch (Exception e) {
				LogUtil.w(TAG, "", e);
			}

			if (cb != null) {
				if (id >= 0) {
					synchronized (this) {
						if (mCommonListenerArray == null) {
							mCommonListenerArray = new SparseArray<BlueToothCommonListener>();
						}
						// Kept under the id the service issued until onSendCallback looks it up
						// and removes it.
						mCommonListenerArray.put(id, cb);
					}
				} else {
					// Reported at once with sid -1 and error 1, which equals ERROR_WRITE_FAILURE.
					cb.onFailure(id, 1);
				}
			}
		}
		return 0;
	}

	public int sendCommandToTarget(CMDEnum cmd, byte[] data, final BlueToothCommonListener cb){
		int id = 0;
		BleCmdManager.BlueToothCommonListener listener = null;
		if (cb!=null) {
			// The returned id is the listener's hash code, or 0 when there is no listener; the BLE
			// layer does not issue it.
			id = cb.hashCode();
			listener = new com.cyrero.movebond.ble.BleCmdManager.BlueToothCommonListener(){
				@Override
				public void onSuccess(long id, byte[] pkg) {
					cb.onSuccess(id,pkg);
				}

				@Override
				public void onFailure(long id, int error) {
					cb.onFailure(id,error);
				}
			};
		}
		BleCmdManager.getBleCmdManager().sendCommand(CommandKeyEnum.valueOf(cmd.name()), data, listener);

		return id;
	}

	public Observable<BaseBleEntity> sendCommandToBle(final CMDEnum cmd, final byte[] data , final BaseBleEntity entity){
		// Nothing is sent until subscription, and each subscription sends again. Every
		// subscription reuses the same entity object, filling in the sid and error code, plus the
		// payload on success.
		return Observable.create(new Observable.OnSubscribe<BaseBleEntity>() {
			@Override
			public void call(final Subscriber<? super BaseBleEntity> subscriber) {
				try {
					final BleCmdManager.BlueToothCommonListener listener = ((subscriber != null) ? new BleCmdManager.BlueToothCommonListener(){
						@Override
						public void onSuccess(long sid, byte[] pkg) {
							entity.setSid((int)sid);
							entity.setErrorCode(0);
							entity.setPkg(pkg);
							subscriber.onNext(entity);
							subscriber.onCompleted();

						}

						@Override
						public void onFailure(long sid, int error) {
							entity.setSid((int)sid);
							entity.setErrorCode(error);
							BleSendFailException exception = new BleSendFailException(error,(int)sid,"Ble send Failed! sid = "+sid+",errorCode :"+error);
							subscriber.onError(exception);
							subscriber.onCompleted();

						}
					} : null);
					BleCmdManager.getBleCmdManager().sendCommand(CommandKeyEnum.valueOf(cmd.name()), data, listener);
				}catch (Exception e){
					e.printStackTrace();
					// Exceptions thrown while issuing the send reach the subscriber as onError
					// instead of escaping the subscribe call.
					subscriber.onError(e);
				}
			}
		});
	}
}
