/*
 * Hosts the sleep screen: four child fragments for the day, week, month and year views share one
 * container, and a radio group switches which one is visible by hiding the previous index and
 * showing the new one. The children push their summaries back through initDataStatistics, which
 * fills the shared total, deep, bedtime and wake-time labels. They drill down through getMoreData,
 * which checks the matching radio button, hands the target child a timestamp and swaps the visible
 * child. The edit label reads the day child's state and opens a timestamp picker activity.
 */
package com.cyrero.movebond.models.fitness;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.models.fragment.BaseFragments;
import com.cyrero.movebond.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SleepFragment extends BaseFragments implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "SleepFragment";
    private View mView;
    private ImageView ivBack;
    private RadioGroup mTimeRadioGroup;
    private TextView tvTotalHour;
    private TextView tvTotalMin;
    private TextView tvDeepHour;
    private TextView tvDeepMin;
    private TextView tvBeedtime;
    private TextView tvWaketime;
    private TextView tvTopGreeting;

    /**
     * Indexed by the SLEEP_*_FRAGMENT_INDEX constants; built once in initData, so the week and
     * month children can rely on these indices.
     */
    private Fragment[] mChildFragments;
    /**
     * mLastIndex names the child now shown; it starts at 0, matching the day child that initData
     * shows, and onCheckedChanged hides it before showing mCurrentIndex.
     */
    private int mCurrentIndex;
    private int mLastIndex;

    /**
     * Position i holds the radio button for child index i, so getMoreData can check a button by
     * the same index it uses for mChildFragments.
     */
    public static final int[] ID_TIME_RADIOBUTTONS = {
            R.id.sleep_day_rb,
            R.id.sleep_week_rb,
            R.id.sleep_month_rb,
            R.id.sleep_year_rb
    };
    private TextView mTVEdit;

    public static final int SLEEP_DAY_FRAGMENT_INDEX = 0;
    public static final int SLEEP_WEEK_FRAGMENT_INDEX = 1;
    public static final int SLEEP_MONTH_FRAGMENT_INDEX = 2;
    public static final int SLEEP_YEAR_FRAGMENT_INDEX = 3;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sleep, null);
        return mView;
    }

    @Override
    public void initData() {
        ivBack = (ImageView) mView.findViewById(R.id.sleep_back_iv);
        mTimeRadioGroup = (RadioGroup) mView.findViewById(R.id.sleep_rg);
        tvTotalHour = (TextView) mView.findViewById(R.id.sleep_total_time_hour_tv);
        tvTotalMin = (TextView) mView.findViewById(R.id.sleep_total_time_m_tv);
        tvDeepHour = (TextView) mView.findViewById(R.id.sleep_deep_h_tv);
        tvDeepMin = (TextView) mView.findViewById(R.id.sleep_deep_m_tv);
        tvBeedtime = (TextView) mView.findViewById(R.id.sleep_bedtime_tv);
        tvWaketime = (TextView) mView.findViewById(R.id.sleep_waketime_tv);
        tvTopGreeting = (TextView) mView.findViewById(R.id.sleep_title_tv);
        mTVEdit = (TextView) mView.findViewById(R.id.tv_edit);
        mTVEdit.setOnClickListener(this);

        // The order here must match the index constants and ID_TIME_RADIOBUTTONS, and onClick
        // casts index 0 to SleepDayFragment.
        mChildFragments = new Fragment[]{
                new SleepDayFragment(),
                new SleepWeekFragment(),
                new SleepMonthFragment(),
                new SleepYearFragment()
        };

        // All four children are added to one container and hidden in a single transaction, then
        // only the day child is shown, so one child is visible when the screen opens.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i=0;i<mChildFragments.length;i++){
            transaction.add(R.id.sleep_day_ll, mChildFragments[i]);
            transaction.hide(mChildFragments[i]);
        }

        transaction.show(mChildFragments[0]).commit();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        mTimeRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sleep_back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.tv_edit:
                MainActivity.S_CLEAR_FRAGMENT = false;
                Intent intent = new Intent();
                // Devices whose language is Russian get a separate picker activity; every other
                // language uses SelectTimestampActivity.
                String phonelanguage = Locale.getDefault().getLanguage();
                if (phonelanguage.equals("ru")) {
                    intent.setClass(getContext(), SelectTimestampRUActivity.class);
                } else {
                    intent.setClass(getContext(), SelectTimestampActivity.class);
                }

                // Values are read from the day child, the only tab on which this label is visible
                // (see onCheckedChanged). The day start is divided by 1000, so the date extra is
                // in seconds, while start_time and end_time are passed exactly as the child
                // returns them.
                long date = BondDateUtil.getDayStartTimestamp(((SleepDayFragment) mChildFragments[0]).getTime()) / 1000;
                intent.putExtra("start_time", ((SleepDayFragment) mChildFragments[0]).getmEditStart());
                intent.putExtra("end_time", ((SleepDayFragment) mChildFragments[0]).getmEditEnd());
                intent.putExtra("date", date);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // An id outside the four buttons leaves mCurrentIndex unchanged, so the transaction below
        // hides and shows the same child; only the day tab shows the edit label.
        switch (id) {
            case R.id.sleep_day_rb:
                mCurrentIndex = SLEEP_DAY_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.sleep_week_rb:
                mCurrentIndex = SLEEP_WEEK_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
            case R.id.sleep_month_rb:
                mCurrentIndex = SLEEP_MONTH_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
            case R.id.sleep_year_rb:
                mCurrentIndex = SLEEP_YEAR_FRAGMENT_INDEX;
                mTVEdit.setVisibility(View.INVISIBLE);
                break;
        }

        getChildFragmentManager().beginTransaction()
                .hide(mChildFragments[mLastIndex])
                .show(mChildFragments[mCurrentIndex])
                .commit();

        // Recorded after the commit so that the next switch hides the child that was just shown.
        mLastIndex = mCurrentIndex;
    }

    /**
     * @param greetinsg   标题文字
     * @param avg         平均时间
     * @param deep        深睡时间
     * @param beedtime    入睡时间位置（分钟）
     * @param waketime    醒来时间位置（分钟）
     */
    public void initDataStatistics(String greetinsg, long avg, long deep, long beedtime, long waketime) {
        LogUtil.i(TAG, "beedtime =" + beedtime + " wake = " + waketime);
        tvTopGreeting.setText(greetinsg);
        // Minutes are split with integer division and remainder, with no zero padding: an avg of
        // 425 shows 7 and 5.
        tvTotalHour.setText(avg / 60 + "");
        tvTotalMin.setText(avg % 60 + "");
        tvDeepHour.setText(deep / 60 + "");
        tvDeepMin.setText(deep % 60 + "");
        // Positions are narrowed to int and turned into clock text relative to this fragment's own
        // time, not the child's.
        tvBeedtime.setText(getDateByPostion((int) beedtime));
        tvWaketime.setText(getDateByPostion((int) waketime));
    }

    private String getDateByPostion(int position) {
        // The base is the start of the day from getTime() minus the fixed 28800000 ms; the
        // position in minutes is then added, so position 90 adds 90 × 60000 = 5,400,000 ms. The
        // result is formatted as H:mm in the default time zone, so hours carry no leading zero.
        long date = BondDateUtil.getDayStartTimestamp(getTime()) - 28800000;
        Date date1 = new Date(date + (position * 60000L));
        LogUtil.i(TAG, "date = " + new SimpleDateFormat("yyyMMddHHmm").format(date1));
        return new SimpleDateFormat("H:mm").format(date1);
    }

    public void getMoreData(long time, int current, int last) {
        // Checking the button fires onCheckedChanged when the checked id changes, and that handler
        // itself swaps the children and updates mLastIndex; the transaction below then hides last
        // and shows current once more. Both indices must lie in 0–3.
        mTimeRadioGroup.check(ID_TIME_RADIOBUTTONS[current]);
        ((BaseFragments) mChildFragments[current]).setTime(time);
        getChildFragmentManager().beginTransaction()
                .hide(mChildFragments[last])
                .show(mChildFragments[current])
                .commit();
    }
}
