/*
 * Contact menu with back, website and hotline rows. The activity is the one click listener for all
 * three and routes by view id: back finishes, website opens AboutWebActivity with an address in
 * the "url" extra, and hotlines opens OfficialPhoneListActivity.
 */
package com.cyrero.movebond.models.moveband;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.activity.AboutWebActivity;
import com.cyrero.movebond.models.moveband.contactUs.OfficialPhoneListActivity;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private RelativeLayout mWebsiteLayout, mHotlinesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initViews();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mWebsiteLayout = (RelativeLayout) findViewById(R.id.website_layout);
        mHotlinesLayout = (RelativeLayout) findViewById(R.id.hotlines_layout);

        // All three views share this listener, so adding a row needs both a setOnClickListener
        // here and a case in onClick.
        mBackImg.setOnClickListener(this);
        mWebsiteLayout.setOnClickListener(this);
        mHotlinesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall through and do nothing.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.website_layout:
                Intent intent = new Intent(ContactUsActivity.this, AboutWebActivity.class);
                // The address is passed as a plain string extra under the key "url".
                intent.putExtra("url", "http://www.vendor.example/wearables/");
                startActivity(intent);
                break;
            case R.id.hotlines_layout:
                Intent phoneIntent = new Intent(ContactUsActivity.this, OfficialPhoneListActivity.class);
                startActivity(phoneIntent);
                break;
        }
    }
}
