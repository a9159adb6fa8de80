/*
 * Awards achievement badges when a broadcast names a badge action. The receiver stores the name
 * and sets isNewAchievement, and run() then calls check_achievement. That method applies the
 * newcomer, new-goal or social-idol rule and fills the instance fields with the badge's id,
 * status, goal and share count. updateBadge copies those fields into a Badge, sends it to the
 * server and may open the detail screen. The server callback records success in dirty and writes
 * the same fields to the local achievement table, after which clearHistoryData resets most of
 * them, so the fields hold one pending badge from the check until that callback has written it.
 */
package com.cyrero.movebond.bleTask.achievement_task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Badge;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.AchievementDetailActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

public class achievementTask extends Task {
	private String TAG = achievementTask.class.getSimpleName();
	/**
	 * Status codes put into intBadgestatus and sent with the Badge: 1 marks an earned badge, 0 one
	 * recorded but not earned.
	 */
	public static 	int getBadge=1;
	public static  int noGetBadge=0;
	
	private String user_id;
	BadgeModel badgeModel = BadgeModel.getInstance();
	Badge badge;
private PlanPreference mPlanPreference;
	/**
	 * maxDailyGoal, intBadgestatus and badgeID use -1 as the unset value, which clearHistoryData
	 * restores after each local write.
	 */
	private int maxDailyGoal =-1;
	private int intBadgestatus=-1;
	private boolean badgeStatus;
	private int badgeID = -1;
	private boolean dirty = false;// 是否已经上传到服务器
	/**
	 * Unlike the fields above, clearHistoryData does not reset this count; the social-idol rule
	 * recomputes it from the stored record on each check.
	 */
	private int shares=-1;// 已经分享的次数
	private long createTime;
	/**
	 * Decides whether updateBadge opens the achievement detail screen after sending.
	 */
	private boolean isPopShare=false;
	/**
	 * In-memory guard against awarding the newcomer badge twice during this task's lifetime,
	 * checked alongside the stored record.
	 */
	private boolean isNewcomer=false;
	int getSignalBadgeCount=0;
	String badgeName;
	
	/**
	 * Set by the receiver and cleared at the start of check_achievement, so run() performs a check
	 * only after a new broadcast.
	 */
	private boolean isNewAchievement=false;

	/**
	 * Each branch derives the badge state from the stored record and sends it through updateBadge;
	 * a name matching none of the three actions does nothing.
	 */
	private void check_achievement() {
		LogUtil.d(TAG, "BroadcastReceiver check_achievement");
		isNewAchievement=false;
		user_id= AccountModel.getInstance().getCurrentAccount().getUid();
		if (user_id == null || user_id.equals("00000000000000000000000000000000"))
			return;
		// Without a badge name from a broadcast there is no rule to apply.
		if(TextUtil.isBlank(badgeName))
		{
			LogUtil.d(TAG, "badgeName is null");
			return ;
		}
		// mContext supplies the content resolver and preferences used by every branch.
		if(mContext==null)
		{
			LogUtil.d(TAG, "mContext is null");
			return ;
		}
			
		if (badgeName.equals("action_new_commer"))
		{

			LogUtil.d(TAG, "mNewComerfor newRecorder");
			badgeID=  AchievementBleEntity.NEW_COMER_BADGE_ID;
			// The stored record and the isNewcomer field are both checked, so the badge is not
			// awarded again even before an earlier award has been written locally.
			boolean isNewcomer=checkBadgeStatusByID(badgeID);
			if (isNewcomer)
				return ;
				if(this.isNewcomer)
					return ;
				createTime = System.currentTimeMillis();
				badgeStatus=true;
				isPopShare=true;
				intBadgestatus=getBadge;
				updateBadge();
				this.isNewcomer=true;
		}




		else

		if (badgeName.equals("action_new_goal"))
		{
			badgeID=  AchievementBleEntity.NEW_GOAL_BADGE_ID;
			mPlanPreference = PlanPreference.getInstance(mContext);
			int currentGoal=mPlanPreference.getGoalSteps();
			LogUtil.d(TAG, "currentGoal="+currentGoal);
			AchievementBleEntity result=null;
			result=AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(),badgeID);
			if(result==null)
			{
				LogUtil.d(TAG, "result=NULL");

			}else
			{
				LogUtil.d(TAG, "Result="+result.getMaxDailyGoal());

			}
			// A stored max goal above zero is the baseline: a higher current goal earns the badge,
			// e.g. stored 8000 and current 10000 give maxDailyGoal 10000 with a popup, while an
			// equal or lower goal sends nothing.
			if(result!=null&&result.getMaxDailyGoal()>0)
			{
				int oldGoal=result.getMaxDailyGoal();
				LogUtil.d(TAG, "OldGoal="+oldGoal+"   currentGoal="+currentGoal);
				LogUtil.d(TAG, "OldGoal="+oldGoal);
				if (currentGoal > oldGoal)
				{
					LogUtil.d(TAG, "get");
					maxDailyGoal=currentGoal;
					badgeStatus=true;
					isPopShare=true;
					intBadgestatus=getBadge;
			updateBadge();
				}
			}else
			{
				// With no record or no positive baseline, the current goal is stored as an
				// unearned baseline (e.g. goal 8000 written with status 0) so a later rise can be
				// compared; nothing is sent if the badge is already earned.
				if(!checkBadgeStatusByID(badgeID))
				{
					LogUtil.d(TAG, "no get");
					maxDailyGoal=currentGoal;
					badgeStatus=false;
					isPopShare=false;
					intBadgestatus=noGetBadge;
				updateBadge();
				}
				
			}
		}


		else
		if (badgeName.equals("action_Social_idol"))
		{
			badgeID=  AchievementBleEntity.SOCIAL_IDOL_BADGE_ID;
			AchievementBleEntity result=AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(),badgeID);
			if(result==null)
			{
				shares =1;
				badgeStatus=false;
				isPopShare=false;
				intBadgestatus=noGetBadge;
				LogUtil.d(TAG, "result=NULL");

			}
			else
			{
				// The count is the stored count plus this share, and a missing record counts as
				// the first share. Reaching SHARES_COUNT exactly earns the badge with a popup,
				// going past it keeps it earned without a popup, and below it the badge stays
				// unearned.
				shares =result.getShares()+1;
				LogUtil.d(TAG, "shares="+shares+"    SHARES="+AchievementBleEntity.SHARES_COUNT);
				if(shares == AchievementBleEntity.SHARES_COUNT)
				{
					LogUtil.d(TAG, "pop="+shares);
					badgeStatus=true;
					isPopShare=true;
					intBadgestatus=getBadge;
				}else if(shares > AchievementBleEntity.SHARES_COUNT)
				{

					LogUtil.d(TAG, "Nopop="+shares);

					isPopShare=false;
					badgeStatus=true;
					intBadgestatus=getBadge;
				}else
				{
					badgeStatus=false;
					isPopShare=false;
					intBadgestatus=noGetBadge;
				}
			}
			// Unlike the other branches, each social-idol check sends an update, so the new share
			// count is written every time.
			updateBadge();
		}





	}

	

	/**
	 * 检查某个badgeID的成就状态
	 * @param badgeID 
	 */
	private boolean checkBadgeStatusByID(int badgeID) {
		// True only when a stored record exists for the id and marks the badge earned; a missing
		// record counts as not earned.
		AchievementBleEntity result=AchievementBleEntity.queryAchievementDetails(mContext.getContentResolver(), badgeID);
		if(result!=null&&result.isBadgeStatus())
		{
			return true;
		}else 
		{
			return false;
		}
	}

	private void clearHistoryData() {
		// Called after each local write so the next check starts from unset values; shares,
		// badgeName and user_id keep their values.
		maxDailyGoal=-1;
		intBadgestatus=-1;
		badgeStatus=false;
		badgeID=-1;
		isPopShare=false;
		 createTime=-1;
		dirty=false;
		
	}

	/**
	 * 上报服务器
	 */
	private void updateBadge() {
		 // Built from the fields set by check_achievement; createTime is stamped here so the
		 // server request and the later local record carry the same time.
		 badge = new Badge();
			badge.setBadgeId(badgeID);
			badge.setUser_id(user_id);
			badge.setSignalBadeGetCounts(getSignalBadgeCount);
			badge.setMaxGoal(maxDailyGoal);
			LogUtil.d(TAG, "updateBadge maxDailyGoal="+maxDailyGoal);
			badge.setBadgeStatus(intBadgestatus);
			createTime=System.currentTimeMillis();
			badge.setCreatedTimestamp(createTime);
			badge.setShareCount(shares);
			update_Server_Badge();
		// The detail screen opens right after the request is issued, without waiting for the
		// server reply.
		if(isPopShare)
		{
			popUp_Achievement(badgeStatus, badgeID, createTime,maxDailyGoal);
		}
	}



	/**
	 * 本地缓存数据上报本地数据库
	 */
	private void updateLocalDatabase() {
		// Runs from the server callback on success and on failure alike, with dirty telling
		// whether the server accepted the badge.
		AchievementBleEntity entity = new AchievementBleEntity();
		entity.setBadge_id(badgeID);
		LogUtil.d(TAG, "maxDailyGoal=="+maxDailyGoal);
		entity.setMaxDailyGoal(maxDailyGoal);
		entity.setObtainTimestamp(createTime);
		entity.setDirty(dirty);
		entity.setBadgeStatus(badgeStatus);
		String user_id = AccountModel.getInstance().getCurrentAccount().getUid(); // 先取本地的UID值
		// With a blank user id nothing is written and the pending fields are not cleared.
		if (!TextUtil.isBlank(user_id)) {

			entity.setUser_id(user_id);
			entity.setShares(shares);

			AchievementBleEntity.updateAchievementSummary(mContext.getContentResolver(), entity);// 上报数据库

			clearHistoryData();



		}
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);
		LogUtil.d(TAG, "onCreate -->");
		
		// Registered only when mContext is set. onDestroy unregisters under the same check, so the
		// two stay paired. On Android 13+ RECEIVER_NOT_EXPORTED limits this to broadcasts from
		// this app; below that, the app's signature permission does.
		if(mContext!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(mNewComer,new IntentFilter("achievement_badg_command"), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mNewComer,new IntentFilter("achievement_badg_command"), ApkConfig.BROADCAST_PERMISSION, null);
			}
		}
	}
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy -->");
		if(mContext!=null) {
			mContext.unregisterReceiver(mNewComer);
		}
		super.onDestroy();
	}
	@Override
	public void onBindSuccess() {
		super.onBindSuccess();
		LogUtil.d(TAG, "onBindSuccess -->");
	}
	@Override
	public void run() {
		update();
		// A check runs after update() only when a broadcast has set the flag.
		if(isNewAchievement)
		{
			check_achievement();
		}
		LogUtil.v(TAG, "run Step");
	}

	/**
	 * show details
	 * @param status
	 * @param badgeId
	 * @param getTime
	 * @param goals
	 */
	private void popUp_Achievement(boolean status,int badgeId,long getTime,int goals) {

		// The extras carry badge id, goal, time and earned flag for the detail screen;
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
		// context.
		Intent intent = new Intent(mContext, AchievementDetailActivity.class);
		intent.putExtra("badges_position", badgeId);
		intent.putExtra("max_daily_goal", goals);
		intent.putExtra("badges_get_time", getTime);
		intent.putExtra("badges_string_control", status);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		LogUtil.v(TAG, "popUp_Achievement");

		mContext.startActivity(intent);

	}

	/**
	 * 上传
	 */
	private void update_Server_Badge() {
		String device_id=DeviceModel.getInstance().getCurrentDeviceId();
		// error_id 0 sets dirty true; any other error_id or a thrown error sets it false, and the
		// local write follows in every case.
		badgeModel.updateBadge(badge,device_id, new DefaultSubscriber<NetStatus>() {
			@Override
			public void onError(Throwable e) {
				dirty = false;// 每次上报之前dirty = false，成功时再变为true
				updateLocalDatabase();
				super.onError(e);
				Log.i(TAG, "update badge failed bageID=" + badge.getBadgeId());
			}

			@Override
			public void onNext(NetStatus state) {
				super.onNext(state);
				if (state.getError_id() == 0) {
					dirty = true;
					updateLocalDatabase();
					Log.d(TAG, "update badge successful bageID=" + badge.getBadgeId());
				} else {
					dirty = false;
					updateLocalDatabase();
					Log.d(TAG, "update badge failed bageID=" + badge.getBadgeId());
				}
			}
		});
	}

	@Override
	public void onConnect() {
	com.cyrero.movebond.bleTask.clock.Log.i("onConnect ");
							super.onConnect();
						}
	/**
	 * The name is only stored here and acted on later through run(), so a second broadcast
	 * arriving before that check replaces the first name.
	 */
	private BroadcastReceiver mNewComer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		badgeName = intent.getStringExtra(Statics.BADGE_NAME);
			LogUtil.d(TAG, "badgeName="+badgeName);
			
			isNewAchievement=true;
			changed();
		}
	};


}
