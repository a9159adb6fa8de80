/*
 * Shows the stored alarms in a swipeable list, where the user can add, edit, label, switch on and
 * off, repeat and delete them. Each database change runs in an AsyncTask: it rewrites the alarm
 * and its scheduled instance through a ContentResolver, then broadcasts an alarm-changed intent
 * and refreshes the empty-list hint. A cursor loader feeds the inner adapter, and swapCursor
 * animates rows from the positions recorded in mItemIdTopMap just before an add or delete. The
 * adapter's expand, repeat and previous-day state is saved in onSaveInstanceState and passed back
 * to it in onCreate. After a save, a toast built from the current time reports how long it is
 * until the alarm next rings.
 */
package com.cyrero.movebond.models.moveband;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AlarmBleEntity;
import com.cyrero.movebond.bleTask.clock.AlarmUtils;
import com.cyrero.movebond.bleTask.clock.Log;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.AlarmInstance;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.bleTask.clock.widget.TextTime;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.sync.SettingsSyncManager;
import com.cyrero.movebond.util.LogUtil;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.android.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
		android.view.View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String SCROLL_TO_ALARM_INTENT_EXTRA = "deskclock.scroll.to.alarm";
	public static final String ALARM_CREATE_NEW_INTENT_EXTRA = "deskclock.create.new";
	/**
	 * Id of the alarm to scroll to and expand after the next load; -1 means there is none. It is
	 * set by an incoming intent, by an edit in onTimeSet and by the add task, and read in
	 * onLoadFinished.
	 */
	private long mScrollToAlarmId = -1;
	protected static final int ALARM_ADD = 0;
	protected static final int ALARM_DEL = 1;
	protected static final int ALARM_UPD = 2;
	private static final String TAG = AlarmActivity.class.getSimpleName();
	private ImageView mBackImg;
	private ImageButton mAddAlarmImgBtn;
	private TextView mNoAlarmText;
	private SwipeListView mAlarmsList;
	private AlarmItemAdapter mAdapter;
	private Interpolator mExpandInterpolator;
	private Interpolator mCollapseInterpolator;
	/**
	 * Alarm being edited in the time picker; null means the next onTimeSet creates a new alarm
	 * instead of updating one.
	 */
	private Alarm mSelectedAlarm;
	private Bundle mRingtoneTitleCache;
	private static final int ANIMATION_DURATION = 300;
	private static final float EXPAND_DECELERATION = 1f;
	private static final float COLLAPSE_DECELERATION = 0.7f;
	/**
	 * Screen width in pixels, read in onCreate before reload() uses it for the swipe offsets.
	 */
	private static int mDeviceWidth;
	/**
	 * Upper limit on list rows; onClick refuses to open the picker once the adapter holds this
	 * many alarms.
	 */
	private static final int MIXALARMNUM = 10;

	private static final String KEY_EXPANDED_IDS = "expandedIds";
	private static final String KEY_REPEAT_CHECKED_IDS = "repeatCheckedIds";
	private static final String KEY_RINGTONE_TITLE_CACHE = "ringtoneTitleCache";
	private static final String KEY_SELECTED_ALARMS = "selectedAlarms";
	private static final String KEY_PREVIOUS_DAY_MAP = "previousDayMap";
	private static final String KEY_SELECTED_ALARM = "selectedAlarm";
	private static final String KEY_ALARM_LABEL = "alarmLabel";

	private Loader<Cursor> mCursorLoader = null;
	private String smartAlarm = "";
	/**
	 * Maps alarm id to the row's top pixel before an add or delete. The tasks' onPreExecute fills
	 * it on the UI thread and the pre-draw pass in swapCursor reads it and clears it.
	 */
	private ConcurrentHashMap<Long, Integer> mItemIdTopMap = new ConcurrentHashMap<Long, Integer>();

	private Alarm mAddedAlarm;
	private SettingsSyncManager mSyncManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarm);
		Bundle previousDayMap = null;

		long[] expandedIds = null;
		long[] repeatCheckedIds = null;
		long[] selectedAlarms = null;
		long[] alarmLabelArray = null;
		// Each key read here is written in onSaveInstanceState, so both lists must change
		// together; on a first launch every value stays null and the adapter starts empty.
		if (savedInstanceState != null) {
			expandedIds = savedInstanceState.getLongArray(KEY_EXPANDED_IDS);
			repeatCheckedIds = savedInstanceState
					.getLongArray(KEY_REPEAT_CHECKED_IDS);
			mRingtoneTitleCache = savedInstanceState
					.getBundle(KEY_RINGTONE_TITLE_CACHE);
			selectedAlarms = savedInstanceState
					.getLongArray(KEY_SELECTED_ALARMS);
			previousDayMap = savedInstanceState.getBundle(KEY_PREVIOUS_DAY_MAP);
			mSelectedAlarm = savedInstanceState
					.getParcelable(KEY_SELECTED_ALARM);
			alarmLabelArray = savedInstanceState.getLongArray(KEY_ALARM_LABEL);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.blue_10b1fe));
		}

		mSyncManager = SettingsSyncManager.getInstance();
		mAlarmsList = (SwipeListView) findViewById(R.id.example_lv_list);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mNoAlarmText = (TextView) findViewById(R.id.no_alarm_text);
		mAddAlarmImgBtn = (ImageButton) findViewById(R.id.add_alarm_imgbtn);

		mExpandInterpolator = new DecelerateInterpolator(EXPAND_DECELERATION);
		mCollapseInterpolator = new DecelerateInterpolator(
				COLLAPSE_DECELERATION);

		mAddAlarmImgBtn.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
		// The adapter gets the restored id sets, and the list itself so it can scroll rows into
		// view. It is only attached to the list in onResume.
		mAdapter = new AlarmItemAdapter(this, expandedIds, repeatCheckedIds,
				selectedAlarms, previousDayMap, alarmLabelArray, mAlarmsList);

		reload();

		// Loader id 0 with this activity as callbacks; onLoadFinished then hands each new cursor
		// to the adapter.
		mCursorLoader = this.getLoaderManager().initLoader(0, null, this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(STOPALARMBROADCAST);
		// Needs the permission ApkConfig.BROADCAST_PERMISSION from senders; onDestroy unregisters
		// this receiver.
		registerReceiver(mStopAlarmReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter and list listeners are set again on every resume, and the empty-list hint is
		// recomputed from the database.
		updateNoAlarmView();
		mAlarmsList.setAdapter(mAdapter);
		mAlarmsList.setVerticalScrollBarEnabled(false);
		mAlarmsList.setOnCreateContextMenuListener(this);

		Intent Intent = getIntent();
		// Removing each extra after it is handled stops a later resume from opening the picker or
		// scrolling again for the same intent.
		if (Intent.hasExtra(ALARM_CREATE_NEW_INTENT_EXTRA)) {
			boolean creatNew = Intent.getBooleanExtra(ALARM_CREATE_NEW_INTENT_EXTRA, false);
			if (creatNew){
				startCreatingAlarm();
			}
			Intent.removeExtra(ALARM_CREATE_NEW_INTENT_EXTRA);
		} else if (Intent.hasExtra(SCROLL_TO_ALARM_INTENT_EXTRA)) {
			long alarmId = Intent.getLongExtra(SCROLL_TO_ALARM_INTENT_EXTRA, -1);
			if (alarmId != -1) {
				mScrollToAlarmId = alarmId;
				// A loader that has already delivered a cursor does not reload by itself, so a
				// forced load is needed for onLoadFinished to run and scroll to mScrollToAlarmId.
				if (mCursorLoader != null && mCursorLoader.isStarted()) {
                    mCursorLoader.forceLoad();
                }
			}
			Intent.removeExtra(SCROLL_TO_ALARM_INTENT_EXTRA);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mStopAlarmReceiver);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the adapter state to restore it in onCreate
		outState.putLongArray(KEY_EXPANDED_IDS, mAdapter.getExpandedArray());
		outState.putLongArray(KEY_REPEAT_CHECKED_IDS,
				mAdapter.getRepeatArray());
		outState.putLongArray(KEY_SELECTED_ALARMS,
				mAdapter.getSelectedAlarmsArray());
		outState.putBundle(KEY_RINGTONE_TITLE_CACHE, mRingtoneTitleCache);
		outState.putBundle(KEY_PREVIOUS_DAY_MAP,
				mAdapter.getPreviousDaysOfWeekMap());
		outState.putParcelable(KEY_SELECTED_ALARM, mSelectedAlarm);
		outState.putLongArray(KEY_ALARM_LABEL, mAdapter.getAlarmLabelArray());
	}

	private void reload() {
		// Sets the swipe offsets to three quarters of the screen width, so on a 1080-pixel-wide
		// screen both offsets are 810. It also sets a 30 ms swipe animation and lets a long press
		// open a row. onPostExecute of the add task calls this again.
		mAlarmsList.setOffsetLeft(mDeviceWidth * 3 / 4);
		mAlarmsList.setOffsetRight(mDeviceWidth * 3 / 4);
		mAlarmsList.setAnimationTime(30);
		mAlarmsList.setSwipeOpenOnLongPress(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that the list does not take reach the activity; a finger lifted there closes any
		// row that is swiped open.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mAlarmsList.closeOpenedItems();
		}
		return super.onTouchEvent(event);
	}

	private void startCreatingAlarm() {
		// Clearing the selection makes onTimeSet create a new alarm; passing null as the alarm to
		// the dialog opens it for a new time.
		mSelectedAlarm = null;

		AlarmUtils.showTimeEditDialog(getFragmentManager(), null, this,
				DateFormat.is24HourFormat(this));
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		Alarm selectedAlarm = mSelectedAlarm;

		// Creation path. The new alarm gets the system's default alarm ringtone, or the settings
		// alarm-alert URI when none is set, and starts enabled.
		if (selectedAlarm == null) {
			Alarm newAlarm = new Alarm();
			newAlarm.alert = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_ALARM);
			if (newAlarm.alert == null) {
				newAlarm.alert = Uri
						.parse("content://settings/system/alarm_alert");
			}
			newAlarm.hour = hourOfDay;
			newAlarm.minutes = minute;
			newAlarm.enabled = true;

			asyncAddAlarm(newAlarm);
		} else {
			// Edit path. Changing the time always re-enables the alarm, and the id is kept so the
			// next load scrolls to the edited row.
			selectedAlarm.hour = hourOfDay;
			selectedAlarm.minutes = minute;
			selectedAlarm.enabled = true;

			mScrollToAlarmId = selectedAlarm.id;

			selectedAlarm.label.length();
			// The second argument asks for the time-until-alarm toast after the update.
			asyncUpdateAlarm(selectedAlarm, true);

			mSelectedAlarm = null;
		}
	}

	@Override
	public void onTimeCleared(RadialPickerLayout view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.add_alarm_imgbtn:
			// The count comes from the adapter's cursor, so it is the number of rows the loader
			// last delivered.
			if (mAdapter.getCount() < MIXALARMNUM) {
				startCreatingAlarm();
				if (mAdapter.getCount() > 0) {
					mAlarmsList.closeOpenedItems();
				}
			} else {
				Toast.makeText(
						AlarmActivity.this,
						getResources().getString(
								R.string.largest_number_of_five), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * CursorAdapter that builds one alarm row per cursor row, with a collapsed summary and an
	 * expand area for the repeat days. Expanded, repeat-checked and selected rows are kept as sets
	 * of alarm ids, not positions, so they survive reloads and reordering.
	 */
	public class AlarmItemAdapter extends CursorAdapter {
		private final LayoutInflater mFactory;
		private final Context mContext;
		private final SwipeListView mList;
		// Alarm expanding and collapsing times
		private static final int EXPAND_DURATION = 0;
		private static final int COLLAPSE_DURATION = 0;

		/**
		 * Ids of expanded rows; bindView reads it to restore the expanded state when a row view is
		 * reused.
		 */
		private final HashSet<Long> mExpanded = new HashSet<Long>();

		/**
		 * Ids whose repeat box the user has checked. bindExpandArea also shows the day row when
		 * the stored days already repeat.
		 */
		private final HashSet<Long> mRepeatChecked = new HashSet<Long>();

		/**
		 * Ids of alarms whose on/off switch is shown disabled in bindView.
		 */
		private final HashSet<Long> mSelectedAlarms = new HashSet<Long>();

		private final HashSet<Long> mAlarmLabel = new HashSet<Long>();

		/**
		 * Alarm id, as a string key, mapped to the day bit set held just before repeat was
		 * unchecked, so checking it again restores those days.
		 */
		private Bundle mPreviousDaysOfWeekMap = new Bundle();

		/**
		 * Alarm id for the next run of mScrollRunnable; expandAlarm sets it and the runnable
		 * resets it to -1 after use.
		 */
		private long mScrollAlarmId = -1;

		/**
		 * Posted after a row expands. It finds the row's view by alarm id and asks the list to
		 * show that rectangle, so the whole expanded row can be seen. If the row is not among the
		 * list's current children, nothing scrolls.
		 */
		private final Runnable mScrollRunnable = new Runnable() {
			@Override
			public void run() {
				if (mScrollAlarmId != -1) {
					View v = getViewById(mScrollAlarmId);
					if (v != null) {
						Rect rect = new Rect(v.getLeft(), v.getTop(),
								v.getRight(), v.getBottom());

						mList.requestChildRectangleOnScreen(v, rect, false);
					}
					mScrollAlarmId = -1;
				}
			}
		};

		// Used to calculate position of expanded views for animations.
		private final int mCollapseExpandHeight;

		// Alarm Item view holder pattern
		public class ItemHolder {
			LinearLayout alarmItem;
			TextTime clock;
			Switch onoff;
			Switch smartalarmonoff;
			TextView daysOfWeek;
			TextView label;
			TextView labelText;
			ImageView delete;
			TextView deleteText;
			View summary;

			View expandArea;
			LinearLayout smartwakeup;
			View arrow;

			LinearLayout repeatDays;
			ViewGroup[] dayButtonParents = new ViewGroup[7];
			ToggleButton[] dayButtons = new ToggleButton[7];
			CheckBox repeat;

			View collapseExpandArea;
			// Other states
			Alarm alarm;
		}

		// Calendar day constants in the order the day buttons are shown
		private int[] DAY_ORDER = null;

		private final String[] mShortWeekDayStrings;
		private final Typeface mRobotoBold;
		private final Typeface mRobotoNormal;

		public AlarmItemAdapter(Context context, long[] expandedIds,
				long[] repeatCheckedIds, long[] selectedAlarms,
				Bundle previousDaysOfWeekMap, long[] alarmLabelLong,
				SwipeListView list) {
			// Starts with no cursor; onLoadFinished supplies it through swapCursor.
			super(context, null, 0);

			mContext = context;
			mFactory = LayoutInflater.from(mContext);
			mList = list;

			LogUtil.i(TAG, "locale---->" + Locale.getDefault().getLanguage());
			// Spanish and Russian locales show Monday first; every other locale shows Sunday
			// first. The labels follow the same order so each button's text matches its DAY_ORDER
			// entry.
			if ("es".equals(Locale.getDefault().getLanguage())
					|| "ru".equals(Locale.getDefault().getLanguage())) {
				DAY_ORDER = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
						Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
						Calendar.SATURDAY, Calendar.SUNDAY, };
				mShortWeekDayStrings = new String[] {
						mContext.getString(R.string.Monday_short),
						mContext.getString(R.string.Tuesday_short),
						mContext.getString(R.string.Wednesday_short),
						mContext.getString(R.string.Thursday_short),
						mContext.getString(R.string.Friday_short),
						mContext.getString(R.string.Saturday_short),
						mContext.getString(R.string.Sunday_short) };
			} else {
				DAY_ORDER = new int[] { Calendar.SUNDAY, Calendar.MONDAY,
						Calendar.TUESDAY, Calendar.WEDNESDAY,
						Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, };
				mShortWeekDayStrings = new String[] {
						mContext.getString(R.string.Sunday_short),
						mContext.getString(R.string.Monday_short),
						mContext.getString(R.string.Tuesday_short),
						mContext.getString(R.string.Wednesday_short),
						mContext.getString(R.string.Thursday_short),
						mContext.getString(R.string.Friday_short),
						mContext.getString(R.string.Saturday_short) };
			}
			mRobotoBold = Typeface.create("sans-serif-condensed",
					Typeface.BOLD);
			mRobotoNormal = Typeface.create("sans-serif-condensed",
					Typeface.NORMAL);

			// Each saved array is null on a fresh start, so only the sets that were saved are
			// filled.
			if (expandedIds != null) {
				buildHashSetFromArray(expandedIds, mExpanded);
			}

			if (repeatCheckedIds != null) {
				buildHashSetFromArray(repeatCheckedIds, mRepeatChecked);
			}

			if (previousDaysOfWeekMap != null) {
				mPreviousDaysOfWeekMap = previousDaysOfWeekMap;
			}

			if (selectedAlarms != null) {
				buildHashSetFromArray(selectedAlarms, mSelectedAlarms);
			}

			if (alarmLabelLong != null) {
				buildHashSetFromArray(alarmLabelLong, mAlarmLabel);
			}
			mCollapseExpandHeight = (int) mContext.getResources()
					.getDimension(R.dimen.collapse_expand_height);
		}

		public void removeSelectedId(int id) {
			// The cast is needed because the set holds Long. Passing an int would box it to
			// Integer, which never equals a Long, so nothing would be removed.
			mSelectedAlarms.remove((long) id);
		}

		// creates a new view for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns null when the cursor no longer has this position, which can happen if the
			// list asks for a row before it learns that the cursor shrank.
			if (!getCursor().moveToPosition(position)) {
				// May happen if we get notified that the cursor changed before
				// we
				// update the list.
				return null;
			}

			if (convertView == null) {
				convertView = newView(mContext, getCursor(), parent);
			} else {
				// recycle only views that have the clock and no translation,
				// otherwise create a new one
				final boolean needToSetFont = convertView
						.findViewById(R.id.digital_clock) == null;
				// A view left shifted by a swipe or by the swapCursor translation, or one that
				// lacks the clock view, is not reused; a fresh row is inflated instead.
				if(convertView.getTranslationX()!=0||convertView.getTranslationY()!=0||needToSetFont){
					convertView = newView(mContext, getCursor(), parent);
				}

			}
			bindView(convertView, mContext, getCursor());
			return convertView;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = mFactory.inflate(R.layout.alarm_time, parent,
					false);

			setNewHolder(view);
			return view;
		}

		@Override
		public synchronized Cursor swapCursor(Cursor cursor) {
			// Compare the tops recorded before the update with the new
			// positions so the deltas can be animated.

			final Cursor oldCursor = super.swapCursor(cursor);
			// With no recorded tops and no added alarm there is nothing to animate, so the swap
			// returns at once.
			if (mItemIdTopMap.isEmpty() && mAddedAlarm == null) {
				return oldCursor;
			}

			final ListView list = mAlarmsList;
			final ViewTreeObserver observer = list.getViewTreeObserver();

			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				private View mAddedView;

				@Override
				public boolean onPreDraw() {
					// Runs once: the listener removes itself before the first draw that uses the
					// new rows.
					if (observer.isAlive()) {
						observer.removeOnPreDrawListener(this);
					}

					// Create a map from id to top of the view in its new
					// position for
					// all the visible views and then compare it against the map
					// before
					// the update to determine which views have moved and
					// animate them.

					boolean needToEnable = true;
					int firstPosition = list.getFirstVisiblePosition();

					for (int i = 0, n = list.getChildCount(); i < n; i++) {
						View view = list.getChildAt(i);
						// Row ids are read from the adapter by absolute position, the first
						// visible position plus the child index.
						final long id = mAdapter.getItemId(firstPosition + i);

						// The added alarm's row starts invisible and fades in after the other rows
						// finish moving.
						if (mAddedAlarm != null && id == mAddedAlarm.id) {
							mAddedView = view;
							view.setAlpha(0);
						} else {

							Integer previousTopObj = mItemIdTopMap.get(id);
							int top = view.getTop();

							// If it's a newly added list item, it was not in
							// the
							// previous list view. Give it the height of another
							// list item since it will
							// conceptually be replacing it.
							if (previousTopObj == null) {
								// A row that had no recorded top enters from one row height plus
								// divider below its place, or above it when it is the first child.
								// For example, a 100-pixel row with a 2-pixel divider, now at top
								// 300, starts at 402.
								int offsetTop = view.getHeight()
										+ list.getDividerHeight();
								if (i <= 0) {
									offsetTop = -offsetTop;
								}
								previousTopObj = top + offsetTop;
							}

							if (previousTopObj != top) {
								// Animate the entry
								final int delta = previousTopObj - top;
								view.setTranslationY(delta);
								view.animate()
										.setDuration(ANIMATION_DURATION)
										.translationY(0);

								// Only the first moving row gets the end action, which fades in
								// the added row and then re-enables the list that the add or
								// delete task disabled.
								if (needToEnable) {
									needToEnable = false;
									final View addedView = mAddedView;
									view.animate().withEndAction(new Runnable() {
										@Override
										public void run() {
											if (addedView != null) {
												addedView
														.animate()
														.alpha(1f)
														.setDuration(
																ANIMATION_DURATION)
														.withEndAction(
																new Runnable() {
																	@Override
																	public void run() {
																		list.setEnabled(true);
																	}
																});
											} else {
												list.setEnabled(true);
											}
										}
									});
								}
							}
						}
					}

					// If no row moved, the fade-in and the re-enabling happen here instead.
					if (needToEnable) {
						if (mAddedView != null) {
							mAddedView.animate().alpha(1f)
									.setDuration(ANIMATION_DURATION)
									.withEndAction(new Runnable() {
										@Override
										public void run() {
											list.setEnabled(true);
										}
									});
						} else {
							list.setEnabled(true);
						}
					}
					// Clears the shared state so a later cursor swap that was not caused by an add
					// or delete does not animate.
					mAddedAlarm = null;
					mItemIdTopMap.clear();
					// True lets this frame draw with the translations already in place.
					return true;
				}
			});
			return oldCursor;
		}

		// Creates the view holder for an item view
		private void setNewHolder(View view) {
			// Looks up every row child once and builds the seven day buttons inside the
			// repeat-days row.
			final ItemHolder holder = new ItemHolder();

			holder.alarmItem = (LinearLayout) view.findViewById(R.id.front);

			holder.clock = (TextTime) view.findViewById(R.id.digital_clock);

			holder.onoff = (Switch) view.findViewById(R.id.onoff);

			holder.onoff.setTypeface(mRobotoNormal);
			holder.daysOfWeek = (TextView) view.findViewById(R.id.daysOfWeek);
			holder.label = (TextView) view.findViewById(R.id.label);
			holder.labelText = (TextView) view.findViewById(R.id.label_text);

			holder.delete = (ImageView) view.findViewById(R.id.delete_btn);
			holder.deleteText = (TextView) view.findViewById(R.id.delete_text);
			holder.summary = view.findViewById(R.id.summary);

			holder.expandArea = view.findViewById(R.id.expand_area);
			holder.arrow = view.findViewById(R.id.arrow);
			holder.repeat = (CheckBox) view.findViewById(R.id.repeat_onoff);
			holder.repeatDays = (LinearLayout) view
					.findViewById(R.id.repeat_days);

			holder.collapseExpandArea = view.findViewById(R.id.collapse_expand);

			holder.smartwakeup = (LinearLayout) view
					.findViewById(R.id.wakeup_layout);
			holder.smartalarmonoff = (Switch) view
					.findViewById(R.id.smart_alarm_onoff);

			final int defaultColor = Color.rgb(0x00, 0xcc, 0xd4);
			// Build button for each day.
			for (int i = 0; i < 7; i++) {
				final ViewGroup dayButtonFrame = (ViewGroup) mFactory.inflate(
						R.layout.day_button, holder.repeatDays, false);
				final ToggleButton dayButton = (ToggleButton) dayButtonFrame
						.getChildAt(0);
				dayButton.setText(mShortWeekDayStrings[i]);
				dayButton.setTextOn(mShortWeekDayStrings[i]);
				dayButton.setTextOff(mShortWeekDayStrings[i]);
				dayButton.setTextColor(defaultColor);
				holder.repeatDays.addView(dayButtonFrame);
				holder.dayButtons[i] = dayButton;
				holder.dayButtonParents[i] = dayButtonFrame;
			}
			view.setTag(holder);
		}

		/**
		 * Asks for a label in a plain text field. OK stores the text on this alarm and saves it
		 * without the time toast; Cancel just closes.
		 */
		public void showLabelDialog(final Alarm alarm) {
			AlertDialog.Builder Dialog = new AlertDialog.Builder(mContext);
			Dialog.setTitle(getString(R.string.lable));
			final EditText edittext = new EditText(mContext);
			Dialog.setView(edittext);

			Dialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alarm.label = edittext.getText().toString();
							asyncUpdateAlarm(alarm, false);
							dialog.dismiss();
						}
					});
			Dialog.show();
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {
			// A fresh Alarm is built from the cursor row on every bind, so changes made in the
			// listeners live only until the next load rebinds the row.
			final Alarm alarm = new Alarm(cursor);
			if (view.getTag() == null) {
				setNewHolder(view);
			}
			final ItemHolder itemHolder = (ItemHolder) view.getTag();
			itemHolder.alarm = alarm;
			// The listener is removed before setChecked, because otherwise the checked state set
			// from the database would fire the listener and write the alarm back.
			itemHolder.onoff.setOnCheckedChangeListener(null);
			itemHolder.onoff.setChecked(alarm.enabled);

			itemHolder.arrow.setClickable(true);
			itemHolder.arrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAlarmExpanded(itemHolder.alarm)) {
						collapseAlarm(itemHolder, true);
					} else {
						expandAlarm(itemHolder, true);
					}
				}
			});

			itemHolder.deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row view is passed in so the delete task can leave it out when it
					// records the row tops for the removal animation.
					asyncDeleteAlarm(alarm, view);
					mAlarmsList.closeOpenedItems();
				}
			});

			// An alarm with an empty label shows the generic label string as its tap target.
			if (alarm.label.isEmpty()) {
				itemHolder.labelText.setText(getString(R.string.lable));
			} else {
				itemHolder.labelText.setText(alarm.label);
			}
			itemHolder.labelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLabelDialog(alarm);
				}
			});
			// An alarm in the selected set is drawn at full opacity with its switch disabled. Any
			// other alarm is dimmed when its switch is off.
			if (mSelectedAlarms.contains(itemHolder.alarm.id)) {
				setItemAlpha(itemHolder, true);
				itemHolder.onoff.setEnabled(false);
			} else {
				itemHolder.onoff.setEnabled(true);
				setItemAlpha(itemHolder, itemHolder.onoff.isChecked());
			}

			final boolean is24HourFormat = DateFormat
					.is24HourFormat(mContext);

			itemHolder.clock.setFormat((int) mContext.getResources()
					.getDimension(R.dimen.alarm_label_size));
			// The AM/PM flag is worked out from the 24-hour value, so 13 gives false and 9 gives
			// true.
			itemHolder.clock.setTime(alarm.hour, alarm.minutes, alarm.hour < 12, is24HourFormat);

			itemHolder.clock.setClickable(true);
			itemHolder.clock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks this alarm for editing so onTimeSet updates it rather than creating a
					// new one, and expands the row and scrolls it into view.
					mSelectedAlarm = itemHolder.alarm;
					AlarmUtils.showTimeEditDialog(getFragmentManager(), alarm,
							AlarmActivity.this,
							DateFormat.is24HourFormat(AlarmActivity.this));

					expandAlarm(itemHolder, true);
					itemHolder.alarmItem.post(mScrollRunnable);
				}
			});

			OnCheckedChangeListener onoffCheckedChange = new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean checked) {
					// The database is written only when the switch disagrees with the stored
					// state. A deleteAfterUse alarm is always written here, with its flag cleared,
					// so it becomes an ordinary alarm again.
					if (checked != alarm.enabled) {
						setItemAlpha(itemHolder, checked);
						alarm.enabled = checked;
						asyncUpdateAlarm(alarm, alarm.enabled);
						LogUtil.d(TAG, "checked != alarm.enabled");
					}
					if (alarm.deleteAfterUse) {
						setItemAlpha(itemHolder, checked);
						alarm.enabled = checked;
						alarm.deleteAfterUse = false;
						asyncUpdateAlarm(alarm,alarm.enabled);
						LogUtil.d(TAG, "alarm.deleteAfterUse");
					}
				}
			};
			itemHolder.onoff.setOnCheckedChangeListener(onoffCheckedChange);
			// The expanded state comes from mExpanded by id, so it follows the alarm when the row
			// is bound to a recycled view.
			boolean expanded = isAlarmExpanded(alarm);
			itemHolder.expandArea.setVisibility(expanded ? View.VISIBLE
					: View.GONE);
			itemHolder.summary.setVisibility(expanded ? View.GONE
					: View.VISIBLE);
			// The summary text is the day list from DaysOfWeek, shown only when it is not empty;
			// tapping it expands the row.
			String sDays = smartAlarm + alarm.daysOfWeek.toString(AlarmActivity.this, false);

			String daysAndlabel = "";
			if (sDays != null && sDays.length() != 0) {
				daysAndlabel = daysAndlabel + "  ";
				itemHolder.daysOfWeek.setText(sDays);
				itemHolder.daysOfWeek.setVisibility(View.VISIBLE);
				itemHolder.daysOfWeek.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						expandAlarm(itemHolder, true);
						itemHolder.alarmItem.post(mScrollRunnable);
					}
				});
			} else {
				itemHolder.daysOfWeek.setVisibility(View.GONE);
			}

			if (alarm.label != null && alarm.label.length() != 0) {
				daysAndlabel = alarm.label + daysAndlabel;
				itemHolder.label.setText(daysAndlabel);
				itemHolder.label.setVisibility(View.GONE);
				itemHolder.label.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						expandAlarm(itemHolder, true);
						itemHolder.alarmItem.post(mScrollRunnable);
					}
				});
			} else {
				itemHolder.label.setVisibility(View.GONE);
			}

			// A rebind never animates; it only sets the arrow and the visibility to match the
			// stored state.
			if (expanded) {
				expandAlarm(itemHolder, false);
			} else {
				collapseAlarm(itemHolder, false);
			}

			// An empty click handler keeps taps on the row's front from reaching other handlers.
			itemHolder.alarmItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		/**
		 * Binds the repeat box and the seven day buttons to this alarm. Every change to either
		 * saves the alarm with the time toast.
		 */
		private void bindExpandArea(final ItemHolder itemHolder,
				final Alarm alarm) {

			// The repeat row is shown if the user checked it in this session or if the stored days
			// already repeat.
			if (mRepeatChecked.contains(alarm.id) || itemHolder.alarm.daysOfWeek.isRepeating()) {
				itemHolder.repeat.setChecked(true);
				itemHolder.repeatDays.setVisibility(View.VISIBLE);
			} else {
				itemHolder.repeat.setChecked(false);
				itemHolder.repeatDays.setVisibility(View.GONE);
			}
			itemHolder.repeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean checked = ((CheckBox) v).isChecked();
					if (checked) {
						itemHolder.repeatDays.setVisibility(View.VISIBLE);
						mRepeatChecked.add(alarm.id);
						alarm.smart_alarm_enable = true;
						// Restores the days saved when repeat was last unchecked. Bundle.getInt
						// gives 0 for an id with no entry, and then every day in DAY_ORDER is
						// turned on.
						int bitSet = mPreviousDaysOfWeekMap.getInt("" + alarm.id);
						alarm.daysOfWeek.setBitSet(bitSet);
						if (!alarm.daysOfWeek.isRepeating()) {
							alarm.daysOfWeek.setDaysOfWeek(true, DAY_ORDER);
						}
						updateDaysOfWeekButtons(itemHolder, alarm.daysOfWeek);
					} else {
						itemHolder.repeatDays.setVisibility(View.GONE);
						mRepeatChecked.remove(alarm.id);
						alarm.smart_alarm_enable = false;
						// Saves the current days under the id before clearing them, so checking
						// repeat again brings them back.
						int bitSet = alarm.daysOfWeek.getBitSet();
						mPreviousDaysOfWeekMap.putInt("" + alarm.id, bitSet);
						alarm.daysOfWeek.clearAllDays();
					}
					asyncUpdateAlarm(alarm, true);
				}
			});

			updateDaysOfWeekButtons(itemHolder, alarm.daysOfWeek);

			for (int i = 0; i < 7; i++) {
				final int buttonIndex = i;

				itemHolder.dayButtonParents[i]
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The click lands on the button's frame, so the child button is
								// toggled here and its new state decides whether the day is set or
								// cleared.
								itemHolder.dayButtons[buttonIndex].toggle();
								final boolean checked = itemHolder.dayButtons[buttonIndex]
										.isChecked();
								final int day = DAY_ORDER[buttonIndex];
								alarm.daysOfWeek.setDaysOfWeek(checked, day);
								if (checked) {
									turnOnDayOfWeek(itemHolder, buttonIndex);
								} else {
									turnOffDayOfWeek(itemHolder, buttonIndex);
									// When the last day is turned off, the day row is hidden, the
									// repeat flag is dropped and the saved days are reset to 0, so
									// the next check of repeat turns on all days.
									if (!alarm.daysOfWeek.isRepeating()) {
										itemHolder.repeatDays
												.setVisibility(View.GONE);
										mRepeatChecked.remove(alarm.id);
										mPreviousDaysOfWeekMap.putInt("" + alarm.id, 0);
									}
								}
								asyncUpdateAlarm(alarm, true);
							}
						});
			}
		}

		private void setItemAlpha(ItemHolder itemHolder, boolean enabled) {
			// Set everything to be transparent if it is not enabled.
			final float padItem = enabled ? 1.0f : 0.5f;
			final int blackColor = Color.rgb(0x00, 0x00, 0x00);
			final int grayColor = Color.rgb(0x99, 0x99, 0x99);
			itemHolder.clock.setAlpha(padItem);
			itemHolder.clock.setTextColor(enabled ? blackColor : grayColor);
			itemHolder.summary.setAlpha(padItem);
			itemHolder.expandArea.setAlpha(padItem);
			itemHolder.deleteText.setAlpha(padItem);
			itemHolder.daysOfWeek.setAlpha(padItem);
		}

		private void updateDaysOfWeekButtons(ItemHolder itemHolder,
				DaysOfWeek daysOfWeek) {
			// Button i is on when the set of days holds DAY_ORDER[i]. For example, in a
			// Sunday-first locale Calendar.MONDAY turns on button 1.
			final HashSet<Integer> setDays = daysOfWeek.getSetDays();
			for (int i = 0; i < 7; i++) {
				if (setDays.contains(DAY_ORDER[i])) {
					turnOnDayOfWeek(itemHolder, i);
				} else {
					turnOffDayOfWeek(itemHolder, i);
				}
			}
		}

		private void turnOffDayOfWeek(ItemHolder itemHolder, int dayIndex) {
			final int defaultColor = Color.rgb(0x00, 0xcc, 0xd4);
			itemHolder.dayButtons[dayIndex].setChecked(false);
			itemHolder.dayButtons[dayIndex].setTypeface(mRobotoNormal);
			itemHolder.dayButtons[dayIndex].setTextColor(defaultColor);
		}

		private void turnOnDayOfWeek(ItemHolder itemHolder, int dayIndex) {
			final int checkedColor = Color.rgb(0xff, 0xff, 0xff);
			itemHolder.dayButtons[dayIndex].setChecked(true);
			itemHolder.dayButtons[dayIndex].setTypeface(mRobotoNormal);
			itemHolder.dayButtons[dayIndex].setTextColor(checkedColor);
		}

		/**
		 * Marks an alarm as expanded before its row is bound; scrollToAlarm calls it so the row
		 * the list scrolls to opens.
		 */
		public void setNewAlarm(long alarmId) {
			mExpanded.add(alarmId);
		}

		/**
		 * Records the id as expanded, binds the day controls and sets the scroll target. Without
		 * animation it only turns the arrow to 180 degrees. With animation it grows the row from
		 * its current height to the new measured height.
		 */
		private void expandAlarm(final ItemHolder itemHolder, boolean animate) {
			mExpanded.add(itemHolder.alarm.id);

			bindExpandArea(itemHolder, itemHolder.alarm);

			mScrollAlarmId = itemHolder.alarm.id;

			// Save the starting height so we can animate from this value.
			final int startingHeight = itemHolder.alarmItem.getHeight();

			// Set the expand area to visible so we can measure the height to
			// animate to.
			itemHolder.expandArea.setVisibility(View.VISIBLE);
			itemHolder.labelText.setVisibility(View.VISIBLE);
			if (!animate) {
				itemHolder.arrow.setRotation(180f);

				final ViewTreeObserver observer = mAlarmsList
						.getViewTreeObserver();

				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}

						return true;

					}
				});
			} else {
				final ViewTreeObserver observer = mAlarmsList
						.getViewTreeObserver();
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}

						// Use this to calculate the full animation height.
						final int heightDelta = itemHolder.alarmItem
								.getHeight() - startingHeight;
						final int collapseHeight = itemHolder.collapseExpandArea
								.getHeight();

						// Set the height back to the start state of the
						// animation.
						itemHolder.alarmItem.getLayoutParams().height = startingHeight;
						// Shift the expand area up so it doesn't flash
						// before the animation starts.
						((FrameLayout.LayoutParams) itemHolder.expandArea.getLayoutParams())
								.setMargins(0, -heightDelta, 0, collapseHeight);
						itemHolder.alarmItem.requestLayout();

						// Set up the animator to increase the height of the
						// main container.
						final ValueAnimator animator = ValueAnimator
								.ofFloat(0f, 1f).setDuration(EXPAND_DURATION);
						animator.setInterpolator(mExpandInterpolator);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(
									ValueAnimator valueAnimator) {
								final Float value = (Float) valueAnimator
										.getAnimatedValue();
								// At animated value v the height is start plus delta times v and
								// the top margin is minus delta times (1 minus v). For a 120-pixel
								// row growing by 80 pixels, v of 0.5 gives a height of 160 and a
								// margin of -40.
								itemHolder.alarmItem.getLayoutParams().height = (int) (startingHeight + (heightDelta * value));
								((FrameLayout.LayoutParams) itemHolder.expandArea
										.getLayoutParams())
										.setMargins(0,
												(int) -(heightDelta * (1 - value)),
												0, collapseHeight);
								itemHolder.arrow.setRotation(180f * value);
								itemHolder.summary.setAlpha(1f - value);
								itemHolder.alarmItem.requestLayout();
							}

						});

						animator.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Reset the height to WRAP_CONTENT.
								itemHolder.alarmItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								itemHolder.arrow.setRotation(180f);
								itemHolder.summary.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

						});

						animator.start();
						// False cancels this frame, so the first frame drawn is the one with the
						// reset height and margins.
						return false;
					}
				});
			}
		}

		private boolean isAlarmExpanded(Alarm alarm) {
			return mExpanded.contains(alarm.id);
		}

		/**
		 * Drops the id from mExpanded and hides the expand area. The label text stays visible only
		 * when the alarm has a label. With animation, the row shrinks from its expanded height to
		 * the collapsed height.
		 */
		private void collapseAlarm(final ItemHolder itemHolder, boolean animate) {
			mExpanded.remove(itemHolder.alarm.id);

			// Save the starting height so we can animate from this value.
			final int startingHeight = itemHolder.alarmItem.getHeight();

			itemHolder.expandArea.setVisibility(View.GONE);
			if (itemHolder.alarm.label.isEmpty()) {
				itemHolder.labelText.setVisibility(View.GONE);
			} else {
				itemHolder.labelText.setVisibility(View.VISIBLE);
			}
			if (!animate) {
				itemHolder.arrow.setRotation(0f);
				return;
			}

			final ViewTreeObserver observer = mAlarmsList
					.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (observer.isAlive()) {
						observer.removeOnPreDrawListener(this);
					}
					// Measured after layout with the expand area gone, so heightDelta is zero or
					// less and the animated height shrinks from the start.
					final int heightDelta = itemHolder.alarmItem.getHeight()
							- startingHeight;
					// Re-show the expand area and summary so they can
					// animate out.
					itemHolder.expandArea.setVisibility(View.VISIBLE);
					itemHolder.summary.setVisibility(View.VISIBLE);
					itemHolder.summary.setAlpha(1f);

					// Create an animator to animate both the frame height and
					// view positions
					// in conjunction.
					final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f)
							.setDuration(COLLAPSE_DURATION);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							final Float value = (Float) valueAnimator
									.getAnimatedValue();
							// At value v the height is start plus delta times v. Because delta is
							// zero or less, the row shrinks, and the top margin moves the expand
							// area up by the same amount.
							itemHolder.alarmItem.getLayoutParams().height = (int) (startingHeight + heightDelta
									* value);
							// Move the expand area by how much the height
							// changed.
							((FrameLayout.LayoutParams) itemHolder.expandArea
									.getLayoutParams()).setMargins(0,
									(int) (heightDelta * value),
									0, mCollapseExpandHeight);

							itemHolder.arrow.setRotation(180f * (1f - value));
							itemHolder.summary.setAlpha(value);
							itemHolder.alarmItem.requestLayout();
						}
					});

					animator.setInterpolator(mCollapseInterpolator);
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							itemHolder.alarmItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							// Restore the expand area margins.
							((FrameLayout.LayoutParams) itemHolder.expandArea
									.getLayoutParams())
									.setMargins(
											0,
											0,
											0, mCollapseExpandHeight);
							itemHolder.expandArea.setVisibility(View.GONE);
							itemHolder.arrow.setRotation(0f);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.start();
					// Skips the current frame so the row is not drawn collapsed before the
					// animator's first update.
					return false;
				}
			});
		}

		/**
		 * Searches the list's current child views for the row whose holder has this alarm id;
		 * returns null when that row is not laid out.
		 */
		private View getViewById(long id) {
			for (int i = 0; i < mList.getCount(); i++) {
				View v = mList.getChildAt(i);
				if (v != null) {
					ItemHolder h = (ItemHolder) v.getTag();
					if (h != null && h.alarm.id == id) {
						return v;
					}
				}
			}
			return null;
		}

		/**
		 * Copies the set into a long array for the instance-state Bundle; the order follows the
		 * HashSet's iteration order.
		 */
		public long[] getExpandedArray() {
			final int count = mExpanded.size();
			final long[] ids = new long[count];
			int i = 0;
			for (long id : mExpanded) {
				ids[i] = id;
				i++;
			}
			return ids;
		}

		public long[] getSelectedAlarmsArray() {
			final int count = mSelectedAlarms.size();
			final long[] ids = new long[count];
			int i = 0;
			for (long id : mSelectedAlarms) {
				ids[i] = id;
				i++;
			}
			return ids;
		}

		public long[] getRepeatArray() {
			final int count = mRepeatChecked.size();
			final long[] ids = new long[count];
			int i = 0;
			for (long id : mRepeatChecked) {
				ids[i] = id;
				i++;
			}
			return ids;
		}

		public long[] getAlarmLabelArray() {
			final int count = mAlarmLabel.size();
			final long[] ids = new long[count];
			int i = 0;
			for (long id : mAlarmLabel) {
				ids[i] = id;
				i++;
			}
			return ids;
		}

		/**
		 * Returns the live Bundle and not a copy, so onSaveInstanceState stores the map as it
		 * stands.
		 */
		public Bundle getPreviousDaysOfWeekMap() {
			return mPreviousDaysOfWeekMap;
		}

		/**
		 * Adds each id to the set; ids that appear twice are kept once.
		 */
		private void buildHashSetFromArray(long[] ids, HashSet<Long> set) {
			for (long id : ids) {
				set.add(id);
			}
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return Alarm.getAlarmsCursorLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The scroll runs after the swap, so the adapter already holds the new rows when the
		// alarm's position is looked up.
		mAdapter.swapCursor(cursor);

		if (mScrollToAlarmId != -1){
            scrollToAlarm(mScrollToAlarmId);
            mScrollToAlarmId = -1;
        }
	
	}
	 /**
	  * Finds the row position by a linear scan of item ids. If it is found, the row is marked
	  * expanded and the list scrolls it to the top; an id no longer in the cursor is ignored.
	  */
	 private void scrollToAlarm(long alarmId) {
	        // Use alarmId to determine the view position
	        int position = -1;
	        for (int i = 0; i < mAdapter.getCount(); i++) {
	            long id = mAdapter.getItemId(i);
	            if (id == alarmId) {
	                position = i;
	                break;
	            }
	        }

	        if (position >= 0) {
	        	mAdapter.setNewAlarm(alarmId);
	            mAlarmsList.smoothScrollToPositionFromTop(position, 0);
	        }
	    }
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);

	}

	/**
	 * Inserts a new alarm in the background and schedules its next instance. The add also sets
	 * mScrollToAlarmId, so the next load scrolls to the new row and opens it.
	 */
	private void asyncAddAlarm(final Alarm alarm) {
		final Context context = getApplicationContext();
		new AsyncTask<Void, Void, AlarmInstance>() {
			@Override
			public synchronized void onPreExecute() {
				// On the UI thread before the insert, the list is disabled and the top of each
				// visible row is stored by id, so swapCursor can animate the rows to their new
				// places.
				final ListView list = mAlarmsList;
				mAlarmsList.setEnabled(false);
				final int firstPosition = list.getFirstVisiblePosition();
				for (int i = 0, n = list.getChildCount(); i < n; i++) {
					View view = list.getChildAt(i);
					final long id = mAdapter.getItemId(firstPosition + i);
					final int top = view.getTop();
					mItemIdTopMap.put(id, top);
				}
			}

			@Override
			protected AlarmInstance doInBackground(Void... parameters) {
				if (context == null || alarm == null) {
					return null;
				}
				ContentResolver resolver = context.getContentResolver();
				Alarm a = Alarm.addAlarm(resolver, alarm);
				// Written on the background thread; onLoadFinished reads it on the UI thread.
				mScrollToAlarmId = a.id;
				if (a.enabled) {
					return setupAlarmInstance(context, a);
				}
				return null;
			}

			@Override
			protected void onPostExecute(AlarmInstance instance) {
				// A null instance means the alarm was not enabled or not inserted. Then no
				// broadcast or toast is sent, and the list is enabled again by the swapCursor
				// pre-draw pass.
				if (instance == null) {
					return;
				}
				mAlarmsList.setEnabled(true);
				reload();
				sendAlarmchanged();
				alarmPopupToast(alarm);
			}
		}.execute();
	}

	/**
	 * Saves an edited alarm in the background. Old instances are deleted before the update and a
	 * new instance is made only if the alarm is enabled, so a disabled alarm has none.
	 */
	private void asyncUpdateAlarm(final Alarm alarm,
                                  final boolean popToast) {
		final Context context = getApplicationContext();
		new AsyncTask<Void, Void, AlarmInstance>() {
			@Override
			protected AlarmInstance doInBackground(Void... parameters) {
				ContentResolver resolver = context.getContentResolver();
				// Dismiss all old instances of the alarm.
				AlarmInstance.deleteAllInstances(resolver, alarm.id);

				// Update the alarm.
				Alarm.updateAlarm(resolver, alarm);
				if (alarm.enabled) {
					return setupAlarmInstance(context, alarm);
				}

				return null;
			}

			@Override
			protected void onPostExecute(AlarmInstance instance) {
				// The broadcast and the empty-hint refresh run on every update. The toast runs
				// only when the caller asks for it, and alarmPopupToast shows nothing for a
				// disabled alarm.
				sendAlarmchanged();
				if (popToast) {
					alarmPopupToast(alarm);
				}
			}
		}.execute();
	}

	/**
	 * Deletes an alarm and its instances in the background, first recording the tops of the other
	 * visible rows so swapCursor can close the gap with animation.
	 */
	private void asyncDeleteAlarm(final Alarm alarm, final View viewToRemove) {
		final Context context = getApplicationContext();
		AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {
			@Override
			public synchronized void onPreExecute() {
				// Without the removed view there is nothing to leave out of the record, so the
				// list is not disabled and no tops are stored.
				if (viewToRemove == null) {
					return;
				}
				mAlarmsList.setEnabled(false);
				// Keep track of the item views that would be affected by the
				// removal of this view.
				final ListView list = mAlarmsList;
				final int firstPosition = list.getFirstVisiblePosition();
				for (int i = 0, n = list.getChildCount(); i < n; i++) {
					final View view = list.getChildAt(i);
					if (view != viewToRemove) {
						final long id = mAdapter.getItemId(firstPosition + i);
						final int top = view.getTop();
						mItemIdTopMap.put(id, top);
					}
				}
			}

			@Override
			protected Void doInBackground(Void... parameters) {
				if (context == null || alarm == null) {
					return null;
				}
				ContentResolver resolver = context.getContentResolver();
				// Instances are removed before the alarm row they belong to.
				AlarmInstance.deleteAllInstances(resolver, alarm.id);
				Alarm.deleteAlarm(resolver, alarm.id);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				sendAlarmchanged();
			}

		};
		deleteTask.execute();
	}

	/**
	 * Creates the first instance of the alarm after the current time and inserts it, returning
	 * what AlarmInstance.addInstance returns.
	 */
	private static AlarmInstance setupAlarmInstance(Context context, Alarm alarm) {
		ContentResolver cr = context.getContentResolver();
		AlarmInstance newInstance = alarm
				.createInstanceAfter(Calendar.getInstance());
		return AlarmInstance.addInstance(cr, newInstance);
	}

	protected void updateClockAlarmSetting(int type) {
		// Hands the alarm state to the settings sync manager.
		mSyncManager.syncAlarmReminderStatus();
	}

	/**
	 * Sent through the application context; afterwards the alarm count is queried again to show or
	 * hide the empty-list hint.
	 */
	private void sendAlarmchanged() {
		Intent Intent = new Intent("com.cyrero.movebond.clock.alarm_changed");
		AndroidApplication.getInstance().sendBroadcast(Intent);
		updateNoAlarmView();
	}

	/**
	 * Counts the alarms in the database, not the cursor rows, so the hint is correct even before
	 * the loader reloads.
	 */
	private void updateNoAlarmView() {
		int alarms = Alarm.queryAllAlarm(getContentResolver());

		// Show the hint when there are no alarms
		if (alarms == 0) {
			mNoAlarmText.setVisibility(View.VISIBLE);
		} else {
			mNoAlarmText.setVisibility(View.GONE);
		}
	}

	/**
	 * Works out the next time the alarm rings and shows the wait as a toast through restOfTime;
	 * nothing is shown for a disabled alarm. The current seconds are left out so the wait is
	 * counted in whole minutes.
	 */
	private void alarmPopupToast(Alarm alarm) {
		Time now = new Time();
		now.setToNow();
		int alarmNowYear = now.year;
		int alarmNowDayOfWeek = now.weekDay;
		int alarmNowMonth = now.month;
		int alarmNowMonthday = now.monthDay;
		int alarmNowHour = now.hour;
		int alarmNowMinute = now.minute;
		int alarmNowSecond = 0;
		if (alarm.enabled) {
			// Bit set 0 means a one-time alarm. It rings today if its time is still ahead,
			// otherwise tomorrow; a time equal to now counts as passed. For example, at 08:30 an
			// alarm for 07:00 gets one added day and an alarm for 09:00 gets none.
			if (alarm.daysOfWeek.getBitSet() == 0) {
				if ((alarmNowHour > alarm.hour)
						|| (alarmNowHour == alarm.hour && alarmNowMinute >= alarm.minutes)) {

					restOfTime(
							calculateDate(alarmNowYear, alarmNowMonth,
									alarmNowMonthday, alarmNowHour,
									alarmNowMinute, alarmNowSecond),
							calculateDate(alarmNowYear, alarmNowMonth,
									alarmNowMonthday, alarm.hour,
									alarm.minutes, 1));
				} else {
					restOfTime(
							calculateDate(alarmNowYear, alarmNowMonth,
									alarmNowMonthday, alarmNowHour,
									alarmNowMinute, alarmNowSecond),
							calculateDate(alarmNowYear, alarmNowMonth,
									alarmNowMonthday, alarm.hour,
									alarm.minutes, 0));
				}
			} else {
				// A repeating alarm gets its day offset from leaveDay, measured from today's date
				// with the alarm's hour and minute.
				int addDays = leaveDay(alarmNowHour, alarmNowMinute,
						alarmNowDayOfWeek, alarm);
				restOfTime(
						calculateDate(alarmNowYear, alarmNowMonth,
								alarmNowMonthday, alarmNowHour, alarmNowMinute,
								alarmNowSecond),
						calculateDate(alarmNowYear, alarmNowMonth,
								alarmNowMonthday, alarm.hour, alarm.minutes,
								addDays));
			}
		}
	}

	/**
	 * Builds a Calendar for the given date and time at second 0, then adds days. Calendar rolls
	 * the month and year over, so adding 1 on the 31st of a 31-day month gives the 1st of the next
	 * month.
	 */
	private Calendar calculateDate(int year, int month, int day, int hour,
			int minute, int addDays) {
		Calendar alarmDate = Calendar.getInstance();
		alarmDate.set(year, month, day, hour, minute, 0);
		alarmDate.add(Calendar.DATE, addDays);// add the given number of days
		return alarmDate;
	}

	/**
	 * Splits the time between the two Calendars into days, hours and minutes by integer division,
	 * so leftover seconds are dropped. For example, 25 hours 5 minutes gives a difference of 25
	 * hours, which becomes 1 day and 1 hour, plus 5 minutes.
	 */
	private void restOfTime(Calendar now, Calendar alarm) {
		Log.v("yxy alarm now   " + dateString(now));
		Log.v("yxy alarm " + dateString(alarm));

		long differenceMilliSencond = alarm.getTimeInMillis()
				- now.getTimeInMillis();
		long differenceHour = differenceMilliSencond / (1000 * 60 * 60);
		long differenceMinute = differenceMilliSencond / (1000 * 60) % 60;

		long differenceDay = differenceHour / 24;
		differenceHour = differenceHour % 24;
		Log.v("yxy alarm millis " + alarm.getTimeInMillis());
		Log.v("yxy now   millis " + now.getTimeInMillis());
		Log.v("yxy alarm restOfTime: " + differenceDay + " day "
				+ differenceHour + " h " + differenceMinute + " min ");

		String day = "";
		String min = "";
		String hour = "";
		// Each unit that is zero gives an empty string; 1 uses the singular string and larger
		// values use the plural string with the number.
		if (differenceDay == 0) {

		} else if (1 == differenceDay) {
			day = getString(R.string.day);
		} else {
			day = getString(R.string.days,Long.toString(differenceDay));
		}

		if (differenceMinute == 0) {

		} else if (1 == differenceMinute) {
			min = getString(R.string.minute);
		} else {
			min = getString(R.string.minutes, Long.toString(differenceMinute));
		}
		if (differenceHour == 0) {
		} else if (1 == differenceHour) {
			hour = getString(R.string.hour);
		} else {
			hour = getString(R.string.hours, Long.toString(differenceHour));
		}
		// Builds an index into the string array from three flags: day is 1, hour is 2 and minute
		// is 4. So the array needs entries 0 to 7; 1 day and 5 minutes gives 1 plus 4, which is 5.
		int index = (differenceDay > 0 ? (1 << 0) : 0)
				| (differenceHour > 0 ? (1 << 1) : 0)
				| (differenceMinute > 0 ? (1 << 2) : 0);
		String[] format = getResources().getStringArray(R.array.alarm_set);
		LogUtil.i("alarmtest", "index = " + index +", daySeq = "
				+ day + ", hourSeq = "
				+ hour + ", minSeq = " + min +",formats[index] = "+format[index]);
		// Every format gets the day, hour and minute strings in that order, and each entry of
		// R.array.alarm_set picks the ones it shows.
		String toast = String.format(format[index], day, hour, min);
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Formats a Calendar for the log; the month is the zero-based Calendar value, so January shows
	 * as 0.
	 */
	private String dateString(Calendar cal) {
		return cal.get(cal.YEAR) + "-" + cal.get(cal.MONTH) + "-"
				+ cal.get(cal.DATE) + " " + cal.get(cal.HOUR_OF_DAY) + ":"
				+ cal.get(cal.MINUTE) + ":" + cal.get(cal.SECOND);
	}

	/**
	 * Returns the number of days from today until the next day the alarm is set. nowDayOfWeek
	 * comes from Time.weekDay, where Sunday is 0, matching the order of repeatDay's array. It is
	 * called only when the day bit set is not zero.
	 */
	private int leaveDay(int nowHour, int nowMinute, int nowDayOfWeek,
			Alarm alarm) {

		List<Integer> list = new ArrayList<Integer>();
		list.clear();
		Boolean[] daysOfWeek = repeatDay(alarm);
		int addDay = 0;

		// If today is a set day and the alarm time is still ahead, the alarm rings today. An equal
		// minute counts as passed.
		if (daysOfWeek[nowDayOfWeek]) {
			if ((nowHour < alarm.hour)
					|| (nowHour == alarm.hour && nowMinute < alarm.minutes))
				return 0;
		}

		for (int i = 0; i < 7; i++) {
			if (daysOfWeek[i]) {
				// A later day this week gives its distance ahead, and an earlier day or today
				// gives 7 minus the distance back. On a Wednesday (3) with Monday (1) and Friday
				// (5) set, that is 5 and 2, and the smallest, 2, is returned.
				if (i > nowDayOfWeek) {
					list.add(i - nowDayOfWeek);
				} else {
					list.add(7 - (nowDayOfWeek - i));
				}

			}
		}
		addDay = Collections.min(list);
		Log.i("yxy addDay = " + addDay);
		return addDay;
	}

	/**
	 * Turns the alarm's day bit set into seven flags indexed from Sunday at 0. In this code Monday
	 * is 0x01, each next day doubles through Saturday at 0x20, and Sunday is 0x40.
	 */
	private Boolean[] repeatDay(Alarm alarm) {
		Boolean[] repeatDay = new Boolean[7];
		repeatDay[Calendar.SUNDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x40) == 0x40;
		repeatDay[Calendar.MONDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x01) == 0x01;
		repeatDay[Calendar.TUESDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x02) == 0x02;
		repeatDay[Calendar.WEDNESDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x04) == 0x04;
		repeatDay[Calendar.THURSDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x08) == 0x08;
		repeatDay[Calendar.FRIDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x10) == 0x10;
		repeatDay[Calendar.SATURDAY - Calendar.SUNDAY] = (alarm.daysOfWeek
				.getBitSet() & 0x20) == 0x20;
		return repeatDay;
	}
	
	public static final String STOPALARMBROADCAST = "com.cyrero.movebond.models.moveband.alarmactivity.stopalarm";
	/**
	 * Handles the stop broadcast registered in onCreate. It reads the alarm from the "alarmId"
	 * extra, marks the stored alarm with that hour and minute as closed through
	 * Alarm.updateClosedAlarm, then sends the alarm-changed broadcast and refreshes the empty-list
	 * hint.
	 */
	private BroadcastReceiver mStopAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlarmBleEntity alarmTemp = (AlarmBleEntity) intent.getParcelableExtra("alarmId");
			Alarm alarm = new Alarm(alarmTemp.getHour(), alarmTemp.getMinute());
			alarm.enabled = false;
			alarm.hour = alarmTemp.getHour();
			alarm.minutes = alarmTemp.getMinute();
			alarm.id = alarmTemp.getId();
			alarm.deleteAfterUse = true;
			Alarm.updateClosedAlarm(getContentResolver(),alarm.hour, alarm.minutes, 0);
			sendAlarmchanged();
			LogUtil.d(TAG, "from band to sendAlarmchange");
		}
	};

}
