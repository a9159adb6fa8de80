/*
 * One two-choice dialog serves for either wrist side or gender, chosen by the layout value passed
 * in. orientation_or_male1 holds the current choice. The right text view shows that choice and the
 * left one shows the alternative, and tapping the left view swaps the choice and both labels.
 * onCreate normalises the starting value and sets the labels. The save button turns the choice
 * into its localised resource string for the listener, then dismisses.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.viewEntity.Gender;

public class WristDialog extends AlertDialog implements View.OnClickListener {
    private Button btnConfrim;// 确定按钮
    private Button btnCancel;// 取消按钮
    private TextView right_wrist_textview;
    private TextView left_wrist_textview;
    /**
     * Compared with ProfileVisitorActivity.orientation_layout; any other value makes the dialog a
     * gender picker.
     */
    private int layout_value1;
    /**
     * Holds a ProfileVisitorActivity orientation constant in wrist mode or a Gender value in
     * gender mode; which one depends on layout_value1.
     */
    private int orientation_or_male1;
    Context mContext;

    private OnEditInputFinishedListener mListener;

    protected WristDialog(Context context, int layout_value, int orientation_or_male, OnEditInputFinishedListener listener) {
        super(context, R.style.DialogTheme);
        mContext = context;
        layout_value1 = layout_value;
        orientation_or_male1 = orientation_or_male;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wrist_layout);
        btnConfrim = (Button) findViewById(R.id.saveButton);
        btnCancel = (Button) findViewById(R.id.cancelButton);
        right_wrist_textview = (TextView) findViewById(R.id.text_view_right);
        left_wrist_textview = (TextView) findViewById(R.id.text_view_left);
        // Only the left text view gets a click listener; the right one only displays the current
        // selection.
        left_wrist_textview.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if (layout_value1 == ProfileVisitorActivity.orientation_layout) {
            init_orientation_layout();
        } else {
            init_gender_layout();
        }
    }

    /**
     * Any starting value other than right_orientation is stored as left_orientation, so the toggle
     * in onClick and the save step work with just those two constants.
     */
    private void init_orientation_layout() {
        if (orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
            orientation_or_male1 = ProfileVisitorActivity.right_orientation;
            left_wrist_textview.setText(R.string.left_wrist);//只表示 跟左右没关系 只是选择值而已
            right_wrist_textview.setText(R.string.right_wrist);
        } else {
            orientation_or_male1 = ProfileVisitorActivity.left_orientation;
            left_wrist_textview.setText(R.string.right_wrist);
            right_wrist_textview.setText(R.string.left_wrist);
        }

    }

    /**
     * The same rule applies to gender: a starting value other than male's becomes female's, so a
     * value matching neither opens the dialog with female selected.
     */
    private void init_gender_layout() {
        if (orientation_or_male1 == Gender.male.getValue()) {
            orientation_or_male1 = Gender.male.getValue();
            left_wrist_textview.setText(R.string.female);
            right_wrist_textview.setText(R.string.male);
        } else {
            orientation_or_male1 = Gender.female.getValue();
            left_wrist_textview.setText(R.string.male);
            right_wrist_textview.setText(R.string.female);
        }
    }

    /**
     * Sends the label text, not the numeric value, so the listener receives the string for the
     * current language.
     */
    private void set_gender_layout() {

        if (orientation_or_male1 == Gender.male.getValue()) {
            mListener.editInputFinished(mContext.getResources().getString(R.string.male));


        } else {
            mListener.editInputFinished(mContext.getResources().getString(R.string.female));

        }

    }

    private void set_orientation_layout() {
        if (orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
            mListener.editInputFinished(mContext.getResources().getString(R.string.right_wrist));

        } else {
            mListener.editInputFinished(mContext.getResources().getString(R.string.left_wrist));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_left:// 切换
                // Flips the choice and swaps both labels, so the right view keeps showing the
                // current selection and the left view the alternative.
                if (layout_value1 == ProfileVisitorActivity.orientation_layout) {
                    if (orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
                        orientation_or_male1 = ProfileVisitorActivity.left_orientation;
                        left_wrist_textview.setText(R.string.right_wrist);
                        right_wrist_textview.setText(R.string.left_wrist);

                    } else {
                        orientation_or_male1 = ProfileVisitorActivity.right_orientation;
                        left_wrist_textview.setText(R.string.left_wrist);
                        right_wrist_textview.setText(R.string.right_wrist);
                    }
                } else {
                    if (orientation_or_male1 == Gender.male.getValue()) {
                        orientation_or_male1 = Gender.female.getValue();
                        left_wrist_textview.setText(R.string.male);
                        right_wrist_textview.setText(R.string.female);
                    } else {
                        orientation_or_male1 = Gender.male.getValue();
                        left_wrist_textview.setText(R.string.female);
                        right_wrist_textview.setText(R.string.male);
                    }

                }

                break;
            // The listener is called before dismiss, and only from this branch; cancelling or
            // tapping outside sends nothing.
            case R.id.saveButton:// 确定
                if (layout_value1 == ProfileVisitorActivity.orientation_layout) {
                    set_orientation_layout();

                } else {
                    set_gender_layout();

                }
                dismiss();
                break;
            case R.id.cancelButton:// 取消
                dismiss();
                break;

            default:
                break;

        }

    }

    /**
     * The caller implements this to receive the chosen label text.
     */
    public interface OnEditInputFinishedListener {

        void editInputFinished(String value);

    }


}
