/*
 * Shows the charge-tip layout under a light blue status bar (RGB 25, 180, 254); its close icon
 * opens LoginActivity and finishes this screen.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.StatusBarUtils;

public class TipChargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_charge);

        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 25, 180, 254));

        findViewById(R.id.charge_tip_close_iv).setOnClickListener(v ->{
            startActivity(new Intent(TipChargeActivity.this, LoginActivity.class));
            // Finishing here keeps Back on the login screen from returning to this tip.
            finish();
        });
    }
}
