/*
 * Settings screen for band gesture control. A master switch turns the feature on or off, and two
 * radio buttons choose camera or music mode, stored in SyncSettingsDataPreference. Each change
 * writes the preference and broadcasts a syncGesture action (Camera, Music or None). onResume
 * restores the buttons with listeners detached, so opening the screen sends nothing for the mode
 * buttons. A help dialog opens once automatically and again whenever the help text is tapped.
 */
package com.cyrero.movebond.models.moveband;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.view.dialog.CustomDialog;

public class GestureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


    /**
     * Camera and music act as a mutually exclusive pair; onCheckedChanged keeps that by unchecking
     * the other button.
     */
    private RadioButton mCameraSwitch;
    private RadioButton mMusicSwitch;
    private ImageView ivCamera, ivMusic;
    private SyncSettingsDataPreference mPreference;
    private ImageView mBackImg;
    private TextView mHelpText;
    private Switch mSwitch;
    private TextView mTVSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        mPreference = SyncSettingsDataPreference.getInstance(this);
        initViews();
        // The flag is cleared before showing, so the dialog appears automatically only on the
        // first visit.
        if (mPreference.getGestureAnimation()) {
            mPreference.setGestureAnimation(false);
            CustomDialog mCustomDialog = new CustomDialog.Builder(this).createGesture();
            mCustomDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked runs the listeners when the state changes, so they are detached while the
        // modes are restored from preferences.
        mCameraSwitch.setOnCheckedChangeListener(null);
        mMusicSwitch.setOnCheckedChangeListener(null);
        mCameraSwitch.setChecked(mPreference.getCameraControlEnabled());
        mMusicSwitch.setChecked(mPreference.getMusicControlEnabled());
        mCameraSwitch.setOnCheckedChangeListener(this);
        mMusicSwitch.setOnCheckedChangeListener(this);
        if(mPreference.getGestrue()){
            // setChecked runs mSwitch's listener only when the state actually changes, so a
            // restore that differs from the widget calls enableView or disableView, which rewrites
            // the preference and broadcasts.
            mSwitch.setChecked(true);
            ivCamera.setEnabled(true);
            ivMusic.setEnabled(true);
        }else {
            // The off branch also disables the radio buttons and sets the label here, because no
            // listener call happens when the switch is already off.
            mSwitch.setChecked(false);
            ivCamera.setEnabled(false);
            ivMusic.setEnabled(false);
            mCameraSwitch.setEnabled(false);
            mMusicSwitch.setEnabled(false);
            mTVSwitch.setText(getString(R.string.str_off));
        }
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mCameraSwitch = (RadioButton) findViewById(R.id.camera_switch);
        mMusicSwitch = (RadioButton) findViewById(R.id.music_switch);
        mSwitch = (Switch) findViewById(R.id.switch_rl);
        mTVSwitch = (TextView) findViewById(R.id.tv_switch);
        mHelpText = (TextView) findViewById(R.id.help_text);

        mCameraSwitch.setOnCheckedChangeListener(this);
        mMusicSwitch.setOnCheckedChangeListener(this);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivMusic = (ImageView) findViewById(R.id.iv_music);

        // Turning the feature on restores the saved mode on the band; turning it off sends
        // syncGestureNone.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    enableView();
                }else {
                    disableView();
                }
            }
        });

        mHelpText.setOnClickListener(this);
        mBackImg.setOnClickListener(views -> {
            finish();
        });
    }

    /**
     * Enables the controls, saves the feature as on and resends the saved mode. Music is checked
     * first, so it wins if both flags are set; nothing is sent when neither is.
     */
    public void enableView() {
        ivMusic.setEnabled(true);
        mMusicSwitch.setEnabled(true);
        ivCamera.setEnabled(true);
        mCameraSwitch.setEnabled(true);
        mTVSwitch.setText(getString(R.string.str_on));
        mPreference.setGestrue(true);


        if (mPreference.getMusicControlEnabled()) {
            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureMusic"));
        } else if (mPreference.getCameraControlEnabled()) {
            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureCamera"));
            sendBroadcast(new Intent("com.jrdcom.remotecontrol.camerastopdone"));
        }
    }



    /**
     * The mode flags are left in preferences, so a later enableView can restore the last chosen
     * mode.
     */
    public void disableView() {
        ivMusic.setEnabled(false);
        mMusicSwitch.setEnabled(false);
        ivCamera.setEnabled(false);
        mCameraSwitch.setEnabled(false);
        mTVSwitch.setText(getString(R.string.str_off));
        mPreference.setGestrue(false);

        sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureNone"));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button turning on acts. The other button is unchecked with its listener
        // detached, so one user choice sends exactly one mode broadcast.
        if (mCameraSwitch.getId() == buttonView.getId() && isChecked) {
            mMusicSwitch.setOnCheckedChangeListener(null);
            mMusicSwitch.setChecked(false);
            mMusicSwitch.setOnCheckedChangeListener(this);
            mPreference.setCameraControlEnabled(true);
            mPreference.setMusicControlEnabled(false);

            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureCamera"));
            sendBroadcast(new Intent("com.jrdcom.remotecontrol.camerastopdone"));

        } else if (mMusicSwitch.getId() == buttonView.getId() && isChecked) {
            mCameraSwitch.setOnCheckedChangeListener(null);
            mCameraSwitch.setChecked(false);
            mCameraSwitch.setOnCheckedChangeListener(this);
            mPreference.setCameraControlEnabled(false);
            mPreference.setMusicControlEnabled(true);

            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureMusic"));
        } else {
            mPreference.setCameraControlEnabled(false);
            mPreference.setMusicControlEnabled(false);

            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureNone"));
        }
    }

    @Override
    public void onClick(View v) {
        // The same dialog as the first-visit one, shown again on demand.
        if (v.getId() == R.id.help_text) {
            CustomDialog mCustomDialog = new CustomDialog.Builder(this).createGesture();
            mCustomDialog.show();
        }

    }
}
