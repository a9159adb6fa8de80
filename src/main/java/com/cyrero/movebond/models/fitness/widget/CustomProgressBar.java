/*
 * Shows daily step progress toward a goal as a bar, a percentage label, a walking animation that
 * slides along the bar and a finish animation. init inflates the layout and caches the child
 * views, and every constructor runs it. setGender chooses which walking animation plays, and
 * setWalkingPic pauses or resumes it. setGoalProgress reads the goal from PlanPreference, fills
 * the bar and label, and moves the label and walking animation by left margins in proportion to
 * progress.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.viewEntity.Gender;

import java.util.Locale;

public class CustomProgressBar extends LinearLayout {

    private GifView mWalkingGif;
    private GifView mFinishGif;
    private TextView mGoalText;
    private TextView mProgressText;
    private ProgressBar mProgressBar;

    public CustomProgressBar(Context context) {
        super(context);

        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Inflates into this view itself, so findViewById can reach the children. The walking
     * animation starts paused and has no movie until setGender runs.
     */
    private void init(Context context){
        inflate(context, R.layout.widget_custom_progress, this);

        mWalkingGif = findViewById(R.id.custom_walking_gif);
        mFinishGif = findViewById(R.id.custom_finish_gif);
        mGoalText = findViewById(R.id.custom_goal_tv);
        mProgressText = findViewById(R.id.custom_progress_tv);
        mProgressBar = findViewById(R.id.custom_progressbar_pb);

        mFinishGif.setMovieResource(R.raw.finish_goal);

        mWalkingGif.setPaused(true);
    }

    /**
     * Changes the paused state only when it differs from the requested one.
     */
    public void setWalkingPic(boolean isWalking){
        if (isWalking){
            if (mWalkingGif.isPaused()){
                mWalkingGif.setPaused(false);
            }
        }else {
            if (!mWalkingGif.isPaused()){
                mWalkingGif.setPaused(true);
            }
        }
    }

    /**
     * Any value other than the female enum name, null included, gives the boy animation. An Arabic
     * default locale picks the _ar variant.
     */
    public void setGender(String gender){
        if (gender != null) {
            if (gender.equals(Gender.female.name())) {
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    mWalkingGif.setMovieResource(R.raw.walking_girl_ar);
                } else {
                    mWalkingGif.setMovieResource(R.raw.walking_girls);
                }
            } else {
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    mWalkingGif.setMovieResource(R.raw.walking_boy_ar);
                } else {
                    mWalkingGif.setMovieResource(R.raw.walking_boys);
                }
            }
        }else {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                mWalkingGif.setMovieResource(R.raw.walking_boy_ar);
            } else {
                mWalkingGif.setMovieResource(R.raw.walking_boys);
            }
        }
    }

    public void setGoalProgress(int currentSteps, Context context){
        PlanPreference planPreference = PlanPreference.getInstance(context);
        int goalValue = planPreference.getGoalSteps();

        // The float factor stops integer division from truncating early. For example, 2500 steps
        // toward a 10000 goal gives 25. A goal of 0 with positive steps gives infinity, which the
        // cast turns into Integer.MAX_VALUE, so the finish branch runs.
        int progressPercent = (int)(1.0f * currentSteps * 100 / goalValue);

        int width = getResources().getDisplayMetrics().widthPixels;
        int progressbar_width =width;

        int progress_max=mProgressBar.getMax();
        int progress= progressPercent;
        // The bar gets the unadjusted percent, and ProgressBar clamps values past its max.
        mProgressBar.setProgress((int) progress);
        mProgressText.setText(progress + "%");
        mGoalText.setText(goalValue + "");
        mProgressText.setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mFinishGif.setVisibility(INVISIBLE);

        // At 100% or more, the bar and label are hidden, the finish animation is shown, and the
        // walking animation is pinned at position 94.
        if (progress >= 100) {
            mFinishGif.setVisibility(VISIBLE);
            progress = 94;
            mProgressBar.setVisibility(INVISIBLE);
            mProgressText.setVisibility(INVISIBLE);
        } else if (progress >= 5) {
            progress = progress - 5;
        } else {
            progress = 0;
        }

        int margin = (int) CustomProgressBar.this.getResources().getDimension(R.dimen.margin_20);
        int pixFix = (int) CustomProgressBar.this.getResources().getDimension(R.dimen.size_5_dp);

        // The travel width is the full screen width minus the margin on both sides, not this
        // view's own width.
        progressbar_width-= margin*2;
        // The integer multiply comes before the divide. For example, with a travel width of 960
        // px, progress 20 and max 100, the offset is 192 px.
        int offset = (progressbar_width)*progress/progress_max;

        LayoutParams layoutParams = (LayoutParams) mProgressText.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) mWalkingGif.getLayoutParams();

        // The label is also shifted by the outer margin, and the walking animation by the pixFix
        // dimension instead.
        layoutParams.setMarginStart(margin+offset);
        layoutParams2.setMarginStart(offset + pixFix);

        mProgressText.setLayoutParams(layoutParams);
        mWalkingGif.setLayoutParams(layoutParams2);

    }



}
