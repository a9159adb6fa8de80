/*
 * Lets the user pick a daily step goal from a wheel of fixed step values, previews the matching
 * calories and distance, and saves the choice. onCreate builds the option list, maps picker
 * positions to list indices (position minus one) and selects the stored goal through
 * setCurrentItem. The save button checks the visitor account and Bluetooth state, then
 * updateDailyGoal stores the value locally and sends it to the cloud model while
 * updateDailyGoalToDevice broadcasts it. The static option list and defaultDailyValue are shared
 * by every lookup, so the list must be filled before any index or goal conversion runs.
 */
package com.cyrero.movebond.models.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.sport.SportArithmetic;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.util.GoalsCalcUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MathUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class DailyGoalActivity extends BaseActivity {
    private static final String TAG = "DailyGoalActivity";
    private boolean isSignUpInterface ;
    private int mMinValue;
    protected int mMaxValue;
    GoalsCalcUtil mGoalsCalcUtil;
    private NumberPicker mPickerDailyGoal;
    private Context context;
    private ImageView backView;
    private Button saveButton;

    private TextView kcalTextview;
    private TextView distanceTextview;

    private ProgressDialog mProgressDialog;

    /**
     * Together these give the option grid: (100000 - 1000) / 500 = 198 steps, so 199 options from
     * 1000 to 100000, which matches the picker range 1..199 set in onCreate.
     */
    public static int    mixDailyGoal=1000;   //1000
    public static int    maxDailyGoal=100000;   //100000
    public static int    dailyGoalStepLength =500;//500
    static final List<String> strStepsOptionsArray = new ArrayList<String>();

    private PlanPreference mPlanPreference;

    private int mMinValueFoot;

    private int mMetricMinValue = 20;
    private int mMetricMaxValule = 300;

    /**
     * Fallback list index used when a goal or index cannot be resolved; index 6 is 1000 + 6 * 500
     * = 4000 steps. The picker listener overwrites it with the last selected index.
     */
    private int defaultDailyValue=6;


    /**
     * Appends every value from minValue to maxValue in stepLength increments to the shared static
     * list and returns that same list. Integer division drops a remainder, so maxValue is included
     * only when the span divides evenly.
     */
    static final List<String> getStrStepsOptionsArray(int stepLength,int minValue,int maxValue){
        int nLen=(maxValue-minValue)/stepLength;

        for(int i=0;i<nLen+1;i++){
            int val=stepLength * i + minValue;
            strStepsOptionsArray.add(String.valueOf(val));
            LogUtil.d(TAG, " i="+i+"  value="+val);
        }
        return strStepsOptionsArray;
    }

    private void hide_progress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * ProgressDialog.show both creates and shows the dialog the first time; later calls reuse that
     * instance and only show it again.
     */
    private void show_progress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.saving_please_wait));
        }
        mProgressDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static NumberPicker setting; HeightDialog sets 3, so each screen sets its own count
        // before its layout creates the pickers.
        NumberPicker.set_selector_wheel_item_count(5);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_goal);
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_tittle));
        }
        isSignUpInterface = getIntent().getBooleanExtra(ProfileActivity.signInterface,false);
        mPickerDailyGoal = (NumberPicker) findViewById(R.id.daily_goal_picker_id);
        mPlanPreference = PlanPreference.getInstance(DailyGoalActivity.this);
        saveButton = (Button)findViewById(R.id.daily_goal_save_button);
        mGoalsCalcUtil = GoalsCalcUtil.getInstance(DailyGoalActivity.this);

        backView = (ImageView)findViewById(R.id.back_img);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker values start at 1 while list indices start at 0, so value 1 is index 0
                // (1000 steps) and value 199 is index 198 (100000 steps).
                int selectIndex=mPickerDailyGoal.getValue()-1;
                if (AccountModel.getInstance().isVisitor()) {
                    Toast.makeText(DailyGoalActivity.this, getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 12 == BluetoothAdapter.STATE_ON
                if (BluetoothState.getInstance().getBleState() != 12) {
                    Toast.makeText(DailyGoalActivity.this, R.string.connect_device, Toast.LENGTH_LONG).show();
                    return;
                }
                updateDailyGoal(getValuebyIndex(selectIndex));
                updateDailyGoalToDevice(getValuebyIndex(selectIndex));
            }
        });


        kcalTextview = (TextView)findViewById(R.id.value_cal);
        distanceTextview = (TextView) findViewById(R.id.value_km);
        mPickerDailyGoal.setMinValue(1);
        mPickerDailyGoal.setMaxValue(199);
        getStrStepsOptionsArray(dailyGoalStepLength,mixDailyGoal,maxDailyGoal);
        // The displayed strings replace the picker's numbers, so getValue still returns 1..199 and
        // must be converted back through the list.
        String[] mSptesArray = (String[]) strStepsOptionsArray.toArray(new String[strStepsOptionsArray.size()]);
        mPickerDailyGoal.setDisplayedValues(mSptesArray);
        mPickerDailyGoal.setOnLongPressUpdateInterval(200);
        setCurrentItem();

        mPickerDailyGoal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                defaultDailyValue=newVal-1;
                updateGoalsValueView(defaultDailyValue);
                Log.d(TAG, "mMonth= "+defaultDailyValue);
            }
        });

    }
    /**
     * Converts a list index to its step count; an index outside the list falls back to the entry
     * at defaultDailyValue, e.g. -1 gives 4000 while the default is still 6.
     */
    private int getValuebyIndex(int index){
        if(index<0||index>=strStepsOptionsArray.size()){
            return Integer.valueOf(strStepsOptionsArray.get(defaultDailyValue));
        }

        return Integer.valueOf(strStepsOptionsArray.get(index));
    }
    /**
     * Linear search for an exact match; a goal not on the 500-step grid, such as 7250, resolves to
     * defaultDailyValue instead of the nearest option.
     */
    private int getChosenIndexByGoalsValue(int goalsValue){
        int res= defaultDailyValue;

        int totalLeng=strStepsOptionsArray.size();
        for(int i=0;i<strStepsOptionsArray.size();i++){
            int stepsVal=Integer.valueOf(strStepsOptionsArray.get(i));
            if(goalsValue==stepsVal){
                res=i;
                break;
            }
        }

        return res;
    }
    /**
     * Selects the stored goal on the wheel and fills the preview texts, since setValue does not
     * trigger the change listener here.
     */
    private void setCurrentItem() {
        int goalsValue=mPlanPreference.getGoalSteps();

        int defaultPickerIndex=getChosenIndexByGoalsValue(goalsValue);

        mPickerDailyGoal.setValue(defaultPickerIndex+1);



        updateGoalsValueView(defaultPickerIndex);
    }


        /**
         * Both results are rounded to two decimals and then cast to int, so only whole units
         * remain; calories therefore always show as e.g. "123.0", and a distance of 2345 is shown
         * as 2345 / 1000 = "2.3".
         */
        private synchronized void updateGoalsValueView(int position ){
            int stepsValue=getValuebyIndex(position);

            float Distance = SportArithmetic.getDistance(stepsValue,1);
            float Calories = SportArithmetic.getCalroies(stepsValue,1);

            Distance = (int) MathUtil.roundNumber(Distance * 1.0f, 2);
            Calories = (int) MathUtil.roundNumber(Calories * 1.0f, 2);
            kcalTextview.setText(String.format("%.1f", Calories));
            distanceTextview.setText(String.format("%.1f",Distance / 1000));
        }

    private void updateDailyGoalToDevice(int value){
        Intent change_intent = new Intent("set_target_action");
        change_intent.putExtra("set_target_value", value);
        sendBroadcast(change_intent);
    }

    /**
     * Without a network connection nothing is stored or sent. Otherwise the goal is written to
     * PlanPreference before the cloud request, so the local value changes even if the request
     * later fails.
     */
    public void  updateDailyGoal(int dailyGoalValue){
        if (!NetworkUtil.checkNetworkConnection(DailyGoalActivity.this)) {
            Toast.makeText(DailyGoalActivity.this,getResources().getString(R.string.str_network_no_connection),Toast.LENGTH_SHORT).show();
            return;
        }
        mPlanPreference.setGoalSteps(dailyGoalValue);

        DailyGoalModel mDailyGoal= DailyGoalModel.getInstance();
        final DailyGoalInfo dailyGoalInfo=new DailyGoalInfo();

        show_progress();
        Intent eximia_intent = new Intent("achievement_badg_command");
        eximia_intent.putExtra(Statics.BADGE_NAME, "action_new_goal");
        sendBroadcast(eximia_intent);

        dailyGoalInfo.setSteps(dailyGoalValue);
        // onCompleted and onError both dismiss the dialog, so it closes whether the request
        // succeeds or fails.
        mDailyGoal.SetDailyGoal(dailyGoalInfo, new DefaultSubscriber<DailyGoalInfo>() {
            @Override
            public void onCompleted() {
                hide_progress();
            }

            @Override
            public void onError(Throwable e) {
                hide_progress();
            }

            @Override
            public void onNext(DailyGoalInfo responseGoal) {
                Log.d(TAG, "updateCloudTarget return successed");
                // Only a response whose error id equals SUCCESS gives feedback; any other id
                // closes the dialog silently and leaves the screen open.
                if(ErrorCode.SUCCESS.getValue()==responseGoal.getError_id()){
                    LogUtil.i(TAG,"update daily goal successfull!");
                    Toast.makeText(DailyGoalActivity.this,R.string.str_setting_successful,Toast.LENGTH_LONG).show();
                    hide_progress();
                    // During sign-up the flow continues to MainActivity with the sign-up flag and
                    // this activity is not finished; otherwise the screen simply closes.
                    if(isSignUpInterface){
                        Intent intent = new Intent(DailyGoalActivity.this,MainActivity.class);
                        intent.putExtra(ProfileActivity.signInterface,true);
                        startActivity(intent);
                    }else
                        finish();
                }
            }
        });
    }

}
