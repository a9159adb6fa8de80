/*
 * Hosts the day, week, month and year step views as child fragments in one container and switches
 * between them by hiding and showing. A radio group picks the visible child. Children push their
 * summary figures back through initDataStatistics. They ask for a drill-down through getMoreData,
 * which sets the finer child's time and switches to it.
 */
package com.cyrero.movebond.models.fitness;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.widget.StepTopViewStub;
import com.cyrero.movebond.models.fragment.BaseFragments;

public class StepsFragment extends BaseFragments implements RadioGroup.OnCheckedChangeListener {


    public static final int STEP_DAY_FRAGMENT_INDEX=0;
    public static final int STEP_WEEK_FRAGMENT_INDEX=1;
    public static final int STEP_MONTH_FRAGMENT_INDEX=2;
    public static final int STEP_YEAR_FRAGMENT_INDEX=3;

    /**
     * Indexed by the STEP_*_FRAGMENT_INDEX constants, so the constants, this array and
     * mChildFragmentList share one order.
     */
    public static final  int [] ID_TIME_RADIOBUTTONS ={R.id.step_day_rb,R.id.step_week_rb,R.id.step_month_rb,R.id.step_year_rb};

    private View mView;


    private ImageView ivBack;

    private TextView mTopGreeting;
    private RadioGroup mTimeRg;

    private StepTopViewStub mStubTotalSteps;
    private StepTopViewStub mStubDistance;
    private StepTopViewStub mStubSuccessRate;
    private StepTopViewStub mStubCalories;

    /**
     * mlastIndex is the child now shown, which the next switch hides. It starts at 0, matching the
     * day fragment shown in initData.
     */
    private int mlastIndex;
    private int  mCurrentIndex;


    private Fragment [] mChildFragmentList;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_step, null);
        return mView;
    }

    @Override
    public void initData() {

        ivBack = (ImageView) mView.findViewById(R.id.step_back_iv);

        mTimeRg =(RadioGroup) mView.findViewById(R.id.steps_rg);
        mTopGreeting= (TextView) mView.findViewById(R.id.step_top_greeting_tv);

        mStubTotalSteps=(StepTopViewStub)mView.findViewById(R.id.step_step_sts);
        mStubDistance=(StepTopViewStub)mView.findViewById(R.id.step_distance_sts);
        mStubSuccessRate=(StepTopViewStub)mView.findViewById(R.id.step_rate_sts);
        mStubCalories=(StepTopViewStub)mView.findViewById(R.id.step_cal_sts);
        // All four children are added once and kept. Switching only hides and shows them, so each
        // keeps its own state and stored time.
        mChildFragmentList=new Fragment[]{new StepDayFragment(),new StepWeekFragment(),new StepMonthFragment(),new StepYearFragment() };
        FragmentTransaction ft =getChildFragmentManager().beginTransaction();
        for(int i =0 ;i <mChildFragmentList.length ;i++){
            ft.add(R.id.steps_form_ll, mChildFragmentList[i]);
            ft.hide(mChildFragmentList[i]);
        }
        ft.show(mChildFragmentList[0]);
        ft.commit();

    }

    @Override
    public void initListener() {

        ivBack.setOnClickListener(v -> getActivity().onBackPressed());
        mTimeRg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId){
            case R.id.step_day_rb:mCurrentIndex=STEP_DAY_FRAGMENT_INDEX;
                    break;
            case R.id.step_week_rb:mCurrentIndex=STEP_WEEK_FRAGMENT_INDEX;
                    break;
            case R.id.step_month_rb:mCurrentIndex=STEP_MONTH_FRAGMENT_INDEX;
                    break;
            case R.id.step_year_rb:mCurrentIndex=STEP_YEAR_FRAGMENT_INDEX;
                    break;
        }
        // If checkedId matches no case, mCurrentIndex keeps its old value and the same child stays
        // shown.
        getChildFragmentManager().beginTransaction().hide(mChildFragmentList[mlastIndex])
                                                    .show(mChildFragmentList[mCurrentIndex])
                                                    .commit();
            mlastIndex = mCurrentIndex;
    }

    public void initDataStatistics(String data, int totalSteps, int rate, float distance, float cal){

        mTopGreeting.setText(data);
        mStubDistance.setmCount(String.format("%.2f",distance));
        mStubTotalSteps.setmCount(totalSteps+"");
        mStubSuccessRate.setmCount(rate+"%");
        // Calories are rounded up from the absolute value, so 123.2 shows as 124; distance keeps
        // two decimals.
        mStubCalories.setmCount(String.format("%d",(int)Math.ceil(Math.abs(cal))));

    }

    /**
     * currentPosition is the child to open and nextPosition the one to hide. For example, a week
     * bar tap passes day and week. The day button is checked, which also runs onCheckedChanged
     * when the selection changes. The day child then gets the tapped time, the week child is
     * hidden and the day child is shown.
     */
    public void getMoreData(long time,int currentPosition, int nextPosition) {

        mTimeRg.check(ID_TIME_RADIOBUTTONS[currentPosition]);
        ((BaseFragments) mChildFragmentList[currentPosition]).setTime(time);
        getChildFragmentManager().beginTransaction().hide(mChildFragmentList[nextPosition]).
                show(mChildFragmentList[currentPosition]).commit();
    }

}
