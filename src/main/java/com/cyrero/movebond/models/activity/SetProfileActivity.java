/*
 * Shows the set-profile screen: the back arrow closes it, and the "skip" title text goes to
 * MainActivity without setting a profile.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

public class SetProfileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profile);
        initViews();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mTitleText.setText(getResources().getString(R.string.set_profile));
		mTitleRight.setText(getResources().getString(R.string.skip));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
			case R.id.title_right:
				Intent intent = new Intent(this,MainActivity.class);
				// If MainActivity is already in the task, these flags finish the activities above
				// it, this one included, and deliver the intent to the existing instance rather
				// than creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
            default:
                break;
        }
    }
}
