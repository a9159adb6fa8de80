/*
 * Receives posted and removed status-bar notifications and classifies each by package through
 * NotificationsManagerClient. Accepted posts and removals are rebroadcast inside this app's own
 * package, carrying a Bundle with the type, post time, ticker, title and text. Call-type and
 * SMS-type posts are held in fields rather than sent at once; mHandler releases them only after a
 * content observer on the call log or SMS provider reports a new missed entry and then waits 1.5
 * s. removeHandler marks each type for 800 ms after a post, and it delays each removal by 800 ms,
 * so a removal followed quickly by a re-post of the same type is never broadcast. A static
 * per-type history of recently sent texts suppresses repeated posts.
 */
package com.cyrero.movebond.bleTask.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsListener extends NotificationListenerService {

    private static final String TAG = "NotificationsListener";
    /**
     * Keyed by notification type, each list holds tuples {title, content, ticker, bigText} that
     * were already broadcast. checkNotiFilter reads it to drop repeats, a post appends to it, and
     * a removal of that type clears it. It is static, so it outlives any single service instance.
     */
    private static HashMap<Integer, List<String[]>> mLastNotificationsList = new HashMap<Integer, List<String[]>>();

    /**
     * Codes carried in Message.arg1 for removeHandler, with the notification type in Message.what,
     * so removeMessages(type) cancels every pending code for that type at once.
     */
    private static final int NEED_UPDATE_REMOVE = 1;
    private static final int NOT_UPDATE_REMOVE = 2;
    private static final int DO_UPDATE_REMOVE = 3;
    private static final int DO_REMOVE_PHONE = 4;

	/**
	 * Message.what codes for mHandler, scheduled 1500 ms after an observer detects a new missed
	 * call or a rise in the unread SMS count.
	 */
	private static final int MSG_NEED_UPDATE_MISSED_CALL = 100;
	private static final int MSG_NEED_UPDATE_MISSED_SMS = 200;

    /**
     * sendNotificationsInfors compares its action against these same literal strings, so a change
     * to a value here must also be made there.
     */
    private static final String ACTION = "com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED";
    private static final String REMOVEACTION = "com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED";
    public static final String RAINGCALLBROADCAST = "com.cyrero.movebond.bleTask.notification.raingcall";

	private NotificationsManagerClient mNotificationsManagerClient;
	/**
	 * Post time of the last call notification that mHandler released. A call-type removal is
	 * forwarded only when its post time equals this value, so removals of call notifications that
	 * were never sent are ignored.
	 */
	private long mPhoneNotificationTime;


    /**
     * Types whose removal must not be broadcast right now. A type is added when a notification of
     * that type is posted and dropped 800 ms later, so an update (remove then re-post) does not
     * reach receivers as a removal.
     */
    private ArrayList<Integer> notUpdateRemovedNotiTypes = new ArrayList<>();

    private MissedCallContentOberserver mMCOberserver = null;
	private MissedSmsContentOberserver mSmsOberserver = null;

	private ContentResolver mContentResolver = null;

	/**
	 * mSendPhoneNotification keeps the latest accepted call-type post until the missed-call
	 * observer confirms a new missed call.
	 */
	private StatusBarNotification mSendPhoneNotification, mRemovePhoneNotification;

    /**
     * Latest accepted SMS-type post, kept until the SMS observer sets newMissedSms and the delayed
     * mHandler message sends it.
     */
    private StatusBarNotification mSmsNotification;

	/**
	 * Set by the SMS observer when the unread count rises. It is cleared once the held SMS
	 * notification is sent or when an SMS-type removal is processed.
	 */
	private boolean newMissedSms = false;

	/**
	 * Set whenever an in-call UI notification is classified as call type, on post or removal.
	 * While it is set, a call-type removal is not forwarded, and each call-type removal that gets
	 * past the still-active check resets it.
	 */
	private boolean isInComingCall = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate!");

        mNotificationsManagerClient = new NotificationsManagerClient(getApplicationContext());

		mContentResolver = this.getApplicationContext().getContentResolver();

		mMCOberserver = new MissedCallContentOberserver(mHandler);
		// notifyForDescendants is false for the call log but true for SMS below, so changes under
		// SMS sub-URIs also reach the SMS observer. Both observers deliver onChange through
		// mHandler.
		mContentResolver.registerContentObserver(Calls.CONTENT_URI, false, mMCOberserver);

		mSmsOberserver = new MissedSmsContentOberserver(mHandler);
		mContentResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true, mSmsOberserver);
        // Registered with ApkConfig.BROADCAST_PERMISSION, so only senders holding that permission
        // can change the log level; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver ,  new IntentFilter(
                LogUtil.ACTION_LOG_CHANGE), ApkConfig.BROADCAST_PERMISSION, null);
        LogUtil.i(TAG, "onCreate end!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"onBind");
        // The system binds to the listener through the binder the superclass returns, so this must
        // stay a call to super.
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only posts that pass checkNotificationType are acted on. Call-type posts skip the global
     * control switch check that other types require.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i(TAG,"onNotificationPosted: ");
        Notification mNotification = sbn.getNotification();
		// A type of -1 keeps the notification out of both branches below, unless a package rule
		// that follows assigns a type.
		int onNotificationPosted_type = mNotificationsManagerClient.getNotificationsType(sbn.getPackageName());
		LogUtil.i(TAG,"arg0.getPackageName():"+sbn.getPackageName());
		LogUtil.i(TAG,"onNotificationPosted_type:"+onNotificationPosted_type);
		LogUtil.i(TAG,"mNotification.flags:"+mNotification.flags);
		// 未过滤的应用通知按短信类型处理
		if(mNotificationsManagerClient.getNoFilterNotificationsType(sbn.getPackageName()) == 2) {
			{
				// Unlike onNotificationRemoved, this path does not consult getMmsState, so the
				// post is always treated as type 2.
				onNotificationPosted_type = 2;
			}
		}

		// The in-call UI counts as call type only when the client gave its package no type of its
		// own.
		if ("com.android.incallui".equals(sbn.getPackageName()) && onNotificationPosted_type == -1) {
			LogUtil.d(TAG, "com.android.incallui");
                isInComingCall = true;
			onNotificationPosted_type = 1;
		}

		// 默认短信应用的通知按短信处理
		if("com.google.android.apps.messaging".equals(sbn.getPackageName())) {
			onNotificationPosted_type =2 ;
		}

		// 类型不是missed call
		if (onNotificationPosted_type != -1 && onNotificationPosted_type != 1
				&& mNotification != null && mNotificationsManagerClient.getControlNotifictionsSwitcher()) {
			// checkNotificationType decides from the notification flags whether this post of this
			// type is relevant; rejected posts neither mark the type nor get sent.
			if (checkNotificationType(onNotificationPosted_type, mNotification, sbn.getPackageName())) {
				if (onNotificationPosted_type == 2) {// 短信需要判断missed sms是否发出
					LogUtil.i(TAG, "isMMS: " + onNotificationPosted_type);
					// SMS posts are only stored here; the broadcast happens later in mHandler,
					// after the SMS observer confirms a new unread message.
					mSmsNotification = sbn;
				} else {
					LogUtil.i(TAG, "send Notification broadcast--------------->");
					sendNotificationsInfors(sbn, ACTION,
							onNotificationPosted_type);
				}
				// Every accepted post marks its type, including the held SMS post, so that a
				// pending or imminent removal of the same type is not broadcast.
				Message removemMessage = removeHandler
						.obtainMessage(onNotificationPosted_type);
				removemMessage.arg1 = NOT_UPDATE_REMOVE;
				removeHandler.sendMessage(removemMessage);
			}

		}
		// 类型是missed call
		else if (onNotificationPosted_type == 1) {
			if (checkNotificationType(onNotificationPosted_type, mNotification, sbn.getPackageName())) {
				// Call posts are never broadcast directly; a later post overwrites an earlier one
				// still waiting for the missed-call observer.
				mSendPhoneNotification = sbn;
				Message removemMessage = removeHandler
						.obtainMessage(onNotificationPosted_type);
				removemMessage.arg1 = NOT_UPDATE_REMOVE;
				removeHandler.sendMessage(removemMessage);
			}
		}

    }

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG,"onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG,"onRebind");
		super.onRebind(intent);
	}

	/**
	 * Mirrors the classification in onNotificationPosted, then schedules a delayed removal
	 * broadcast through sendRemovedNotificationsInfors, or for call type through the post-time,
	 * in-call and phone-state checks.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i(TAG,"onNotificationRemoved: ");
		Notification mNotification = sbn.getNotification();
		int onNotificationRemoved_type = mNotificationsManagerClient.getNotificationsType(sbn.getPackageName());

		LogUtil.i(TAG,"onNotificationRemoved_package:"+sbn.getPackageName());
		LogUtil.i(TAG,"onNotificationRemoved_type:"+onNotificationRemoved_type);
		LogUtil.i(TAG,"mNotification.flags:"+mNotification.flags);


		// When getMmsState is false the type becomes -1, so the removal is ignored entirely, even
		// if the client returned another type for this package.
		if(mNotificationsManagerClient.getNoFilterNotificationsType(sbn.getPackageName()) == 2) {
			if(mNotificationsManagerClient.getMmsState())
			{
				onNotificationRemoved_type = 2;
			}
			else{
				onNotificationRemoved_type = -1;
			}
		}

		if ("com.android.incallui".equals(sbn.getPackageName()) && onNotificationRemoved_type == -1) {
                isInComingCall = true;
			onNotificationRemoved_type = 1;
		}

		if (onNotificationRemoved_type != -1 && onNotificationRemoved_type != 1
				&& mNotification != null && mNotificationsManagerClient.getControlNotifictionsSwitcher()) {
			// isNotiRemoeved returns false while other clearable notifications of the same package
			// remain active, and then nothing is sent.
			if (!isNotiRemoeved(onNotificationRemoved_type, sbn, mNotification)) {
				LogUtil.i(TAG,
						"onNotificationRemoved: check Noti not removed, return");
				return;
			}
			// The removal is not sent here; it goes out 800 ms later, and only if no post of this
			// type marks it in the meantime.
			sendRemovedNotificationsInfors(sbn, REMOVEACTION,
					onNotificationRemoved_type);
		} else if (onNotificationRemoved_type == 1) {
			if (!isNotiRemoeved(onNotificationRemoved_type, sbn, mNotification)) {
				LogUtil.i(TAG,
						"[type = MissCall] notification on status bar still exists --> return");
				return;
			}

            // Sent only when no in-call UI notification was seen, the removed notification is the
            // one mHandler released (matching post time), and the phone is idle.
            if (!isInComingCall && mPhoneNotificationTime == sbn.getPostTime()) {
				if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					sendRemovedNotificationsInfors(sbn, REMOVEACTION,
							onNotificationRemoved_type);
				}
			}
            isInComingCall = false;
		}

    }

	/**
	 * 短信类型的通知被移除时，如果同一应用在通知栏还有可清除的通知，则视为未移除，避免重复发送
	 * 
	 * @param type
	 * @param statusBarNotification
	 * @param notification
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean isNotiRemoeved(int type,
			StatusBarNotification statusBarNotification, Notification notification) {

		// Returns true unless the removed notification is type 2 with flags exactly 17 and another
		// clearable active notification from the same package exists. A null or empty active list
		// also counts as removed.
		StatusBarNotification[] statusBarNotifications = getActiveNotifications();
		if (statusBarNotifications != null && statusBarNotifications.length > 0) {
			if (type == 2 && notification.flags == 17) {

				for (StatusBarNotification statusBarNotification2 : statusBarNotifications) {
					if (statusBarNotification2.isClearable()
							&& statusBarNotification2.getPackageName().equals(
									statusBarNotification.getPackageName())) {
						return false;
					}
				}
			}

		}
		return true;

	}

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy!");
        // Unregisters both observers and the receiver registered in onCreate; messages already
        // queued on the two handlers stay queued.
        mContentResolver.unregisterContentObserver(mMCOberserver);
        mMCOberserver = null;

        mContentResolver.unregisterContentObserver(mSmsOberserver);
        mSmsOberserver = null;
        mContentResolver = null;
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Returns at once if the type is currently marked, except for type 45. Otherwise it queues
     * DO_UPDATE_REMOVE carrying sbn 800 ms ahead, and removeHandler checks the mark again when the
     * message is delivered. Example: a removal at t=0 and a re-post at t=300 ms cancels the queued
     * message via removeMessages(type).
     */
    private void sendRemovedNotificationsInfors(StatusBarNotification sbn, String action, int type) {

		Log.d(TAG, "sendRemovedNotificationsInfors notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString() + ",type:" + type);
		if(notUpdateRemovedNotiTypes.contains(type) && type!=45) {
			return ;
		}

		Message removemMessage = removeHandler.obtainMessage(type);
		removemMessage.arg1 = DO_UPDATE_REMOVE;
		removemMessage.obj = sbn;
		removeHandler.sendMessageDelayed(removemMessage,
				800);


	}

    /**
     * Gathers title, content, ticker and big text from the notification, drops empty or repeated
     * posts, updates the per-type history, and broadcasts the Bundle unless isReturn was set. The
     * whole body runs only for a type other than -1.
     */
    private void sendNotificationsInfors(StatusBarNotification sbn, String action, int type) {

		if(type != -1) {

		boolean isReturn = false;
		Notification mNotification = sbn.getNotification();
		long postTime = sbn.getPostTime();

			String notifications_title = null;
			String notifications_content = null;
			String notifications_summaryText = null;
			String notifications_bigText = null;
			String[] notification_texts = null;
			try {
				// Any failure in the client's text extraction is caught below, leaving title and
				// content null; on API 21+ they can still be filled from the extras.
				notification_texts = mNotificationsManagerClient
						.getNotificationText(sbn.getNotification());

				notifications_title = mNotificationsManagerClient
						.getNotificationsTitle(notification_texts);

				notifications_content = mNotificationsManagerClient
						.getNotificationsContent(notification_texts);

				Log.i(TAG, "title:" + notifications_title);
				Log.i(TAG, "content:" + notifications_content);

				// For these four types the big-view content replaces the plain content, falling
				// back to the plain content or title when it is null or a single space. bigText
				// stays " " unless the type is 10 and big texts exist, in which case index 1 is
				// used.
				if (type == 4
						|| type == 9
						|| type == 10
						|| type == 20) {
					String[] notification_bigtexts = mNotificationsManagerClient
							.getNotificationBigText(sbn.getNotification());
					notifications_content = mNotificationsManagerClient
							.getNotificationsBigViewContent(type,
									notification_bigtexts);
					if (notifications_content == null
							|| notifications_content.equals(" "))
						notifications_content = mNotificationsManagerClient
								.getNotificationsContent(notification_texts);
					if (notifications_title == null
							|| notifications_title.equals(" "))
						notifications_title = mNotificationsManagerClient
								.getNotificationsTitle(notification_bigtexts);
					if (notification_bigtexts == null
							|| type != 10)
						notifications_bigText = " ";
					else
						notifications_bigText = notification_bigtexts[1];

				}

			} catch (Exception e) {
				LogUtil.e(TAG, "getNotificationException!");
			}

		Log.d(TAG, "title22:" + notifications_title);
		Log.d(TAG, "content22:" + notifications_content);

		// The Bundle gets the raw ticker, or "" when it is null. tickerText1 starts from the same
		// value but may be replaced below, and it is used only for the history tuple and
		// filterNoUse.
		CharSequence tickerText = mNotification.tickerText;
		Bundle notificationsBundle = new Bundle();
		notificationsBundle.putInt("type", type);
		notificationsBundle.putLong("postedTime", postTime);
		notificationsBundle.putString("tickerText", tickerText != null ? tickerText.toString() : "");
		String tickerText1 = "";
		if (tickerText != null) {
			tickerText1 = tickerText.toString();
		}

		// On API 21+ each extra that is present overrides the value obtained from the client, so
		// the extras take precedence over earlier extraction.
		if (Build.VERSION.SDK_INT >= 21) {
			Bundle extras = mNotification.extras;
			Log.i(TAG, "notificationsBundle21:" + extras);
			CharSequence notificationsTitle = extras
					.getCharSequence("android.title");
			if (notificationsTitle != null) {
				notifications_title = notificationsTitle.toString();
			}
			CharSequence notificationsText = extras
					.getCharSequence("android.text");
			if (notificationsText != null) {
				notifications_content = notificationsText.toString();
			}
			CharSequence notifications_summaryText_temp = extras
					.getCharSequence("android.summaryText");

			if (notifications_summaryText_temp != null) {
				notifications_summaryText = notifications_summaryText_temp
						.toString();
			}

			CharSequence tickerText2 = extras
					.getCharSequence("tickerText");
			if (tickerText2 != null) {
				tickerText1 = tickerText2.toString();
			}

			// This overwrites any bigText set above. For example, on API 21+ a type 10 post ends
			// with bigText equal to the summary text. For types 4, 20 and 3 the android.bigText
			// extra is used, falling back to the summary, and the title replaces the ticker in the
			// history tuple.
			if (type != 4
					&& type != 20
					&& type != 3) {
				notifications_bigText = notifications_summaryText;
			} else {
				CharSequence notificationsBigText = extras
						.getCharSequence("android.bigText");
				notifications_bigText = notificationsBigText != null
						? notificationsBigText.toString() : notifications_summaryText;
				tickerText1 = notifications_title;
			}

			Log.i(TAG, "notifications_title:" + notifications_title);
			Log.i(TAG, "notifications_content:" + notifications_content);
			Log.i(TAG, "notifications_summaryText:"
					+ notifications_summaryText);

		}


		// A type 4 post whose title and content are both null, empty or " " is dropped before any
		// history update or broadcast.
		if (type == 4
				&& ((TextUtils.isEmpty(notifications_title) || " "
						.equals(notifications_title)) && (TextUtils
						.isEmpty(notifications_content) || " "
						.equals(notifications_content)))) {
				return;
		}

		// Title and text keys are added only when non-null, so receivers may get a Bundle without
		// them.
		if (notifications_title != null)
			notificationsBundle.putString("android.title",
					notifications_title);
		if (notifications_content != null)
			notificationsBundle.putString("android.text",
					notifications_content);
		LogUtil.i(TAG, "notificationsBundle:"+notificationsBundle);
			try {
				// Duplicate checking and history apply only to posts of the listed types; every
				// other type is broadcast unless an earlier step returned.
				if (action.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_POSTED")) {
					if (type == 4
							|| type == 9
							|| type == 20
							|| type == 10
							|| type == 13
							|| type == 8
							|| type == 45
							|| type == 73
							|| type == 3) {

						if (Build.VERSION.SDK_INT >= 21 && type == 10) {
							if (notifications_summaryText != null && notifications_summaryText .equals(notifications_content)) {
								Log.i(TAG, "sendNotificationsInfors: same");
							}

						}

						// Tuple layout shared with checkNotiFilter, which compares stored and
						// current entries index by index.
						String[] currentNoti = { notifications_title,
								notifications_content, tickerText1,
								notifications_bigText };
						// For type 10 on API 21+ the last two slots become fixed strings, so type
						// 10 repeats are judged on title and content alone.
						if (Build.VERSION.SDK_INT >= 21 && type == 10) {
							currentNoti[2] = "trick";
							currentNoti[3] = "notifiCount";
						}

						// Either a matching stored tuple or filterNoUse sets isReturn, which skips
						// the history update and the broadcast.
						if (checkNotiFilter(type, currentNoti) || 
								true == filterNoUse(type, sbn, tickerText1)) {
							isReturn = true;
						}

						if (!isReturn) {
							List<String[]> noti = new ArrayList<String[]>();
						if (mLastNotificationsList.get(type) != null) {
							noti = mLastNotificationsList.get(type);
						}
						// Types 10, 13, 8, 45, 73 and 3 keep at most five tuples by dropping the
						// oldest before adding. Lists for types 4, 9 and 20 grow until a removal
						// of that type clears them.
						if (noti.size() >= 5
								&& (type == 10
										|| type == 13
										|| type == 8
										|| type == 45
										|| type == 73
										|| type == 3))
							noti.remove(0);

						noti.add(currentNoti);
						mLastNotificationsList.put(type, noti);
					}
					}

				} else if (action
						.equals("com.cyrero.movebond.smartband2.ACTION_NOTIFICATIONS_REMOVED")) {

					// Clearing the whole history for the type means the next identical post is
					// broadcast again.
					mLastNotificationsList.remove(type);

					if (type == 2) {
						newMissedSms = false;
					}
				}

			} catch (Exception e) {
			}

			// setPackage restricts delivery of the broadcast to this app's own package.
			if (!isReturn) {
				Log.i(TAG, "sendNotificationsInfors: send success");
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtras(notificationsBundle);
		sendBroadcast(intent);
	}
        }
	}

    /**
     * Every case rejects flags exactly equal to FLAG_NO_CLEAR, using equality, so that bit
     * combined with others passes this first test. Per-type rules then check the ongoing-event
     * bit, the show-lights bit, or exact flag values, some only on API 21+. Unlisted types,
     * including 1 and 2, use only the default rule.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean checkNotificationType(int type,Notification notification,String pakageName){
        switch (type) {
        // Types 7 and 13 also reject any notification with the ongoing-event bit set.
        case 7:
        case 13:
            if (notification.flags != Notification.FLAG_NO_CLEAR
                    && (notification.flags & Notification.FLAG_ONGOING_EVENT) != Notification.FLAG_ONGOING_EVENT) {
                return true;
            } else{
            return false;
			}

        // Type 14 is like 7 and 13, and on API 21+ it also rejects flags exactly 537 or 793.
        case 14:
            if (notification.flags != Notification.FLAG_NO_CLEAR
                    && (notification.flags & Notification.FLAG_ONGOING_EVENT) != Notification.FLAG_ONGOING_EVENT
                    && (Build.VERSION.SDK_INT < 21
                    	|| (notification.flags != 537 && notification.flags != 793))) {
                return true;
            } else
				return false;

        // Type 17 rejects one exact flag value, which differs between API 21+ and earlier levels.
        case 17:
            if (notification.flags != Notification.FLAG_NO_CLEAR
                    && (Build.VERSION.SDK_INT >= 21 ? notification.flags != 354 : notification.flags != 98)) {
                return true;
            } else
				return false;

        case 22:
            if (notification.flags != Notification.FLAG_NO_CLEAR
                    && (Build.VERSION.SDK_INT >= 21 ? notification.flags != 529 : notification.flags != 529)) {
                return true;
            } else
				return false;

        // Types 5 and 24 require the show-lights bit.
        case 5:
		case 24:
			if (notification.flags != Notification.FLAG_NO_CLEAR
					&& (notification.flags & Notification.FLAG_SHOW_LIGHTS) == Notification.FLAG_SHOW_LIGHTS) {
                return true;
        } else
			return false;

		case 35:
			if (notification.flags != Notification.FLAG_NO_CLEAR && notification.flags != 513) {
                return true;
        } else
			return false;

        // Types 6 and 19 accept the show-lights bit, or flags exactly equal to FLAG_AUTO_CANCEL.
        case 6:
		case 19:
			if (notification.flags != Notification.FLAG_NO_CLEAR
					&& ((notification.flags & Notification.FLAG_SHOW_LIGHTS) == Notification.FLAG_SHOW_LIGHTS
							|| notification.flags == Notification.FLAG_AUTO_CANCEL)) {
                return true;
        } else
			return false;

		case 20:
			if (notification.flags == Notification.FLAG_NO_CLEAR) {
				return false;
			}
			// On API 21+ type 20 is accepted only for the four exact flag values listed; earlier
			// levels accept anything except FLAG_NO_CLEAR.
			if (Build.VERSION.SDK_INT >= 21) {
				Log.i(TAG, "checkNotificationType: gamil flag:" + notification.flags);
				if (notification.flags != 16 && notification.flags != 17
						&& notification.flags != 24 && notification.flags != 537) {
					return false;
				}
			}
			return true;

	    // Before API 21, or for any package other than the one named here, type 4 passes unless
	    // flags equal FLAG_NO_CLEAR. On API 21+ that package needs flags exactly 16 or 17.
	    case 4:
	    	if (notification.flags != Notification.FLAG_NO_CLEAR
                    && (Build.VERSION.SDK_INT < 21 || !pakageName.equals("com.tct.email")
                    	|| notification.flags == 16 || notification.flags == 17)) {
                return true;
			} else {
            	return false;
			}

		// Type 8 also rejects flags of 0 and the ongoing-event bit.
		case 8:
            if (notification.flags != Notification.FLAG_NO_CLEAR
                    && notification.flags != 0
                    && (notification.flags & Notification.FLAG_ONGOING_EVENT) != Notification.FLAG_ONGOING_EVENT) {
                return true;
            } else
				return false;

        default:
            if (notification.flags != Notification.FLAG_NO_CLEAR) {
                return true;
            } else
				return false;
        }

    }

	/**
	 * 过滤没有提示文字的特定标志通知
	 * 
	 * @param type
	 * @param sbn
	 * @param trick
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean filterNoUse(int type, StatusBarNotification sbn,
			String trick) {
		// True only for type 10 with flags exactly 98 and a null or empty ticker; a ticker of " "
		// does not count as empty.
		if (type == 10
				&& 98 == sbn
						.getNotification().flags) {
			if (trick == null || trick.equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when any stored tuple for the type matches the current one at every index. Both
	 * null counts as equal; a null stored value against a non-null current value differs, and so
	 * does a non-null stored value against a null current value. Exceptions are logged and treated
	 * as no match.
	 */
	private boolean checkNotiFilter(int type, String[] currentNoti) {
		boolean isHasSamed = false;
		String[] lastnoti;
		List<String[]> noti = mLastNotificationsList.get(type);
		try {
			if (noti != null) {
				for (String[] tempNoti : noti) {
					lastnoti = null;
					lastnoti = tempNoti;
					if (lastnoti != null) {
						Log.i("NotificationsListener", "checkNotiFilter_lastnoti[0]:" + lastnoti[0]+",title:" + currentNoti[0]);
						Log.i("NotificationsListener", "checkNotiFilter_lastnoti[1]:" + lastnoti[1]+",content:" + currentNoti[1]);
						Log.i("NotificationsListener", "checkNotiFilter_lastnoti[2]:" + lastnoti[2]+",tricktext:" + currentNoti[2]);
						Log.i("NotificationsListener", "checkNotiFilter_lastnoti[3]:" + lastnoti[3]+",notiCount:" + currentNoti[3]);
						for (int index = 0; index < lastnoti.length; index++) {
							// For type 45 the content slot is compared with isStringAlike, so "3
							// new messages" and "5 new messages" match.
							if (index == 1 && type == 45) {
								if (isStringAlike(lastnoti[index], currentNoti[index])) {
									continue;
								} else {
									isHasSamed = false;
									break;
								}
							}
							if (lastnoti[index] != null
									&& !lastnoti[index].equals(currentNoti[index])) {
								isHasSamed = false;
								break;

							} else if (lastnoti[index] == null
									&& currentNoti[index] != null) {
								isHasSamed = false;
								break;
							}

							isHasSamed = true;

						}
						if (isHasSamed) {
							return true;
						}
				}
			}
		}
		} catch (Exception e) {
			Log.w(TAG, "checkNotiFilter error!" + e);
		}
		return false;
	}

	/**
	 * Two nulls are alike and one null is not. Otherwise digits are stripped and the ends trimmed
	 * before comparing, so "Call 12:30" and "Call 9:45" both become "Call :" and match.
	 */
	private boolean isStringAlike(String str1, String str2) {
		if (str1 == null || str2 == null) {
			return str1 == str2;
		}

		str1 = str1.replaceAll("[0-9]", "").trim();
		str2 = str2.replaceAll("[0-9]", "").trim();

		if (str1.equals(str2)) {
			return true;
		}
		return false;
	}

    /**
     * Detects a new missed call by comparing the client's missed-call count and the date of the
     * newest missed call against the values seen on the previous change.
     */
    private class MissedCallContentOberserver extends ContentObserver{
        private int mPreviousMissedCallCount = 0;
        private long mPreviousMissedCallTime;
        private Handler mHandler;
        public MissedCallContentOberserver(Handler handler) {
            super(handler);
            mPreviousMissedCallCount = 0;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Without READ_CALL_LOG on API 23+ it returns before updating the previous count and
            // time.
            if(Build.VERSION.SDK_INT >= 23){
	            if (checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
            }
			int missedCallcount = mNotificationsManagerClient.getMissedCallCount();
			long missCallTime = 0;
			// Reads only the date of the newest missed call; the sort clause "date desc limit 1"
			// limits the result to one row, and missCallTime stays 0 when there is none.
			Cursor cursor = getContentResolver().query(
					CallLog.Calls.CONTENT_URI, new String[] { Calls.DATE },
					"type=" + Calls.MISSED_TYPE, null, "date desc limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				missCallTime = cursor.getLong(0);
            }
			if (cursor != null) {
				cursor.close();
			}

            LogUtil.i(TAG, "preMisscallcount:" + mPreviousMissedCallCount
                    + " ,missedCallCount:" + missedCallcount + " ,missCallTime:"
                    + missCallTime);

			// Both conditions must hold. Example: previous count 2, current 3, newest date
			// different, so MSG_NEED_UPDATE_MISSED_CALL is scheduled after 1500 ms. A count that
			// rises while the newest date is unchanged schedules nothing.
			if (mPreviousMissedCallCount < missedCallcount
					&& missCallTime != mPreviousMissedCallTime) {
                Message msg = new Message();
                msg.what = MSG_NEED_UPDATE_MISSED_CALL;
                mHandler.sendMessageDelayed(msg, 1500);
            }

            // Stored on every permitted change, so a count that drops resets the baseline for the
            // next comparison.
            mPreviousMissedCallCount = missedCallcount;
            mPreviousMissedCallTime = missCallTime;

        }
    }

	/**
	 * Tracks the client's missed SMS count to decide whether the held SMS post should be sent.
	 */
	private class MissedSmsContentOberserver extends ContentObserver {
		private int mPreviousSmsCount = 0;
        private Handler mHandler;
        public MissedSmsContentOberserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(Build.VERSION.SDK_INT >= 23){
	            if (checkSelfPermission(android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
            }
			int missedsmsCount = mNotificationsManagerClient
					.getMissedSmsCount();
			Log.i(TAG, "MissedSmsContentOberserver previousSmsCount:"
					+ mPreviousSmsCount + ",missedsmsCount:" + missedsmsCount);
			// Runs only while type 2 is selected in the client, and the baseline count is updated
			// only then.
			if (mNotificationsManagerClient.isCheckSelected(2)) {
				if (missedsmsCount > mPreviousSmsCount) {
					newMissedSms = true;
					Log.i(TAG, "onChange newMissedSms:" + newMissedSms);
				}
				mPreviousSmsCount = missedsmsCount;

				// A message is scheduled whenever the count is non-zero, even if it did not rise;
				// mHandler still sends only when newMissedSms is set.
				if (missedsmsCount != 0) {
					Message msg = new Message();				
                msg.what = MSG_NEED_UPDATE_MISSED_SMS;
					mHandler.sendMessageDelayed(msg, 1500);
                }
            }

        }

    }

	/**
	 * Runs the delayed messages from both observers and releases the held call or SMS post.
	 * Several queued messages may arrive; the first consumes the held notification and later ones
	 * find null.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEED_UPDATE_MISSED_CALL:
				Log.i(TAG, "handleMessage: need update missed call: "
						+ mSendPhoneNotification);

				if (mSendPhoneNotification != null) {
					// Recorded before sending so that the later removal of this notification
					// matches in onNotificationRemoved.
					mPhoneNotificationTime = mSendPhoneNotification
							.getPostTime();

					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					int callState = telephonyManager.getCallState();
					LogUtil.i(TAG, callState+"");
					if (callState == TelephonyManager.CALL_STATE_IDLE) {
						sendNotificationsInfors(mSendPhoneNotification, ACTION, 1);
					}

						// Cleared even when the phone was not idle, so a call post held during an
						// active call is discarded and never sent.
						mSendPhoneNotification = null;

					}

				break;
			case MSG_NEED_UPDATE_MISSED_SMS:

				Log.i(TAG, "mSmsNotification:" + mSmsNotification);
				if (mSmsNotification != null) {
					Log.i(TAG, "post newMissedSms:" + newMissedSms);

					if (newMissedSms) {
						// Sent as type 2, then both the held notification and newMissedSms are
						// cleared so the same post cannot be sent twice.
						sendNotificationsInfors(mSmsNotification, ACTION, 2);
						mSmsNotification = null;
						newMissedSms = false;
					}
                }
				break;
			}

        }
    };


    /**
     * Holds the removal debounce state in notUpdateRemovedNotiTypes. what carries the type and
     * arg1 the action, and types of -1 are ignored.
     */
    private Handler removeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
			int type = msg.what;
			if (type != -1) {
	            switch (msg.arg1) {
	            case NEED_UPDATE_REMOVE:

					// Uses indexOf plus removal by position because remove with an int on an
					// ArrayList<Integer> removes by index, not by value.
					int index = notUpdateRemovedNotiTypes.indexOf(type);
					if (index >= 0) {
						notUpdateRemovedNotiTypes.remove(index);
					}
					Log.d(TAG, "NEED_UPDATE_REMOVE notUpdateRemovedNotiTypes:"+notUpdateRemovedNotiTypes.toString() + ",type:" + type);
	                break;

	            case NOT_UPDATE_REMOVE: // receive post noti
					// Cancels every pending message for this type, including a queued
					// DO_UPDATE_REMOVE and an earlier unmark, so each post restarts the 800 ms
					// window.
					removeHandler.removeMessages(type);
					if (!notUpdateRemovedNotiTypes.contains(type)) {

						notUpdateRemovedNotiTypes.add(type);
					}
					Log.d(TAG,"NOT_UPDATE_REMOVE notUpdateRemovedNotiTypes:" + notUpdateRemovedNotiTypes.toString()+ ",type:" + type);

					Message mNoUpdateMessage = removeHandler.obtainMessage(type);
					mNoUpdateMessage.arg1 = NEED_UPDATE_REMOVE;

					removeHandler.sendMessageDelayed(
							mNoUpdateMessage, 800);

	                break;

					case DO_UPDATE_REMOVE:
						Log.d(TAG, "DO_UPDATE_REMOVE notUpdateRemovedNotiTypes:"
								+ notUpdateRemovedNotiTypes.toString() + ",type:"
								+ type);
						// Checked again at delivery because a post may have marked the type during
						// the 800 ms delay. The send uses REMOVEACTION, which clears the history
						// and broadcasts the removal.
						if (!notUpdateRemovedNotiTypes.contains(type)) {
							StatusBarNotification sbn = (StatusBarNotification) msg.obj;
							if (sbn != null) {
					sendNotificationsInfors(sbn, REMOVEACTION, type);
				}
			}
	                break;

				case DO_REMOVE_PHONE:
					if (!notUpdateRemovedNotiTypes.contains(type)) {
						Log.i(TAG, "remove phonemessage:" + mRemovePhoneNotification);
						if (mRemovePhoneNotification != null) {
							// Goes back through sendRemovedNotificationsInfors, so the phone
							// removal is delayed a further 800 ms under the same marking rule.
							sendRemovedNotificationsInfors(mRemovePhoneNotification,
									REMOVEACTION, type);
							mRemovePhoneNotification = null;
						}

					}

					break;
				}
			}
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {	
    	
    	 @Override
         public void onReceive(Context context, Intent intent) {
             String action = intent.getAction();       
             // Reloads the log level through LogUtil when the log-change broadcast arrives; other
             // actions are ignored.
             if(LogUtil.ACTION_LOG_CHANGE.equals(action)) {
                 LogUtil.readLogLevel(context);
             }
         }
	};

}
