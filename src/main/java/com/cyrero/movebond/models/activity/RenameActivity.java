/*
 * Lets the user edit a name passed in the "name" extra and hands it back to the caller. Back
 * returns RESULT_CODE_EXIT with no data. The title's right-hand text acts as Done: it hides the
 * keyboard and validates the trimmed text. A valid name goes back under "rename", with
 * RESULT_CODE_DONE, on the same intent that started the screen.
 */
package com.cyrero.movebond.models.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.common.BaseActivity;

public class RenameActivity extends BaseActivity {
    /**
     * Result codes the caller uses to tell a cancel apart from a finished rename.
     */
    private static final int RESULT_CODE_EXIT = 7;
    private static final int RESULT_CODE_DONE = 17;

    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;

    private EditText editText;

    /**
     * The launching intent is kept so saveName can add the "rename" extra and return it as the
     * result data.
     */
    private Intent intent;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_edittx);
        initViews();
        initEvents();
        // Runs after initViews because it writes into the views found there.
        initDatas();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);

        editText = (EditText) findViewById(R.id.activity_rename_edittext);
    }

    private void initEvents() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_EXIT);
                finish();
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before saveName, which may finish the activity.
                imm.hideSoftInputFromWindow(editText.getWindowToken(),0);

                saveName();
            }
        });
        // A tap on the field focuses it, shows the cursor, keeps it to one line and moves the
        // caret to the end of the text.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            editText.requestFocus();
                editText.setCursorVisible(true);
                editText.setSingleLine(true);
                editText.setSelection(editText.getText().toString().length());
            }
        });
    }

    private void initDatas() {
        intent = this.getIntent();
        name =  intent.getStringExtra("name");
        // Turning off saved state keeps the system from restoring older field text over the name
        // taken from the intent when the activity is recreated.
        editText.setSaveEnabled(false);
        editText.setText(name);
        mTitleText.setText(getResources().getString(R.string.rename));
        mTitleRight.setText(getResources().getString(R.string.done));
    }

    private void saveName (){
        editText.clearFocus();
        editText.setCursorVisible(false);
        // renaming is only allowed while the device is connected
        if(BluetoothState.getInstance().getBleState() == 12){
            // Trimming means an input of only spaces counts as empty.
            String val = editText.getText().toString().trim();
            if(val.isEmpty()) {
                Toast.makeText(this, getString(R.string.the_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
            }else if (val.matches("[a-zA-Z0-9\\._\\s-]{1,16}")){
                intent.putExtra("rename",val);
                setResult(RESULT_CODE_DONE,intent);
                this.finish();
            }else {
                Toast.makeText(this, getString(R.string.str_register_username_error), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this,getString(R.string.connect_device),Toast.LENGTH_SHORT).show();
        }
    }
}
