/*
 * Shows one badge in detail from values packed into the launching intent, using the number under
 * EXTRA_POSITION both as badge id and as index into AchievementInfos.ACHIEVE_TYPE values. An
 * earned badge gets its coloured image, an animated GIF loaded with Glide and a date line whose
 * wording depends on the badge kind. An unearned badge gets the grey image, a fixed background and
 * a hidden date line. The share button forwards the values to AchievementShareActivity and then
 * closes this screen.
 */
package com.cyrero.movebond.models.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AchievementDetailActivity extends BaseActivity {
    RelativeLayout background_layout;
    private RelativeLayout achievement_layout;
    private ImageView backImag;
    private TextView badgeName,dateView;
    private ImageView imageView;
    private TextView medal_detailView;
    private Button mShareButton;
    /**
     * Filled once in onCreate from the intent, then read by initView and the share handler.
     */
    private int index,getBadgeCounts,maxStep,maxDailyGoal,longestStreak;
    private long get_time;
    private boolean isGetBadge;
    ImageView imageViewGif;
    /**
     * Must be set in onCreate before initView runs, because initView reads it to pick the GIF.
     */
    boolean isUseLargerGif=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_detail);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0xff, 0x00, 0xcc, 0xd4));
        Intent intent=this.getIntent();
        index=intent.getIntExtra(AchievementActivity.EXTRA_POSITION,-1);
        get_time=intent.getLongExtra(AchievementActivity.EXTRA_GET_TIME,0);
        isGetBadge=intent.getBooleanExtra(AchievementActivity.EXTRA_STRING_CONTROL,false);
        getBadgeCounts=intent.getIntExtra(AchievementActivity.EXTRA_GET_BADAGE_COUNTS,0);

        maxStep=intent.getIntExtra(AchievementActivity.EXTRA_MAX_STEP,0);
        longestStreak=intent.getIntExtra(AchievementActivity.EXTRA_LONGEST_STREAK,0);

        maxDailyGoal=intent.getIntExtra(AchievementActivity.EXTRA_MAX_DAILYGOAL,0);


        imageViewGif=(ImageView)findViewById(R.id.background_gif);
        background_layout=(RelativeLayout)findViewById(R.id.background);
        achievement_layout=(RelativeLayout)findViewById(R.id.achievement_layout);
        backImag=(ImageView)findViewById(R.id.close_image);

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Height is only logged; width in pixels and density decide the GIF.
        int screenHeight = display.getHeight();

        // Example: a 1080 px wide screen at density 3.0 takes the larger GIF, while 720 px at
        // density 2.0 takes the small one because 2.0 is not above 2.0.
        float scale =  getResources().getDisplayMetrics().density;

        LogUtil.d("AchievementActivity","screenWidth="+screenWidth+" screenHeight="+screenHeight +" scale="+scale );

        // the larger animation is only used on wide, high-density screens
        if(screenWidth < 720 || scale <= 2.0 ) {
            isUseLargerGif=false;
        }else {
            isUseLargerGif=true;
        }

        initView();
    }

    private void initView(){
        badgeName=(TextView)findViewById(R.id.medal_name);
        imageView=(ImageView) findViewById(R.id.medal_imageView);
        medal_detailView=(TextView) findViewById(R.id.medal_detail);
        dateView=(TextView)findViewById(R.id.medal_gotTime);

        mShareButton=(Button) findViewById(R.id.share_btn);
        backImag.setOnClickListener((View v)-> finish());
        // Both branches send position and time. Only an earned badge also sends max step, the
        // earned flag and the streak, so those extras are absent otherwise.
        mShareButton.setOnClickListener((View v )->{
            if(!isGetBadge){
                Intent intent1=new Intent(this,AchievementShareActivity.class);
                intent1.putExtra(AchievementActivity.EXTRA_POSITION,index);
                intent1.putExtra(AchievementActivity.EXTRA_GET_TIME,get_time);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }else{
                Intent intent1=new Intent(this,AchievementShareActivity.class);
                intent1.putExtra(AchievementActivity.EXTRA_POSITION,index);
                intent1.putExtra(AchievementActivity.EXTRA_GET_TIME,get_time);
                intent1.putExtra(AchievementActivity.EXTRA_MAX_STEP,maxStep);
                intent1.putExtra(AchievementActivity.EXTRA_STRING_CONTROL,isGetBadge);
                intent1.putExtra(AchievementActivity.EXTRA_LONGEST_STREAK,longestStreak);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
            // Closes this screen once the share screen has been started.
            finish();
        });

        if(isGetBadge){
            imageView.setImageResource(AchievementInfos.ACHIEVE_TYPE.values()[index].getBig_Done_ImageID());

            if(isUseLargerGif) {
                // SOURCE keeps the original GIF data in Glide's disk cache.
                Glide.with(this).load(R.raw.animation).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewGif);
            }else {
                Glide.with(this).load(R.raw.animation_small).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewGif);
            }
            badgeName.setText(AchievementInfos.ACHIEVE_TYPE.values()[index].getMedalNameID());
            // Default detail text; one badge kind replaces it below.
            String  detail=getResources().getString(AchievementInfos.ACHIEVE_TYPE.values()[index].
                    getMedal_Share_Before_DetailID());
            // For the new-goal badge the string is a format template; if it holds one %d and
            // maxDailyGoal is 10000, the text shows 10000.
            if(index==AchievementBleEntity.NEW_GOAL_BADGE_ID) {
                //PlaceHold detail
                String format = getString(AchievementInfos.ACHIEVE_TYPE.values()[index].getMedal_Share_Before_DetailID());
                detail = String.format(format, Integer.valueOf(maxDailyGoal));
            }
            medal_detailView.setText(detail);
            dateView.setVisibility(View.VISIBLE);
            // These badges can be earned repeatedly, so the date line includes how many times.
            if(index ==AchievementBleEntity.PERFECT_DAY_BADGE_ID||index ==AchievementBleEntity.DOUBLE_MOVE_BADGE_ID||
                    index ==AchievementBleEntity.TRIPLE_MOVE_BADGE_ID||
                    index ==AchievementBleEntity.QUADRUPLE_MOVE_BADGE_ID||
                    index ==AchievementBleEntity.PERFECT_WEEK_BADGE_ID || index ==AchievementBleEntity.PERFECT_MONTH_BADGE_ID){
                String dateViewValue =null;
                // Date with time by default; week and month badges switch to a year-month-day
                // date.
                dateViewValue = TimeUtil.getDataTimeFormat1(this,get_time);
                if(index ==AchievementBleEntity.PERFECT_WEEK_BADGE_ID || index ==AchievementBleEntity.PERFECT_MONTH_BADGE_ID){
                    dateViewValue = TimeUtil.getYearMonthDayFormat1(this,get_time);
                }
                // A count above 1 picks the plural string; 1 or 0 uses the singular. Both strings
                // receive the count, then the date.
                if(getBadgeCounts>1){
                    dateView.setText(String.format(getString(R.string.get_badge_times),Integer.valueOf(getBadgeCounts),dateViewValue));
                }else {
                    dateView.setText(String.format(getString(R.string.get_badge_time),Integer.valueOf(getBadgeCounts),dateViewValue));

                }
            }else if(index ==AchievementBleEntity.NEW_RECORD_BADGE_ID){
                // New-record badge shows the best step count with the year-month-day date.
                dateView.setText(String.format(getString(R.string.most_rescent_max_step),
                        Integer.valueOf(maxStep),TimeUtil.getYearMonthDayFormat1(this,get_time)));
            } else if(index ==AchievementBleEntity.LONGEST_STREAK_BADGE_ID){
                // Arguments go date first, then streak, and must match the placeholder order of
                // longest_counts.
                dateView.setText(String.format(getString(R.string.longest_counts),
                        TimeUtil.getYearMonthDayFormat1(this,get_time),Integer.valueOf(longestStreak)));
            } else{
                // Every other earned badge shows only the date and time it was last obtained.
                dateView.setText(String.format(getString(R.string.most_recent),
                        TimeUtil.getDataTimeFormat1(this,get_time)));
            }
        }
        else
        {
            // Unearned badges use the grey image, the not-obtained detail text and a fixed
            // background drawable.
            imageView.setImageResource(AchievementInfos.ACHIEVE_TYPE.values()[index].getBig_Grey_ImageID());
            badgeName.setText(AchievementInfos.ACHIEVE_TYPE.values()[index].getMedalNameID());
            background_layout.setBackground(getResources().getDrawable(R.drawable.achievement_detail_bg));
            medal_detailView.setText(
                    AchievementInfos.ACHIEVE_TYPE.values()[index].NogetMedal_Share_before_DetailID()
            );
            // INVISIBLE hides the date but keeps its space in the layout, unlike GONE.
            dateView.setVisibility(View.INVISIBLE);
        }

    }
}
