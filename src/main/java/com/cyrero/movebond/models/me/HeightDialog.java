/*
 * Dialog for entering a height in centimetres or in feet and inches. The message_cm label toggles
 * between the two modes, converting the current picker values into the other unit, and
 * setCurrentUnit reconfigures the visible pickers and their ranges for the active mode. Saving
 * reports the value in the active unit together with that unit through
 * OnEditInputFinishedListener. The height and unit given to the constructor decide the initial
 * mode and selection.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.viewEntity.Unit;

public class HeightDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = "HeightDialog";
    private TextView unit_text1;
    private TextView unit_text2;
    private TextView unit_text3;
    private NumberPicker mPickerMetric;
    private NumberPicker mPickerBritishFoot;
    private NumberPicker mPickerBritishInch;
    protected int mMaxValue;
    private int mMinValueFoot;
    private int mMinValueInch;
    protected int mMaxValueFoot;
    protected int mMaxValueInch;

    private Button save_button;
    private Button cancel_button;

    private Context mContext;
    private OnEditInputFinishedListener mListener;

    private int mMetricMinValue = 50;
    private int mMetricMaxValule = 272;
    private float mcmActicalValue = 0.0f;
    private float minchActicalValue = 0.0f;
    private float mbrintchActicalValue = 0.0f;

    private Unit unitValue = Unit.metric;
    // holds centimetres in metric mode and total inches in british mode
    private int heightValue_cm;

    /**
     * Receives centimetres for Unit.metric and total inches for Unit.british; callers must check
     * the unit before using the value.
     */
    public interface OnEditInputFinishedListener {
        void editInputFinished(int value, Unit eachUnitValue);
    }
    protected HeightDialog(Context context, int heightValue_cm, Unit unitValue, OnEditInputFinishedListener listener) {
        super(context, R.style.DialogTheme);
        mContext = context;
        this.heightValue_cm = heightValue_cm;
        this.unitValue = unitValue;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Converts the shown value to the other unit before switching. For example, 5 ft 9 in
            // is 69 in, times 2.54 = 175.26, truncated to 175 cm; 175 cm / 2.54 = 68.9, rounded to
            // 69 in.
            case R.id.message_cm:
                if (unitValue == Unit.british) {
                    unitValue = Unit.metric;
                    double values_ac = (mPickerBritishFoot.getValue() * 12) + (mPickerBritishInch.getValue());
                    heightValue_cm = (int) (values_ac * 2.54);
                } else {
                    heightValue_cm = (int) Math.round(mPickerMetric.getValue() / 2.54);
                    unitValue = Unit.british;
                }
                setCurrentUnit(unitValue);
                break;
            case R.id.cancelButton:
                dismiss();
                break;
            // Reads the pickers of the active mode, so the reported value always matches the unit
            // passed alongside it.
            case R.id.saveButton:
                if (unitValue == Unit.british) {
                    heightValue_cm = (mPickerBritishFoot.getValue() * 12) + (mPickerBritishInch.getValue());
                } else {
                    heightValue_cm = mPickerMetric.getValue();
                }
                mListener.editInputFinished(heightValue_cm, unitValue);
                dismiss();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NumberPicker.set_selector_wheel_item_count(3);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_height_layout);
        unit_text1 = (TextView) findViewById(R.id.message_cm);
        unit_text2 = (TextView) findViewById(R.id.message_ft);
        unit_text3 = (TextView) findViewById(R.id.message_inch);
        save_button = (Button) findViewById(R.id.saveButton);
        save_button.setOnClickListener(this);
        cancel_button = (Button) findViewById(R.id.cancelButton);
        cancel_button.setOnClickListener(this);
        unit_text1.setOnClickListener(this);
        mPickerMetric = (NumberPicker) findViewById(R.id.numberPicker_cm);
        mPickerBritishFoot = (NumberPicker) findViewById(R.id.numberPicker_foot);
        mPickerBritishInch = (NumberPicker) findViewById(R.id.numberPicker_inch);
        setCurrentUnit(unitValue);
    }

    private void setCurrentUnit(Unit unitValue) {
        if (unitValue == Unit.british) {
            unit_text1.setText(R.string.smartband_my_profile_metirc_unit);
            unit_text3.setText(R.string.str_inch);
            unit_text2.setVisibility(View.VISIBLE);
            Log.d(TAG, "kzm unitvalue == Unit.british");
            // Inch limits come from the centimetre range: 50 * 0.3937 rounds to 20 in and 272 *
            // 0.3937 rounds to 107 in. Integer division then gives feet 1 to 8; Math.round
            // receives an int there and changes nothing.
            int mTempMinValue = (int) Math.round(mMetricMinValue * 0.3937008);
            int mTempMaxValue = (int) Math.round(mMetricMaxValule * 0.3937008);
            mMinValueFoot = Math.round((mTempMinValue) / 12);
            mMaxValueFoot = Math.round(mTempMaxValue / 12);
            mMinValueInch = 0;
            mMaxValueInch = 11;
            Log.d(TAG, "kzm mTempMinValue = " + mTempMinValue + ",mTempMaxValue = " + mTempMaxValue + ",mMinValueFoot = "
                    + mMinValueFoot + ",mMaxValueFoot = " + mMaxValueFoot);
            mPickerBritishFoot.setVisibility(View.VISIBLE);
            mPickerBritishInch.setVisibility(View.VISIBLE);
            mPickerMetric.setVisibility(View.GONE);
            // Splits total inches into feet and remaining inches, e.g. 69 gives 5 ft and 9 in.
            int temp = Math.round(heightValue_cm / 12);
            int mcm = Math.round((heightValue_cm) % 12);
            Log.d(TAG, "kzm brunohight3:" + mbrintchActicalValue);
            Log.d(TAG, "kzm brunohight4:" + minchActicalValue);
            Log.d(TAG, "kzm brunohight14:" + 0);

            mPickerBritishFoot.setMaxValue(mMaxValueFoot);
            mPickerBritishFoot.setMinValue(mMinValueFoot);
            mPickerBritishFoot.setValue(temp);
            mPickerBritishFoot.setFocusable(true);
            mPickerBritishFoot.setFocusableInTouchMode(true);
            mPickerBritishInch.setMaxValue(mMaxValueInch);
            mPickerBritishInch.setMinValue(mMinValueInch);
            mPickerBritishInch.setValue(mcm);
            mPickerBritishInch.setFocusable(true);
            mPickerBritishInch.setFocusableInTouchMode(true);
        }else if (unitValue == Unit.metric) {
            // The toggle label names the other unit, so in metric mode it shows feet and inches
            // and the unit label shows centimetres; the feet label is hidden because only one
            // picker is visible.
            unit_text1.setText(R.string.ft_in);
            unit_text2.setVisibility(View.GONE);
            unit_text3.setText(R.string.smartband_my_profile_metirc_unit);
            Log.d(TAG, "kzm unitvalue == Unit.metric");
            mPickerMetric.setVisibility(View.VISIBLE);
            mPickerBritishFoot.setVisibility(View.GONE);
            mPickerBritishInch.setVisibility(View.GONE);
            mPickerMetric.setMaxValue(mMetricMaxValule);
            mPickerMetric.setMinValue(mMetricMinValue);
            Log.d(TAG, "kzm brunohight7:" + mcmActicalValue);
            Log.d(TAG, "kzm brunohight8:" + minchActicalValue);
            Log.d(TAG, "kzm brunohight9:" + 0);
            Log.d(TAG, "kzm brunohight10:" + 0);
            mPickerMetric.setValue(heightValue_cm);
            mPickerMetric.setFocusable(true);
            mPickerMetric.setFocusableInTouchMode(true);
        }
    }

}
