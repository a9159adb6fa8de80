/*
 * Screen for editing the account nickname and returning the result to the activity that started
 * it. initDatas fills the field from the current account, and the back icon cancels with an exit
 * result code. The done button hides the keyboard and runs saveName; a valid, trimmed name of 1 to
 * 16 characters goes back as the "rename" extra on the launching intent.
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
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.TextUtil;

public class NameActivity extends BaseActivity {
    /**
     * Result codes read by the caller: 0x7 when the user backs out, 0x11 when a name is returned.
     */
    private static final int RESULT_CODE_EXIT = 0x7;
    private static final int RESULT_CODE_DONE = 0x11;
    private TextView mTitleText, mTitleRight;
    private ImageView mBackImg;
    private EditText editText;
    private String name;
    private Intent intent;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_name_edittx);
    initViews();
    initEvents();
    initDatas();
}

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        editText = (EditText) findViewById(R.id.activity_name_edittext);
    }

    private void initEvents() {
//        返回图标事件
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NameActivity.this.setResult(RESULT_CODE_EXIT);
                NameActivity.this.finish();
            }
        });

//        右上角按钮事件
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validating, so the error toast or the screen
                // closing is not covered by it.
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘

                saveName();
            }
        });


        // A tap on the field gives it focus and puts the cursor at the end of the text.
        editText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                CheckEditText();
            }
        });
    }

    private void initDatas() {
        intent = this.getIntent();
        name = AccountModel.getInstance().getCurrentAccount().getNickname();

        // Saving is turned off so that, on re-creation, the framework does not restore old field
        // text over the nickname set below.
        editText.setSaveEnabled(false);

        // A blank stored nickname leaves the field empty and shows a hint instead.
        if (!TextUtil.isBlank(name)) {
            editText.setText(name);
        } else {
            editText.setHint(R.string.input_name);
        }

        mTitleText.setText(getResources().getString(R.string.name));
        mTitleRight.setText(getResources().getString(R.string.done));

    }

    private void CheckEditText() {
        editText.requestFocus();
        editText.setCursorVisible(true);
        // Single-line mode keeps the name on one line and stops the enter key from adding a
        // newline.
        editText.setSingleLine(true);
        editText.setSelection(editText.getText().toString().length());

    }

//    保存数据
    private void saveName(){
        editText.clearFocus();
        editText.setCursorVisible(false);
        // Trimmed first, so a name of only spaces counts as empty and is rejected by the first
        // check.
        String name = editText.getText().toString().trim();

        if(TextUtil.isEmpty(name)){
            Toast.makeText(this, R.string.the_name_cannot_be_empty,Toast.LENGTH_LONG).show();
            return;
        }
        else if(!name.matches("[^\\/^'^\"*\\n]{1,16}")){
            Toast.makeText(this, R.string.str_register_username_error,Toast.LENGTH_LONG).show();
            return;
        }else{
            // The launching intent is reused as the result, so its original extras go back along
            // with the new name.
            intent.putExtra("rename",name);
            setResult(RESULT_CODE_DONE,intent);
            this.finish();
        }
    }
}
