/*
 * Lets the user pick a whole-number body weight in kilograms or pounds and reports the chosen
 * value with its unit. The constructor stores the starting weight and unit. onCreate finds the
 * views and calls setCurrentUnit, which shows one of two pickers and sets its range and value from
 * mWeight. Tapping the unit label converts the current picker value into the other unit, stores it
 * in mWeight and runs setCurrentUnit again. Saving reads whichever picker is showing and passes
 * its value and the current unit to the listener before dismissing.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.viewEntity.Unit;

public class WeightDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = "WeightDialog";

    private EditText mInputText; // 输入按钮

    private TextView unit_text1;
    private TextView unit_text2;

    /**
     * Weight in the unit held by unitValue; setCurrentUnit loads it into the visible picker, and
     * each unit toggle rewrites it in the new unit.
     */
    private int mWeight; // 体重

    private int mMinValue; // 最小值
    protected int mMaxValue; // 最大值

    /**
     * The limits are kept in kilograms only; setCurrentUnit derives the pound range from them.
     */
    private int mMetricMinValue = 20; // 公制最小值
    private int mMetricMaxValule = 300; // 公制最大值

    private int mKgActicalValue = 0; // 当前单位下选中的值

    private Context mContext; // 上下文

    private Button cancel_button;
    private Button save_button;

    private NumberPicker mPickerKg;
    private NumberPicker mPickerBritish;

    private Unit unitValue;

    /**
     * Receives the result on save; onClick calls it without a null check, so it must be set.
     */
    OnEditInputFinishedListener mListener;


    /**
     * Views do not exist yet; onCreate looks them up and must run before any click or
     * setCurrentUnit call.
     */
    protected WeightDialog(Context context, int weight, Unit mUnitValue,  OnEditInputFinishedListener listener) {
        super(context, R.style.DialogTheme);
        mContext = context;
        mWeight = weight;
        unitValue = mUnitValue;
        mListener = listener;
    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.message1: // 公制/英制

                if (unitValue == Unit.kg) { // kg ---> British weight

                    // Reads the picker rather than mWeight, so a value scrolled but not saved
                    // carries into the new unit.
                    mWeight = mPickerKg.getValue();

                    // Kilograms to pounds, rounded to the nearest pound: 70 kg × 2.20462 = 154.32,
                    // giving 154 lbs.
                    mWeight = (int) Math.round(mWeight * 2.20462); // 四舍五入 so Math.round

                    unitValue = Unit.lbs;

                } else { // lbs --> metric weight

                    mWeight = mPickerBritish.getValue();

                    // Pounds to kilograms also rounds: 154 lbs / 2.20462 = 69.85, giving 70 kg.
                    mWeight = (int) Math.round(mWeight / 2.20462);

                    unitValue = Unit.kg;

                }
                setCurrentUnit(unitValue);
                break;
            case R.id.saveButton: // 确认

                // The value is sent in whichever unit is showing, so a pound selection reaches the
                // listener as pounds together with Unit.lbs.
                if(unitValue == Unit.lbs){
                    //英制 当前单位 是lbs  获取NumbPICKER 的值 是lbs 的 int 值

                    mKgActicalValue = mPickerBritish.getValue();
                }else{
                    mKgActicalValue = mPickerKg.getValue();
                }

                mListener.editInputFinished(mKgActicalValue, unitValue);
                dismiss();
                break;
            case R.id.cancelButton: // 取消
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置视图自身初始属性<br>
     * lbs 使用英制单位及换算后的范围<br>
     * kg 使用公制单位及公制范围<br>
     */
    private void setCurrentUnit(Unit mUnitValue) {

        if (mUnitValue == Unit.lbs) { //LBS

            // The first label (message1) names the other unit, because tapping it switches to that
            // unit; the second label names the current one.
            unit_text1.setText(R.string.kg);
            unit_text2.setText(R.string.lbs);

            // The pound range comes from the kilogram limits: 20 kg gives 44 lbs, and 300 kg gives
            // 661 lbs (661.386 rounded).
            mMinValue = (int) Math.round(mMetricMinValue * 2.20462);

            mMaxValue = (int) Math.round(mMetricMaxValule * 2.20462);

            mPickerBritish.setVisibility(android.view.View.VISIBLE);
            mPickerKg.setVisibility(android.view.View.GONE);

            mPickerBritish.setMaxValue(mMaxValue);
            mPickerBritish.setMinValue(mMinValue);
            mPickerBritish.setValue(mWeight);

            mPickerBritish.setFocusable(true);
            mPickerBritish.setFocusableInTouchMode(true);

        } else if (mUnitValue == Unit.kg) { //KG

            unit_text1.setText(R.string.lbs);
            unit_text2.setText(R.string.kg);

            mMinValue = mMetricMinValue;
            mMaxValue = mMetricMaxValule;

            mPickerKg.setVisibility(android.view.View.VISIBLE);
            mPickerBritish.setVisibility(android.view.View.GONE);

            mPickerKg.setMaxValue(mMaxValue);
            mPickerKg.setMinValue(mMinValue);
            mPickerKg.setValue(mWeight);

            mPickerKg.setFocusable(true);
            mPickerKg.setFocusableInTouchMode(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView inflates the two pickers; it is called on the NumberPicker
        // class, so it is a static setting shared by every picker of that class.
        NumberPicker.set_selector_wheel_item_count(3);
        super.onCreate(savedInstanceState);
        setContentView(com.cyrero.movebond.R.layout.dialog_weight_layout);
        mPickerKg = (NumberPicker) findViewById(R.id.numberPicker_kg);
        mPickerBritish = (NumberPicker) findViewById(R.id.numberPicker_integer_british);

        unit_text1 = (TextView) findViewById(R.id.message1);
        unit_text1.setOnClickListener(this);

        unit_text2 = (TextView) findViewById(R.id.message2);

        save_button = (Button) findViewById(R.id.saveButton);
        cancel_button = (Button) findViewById(R.id.cancelButton);

        save_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);

        // Applies the starting unit and weight given to the constructor.
        setCurrentUnit(unitValue);

    }

    public interface OnEditInputFinishedListener {

        void editInputFinished(int kgValue, Unit unitValue);

    }
}
