/*
 * Shows a grid of achievement badges, each drawn grey or in its earned colour from records read
 * through the content resolver, with an "n/18" earned count above it. Grid position p goes through
 * mBadgeMap to enum entry p+1 and badge id p+1. Drawing a cell also appends its record to
 * achievementSummaryList, which onResume clears and the click handler searches to fill an intent
 * for AchievementDetailActivity. Because the tap lookup uses that list, a badge's stored values
 * are passed on only when its cell was drawn since the last clear; otherwise defaults are sent.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {
    private List<MedalInfo> Medals = new ArrayList<MedalInfo>();

    /**
     * Intent extra keys that AchievementDetailActivity reads back and partly forwards to
     * AchievementShareActivity, so the sender and every reader must use these same constants.
     */
    public static final String EXTRA_GET_BADAGE_COUNTS="get_badge_counts";
    public static final String EXTRA_GET_TIME="badges_get_time";
    public static final String EXTRA_MAX_STEP="badges_max_step";
    public static final String EXTRA_STRING_CONTROL="badges_string_control";
    public static final String EXTRA_POSITION="badges_position";
    public static final String EXTRA_LONGEST_STREAK="extra_longest_streak";

    public static final String EXTRA_MAX_DAILYGOAL="max_daily_goal";

    private TextView getbadgeView;
    private int getBadgeNumber=0;
    /**
     * Reset on every tap in showAchievementDialog, so a badge without a record sends 0 rather than
     * the previous badge's streak.
     */
    private int longestStreak=0;
    /**
     * Filled as getView binds cells. The same badge can appear more than once because cells are
     * rebound on scroll or relayout, and the lookup takes the first match.
     */
    private List<AchievementBleEntity> achievementSummaryList;
    private ImageView mbackImageButton;//顶部返回按钮

    /**
     * Identity table of 18 entries for grid positions 0 to 17. getView indexes it directly, so
     * getCount must not exceed its length.
     */
    private static final int[] mBadgeMap = new int[] {0, 1, 2, 3, 4, 5,
            6, 7, 8, 9,10,11,12,13,14,15,16,17
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0xff, 0x00, 0xcc, 0xd4));

        mbackImageButton=(ImageView)findViewById(R.id.achievements_back);
        mbackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        achievementSummaryList=new ArrayList<AchievementBleEntity>();

        initView();

    }

    /**
     * Queries badge ids 1 up to MAX_BADGE_COUNT - 1, skipping id 0, and counts those whose badge
     * status is set. The label is updated after each hit, so with none earned it is left unchanged
     * and 0 is returned for the caller to write.
     */
    private int  checkGetAchivement() {
        // getBadgeNumber is a field, so without this reset each call would add to the previous
        // total.
        getBadgeNumber = 0;
        for (int i = 1; i < AchievementBleEntity.MAX_BADGE_COUNT; i++) {
            AchievementBleEntity achievementBleEntity = AchievementBleEntity.queryAchievementDetails(getContentResolver(), i);
            if(achievementBleEntity!=null&&(achievementBleEntity.isBadgeStatus())) {
                getBadgeNumber+=1;
                getbadgeView.setText(
                        String.valueOf(getBadgeNumber) + "/18"
                );
                }
            }
        return getBadgeNumber;
        }

        @Override
        protected void onResume () {
            super.onResume();
            if(achievementSummaryList!=null){
                achievementSummaryList.clear();
            }
            initView();
            getbadgeView.setText(String.valueOf(checkGetAchivement())+"/18");
        }

        private void initView () {

            GridView gridView = (GridView) findViewById(R.id.medal_grid_view);
            // A new adapter makes the grid bind every visible cell again, which refills
            // achievementSummaryList.
            MedalAdapter adapter=new MedalAdapter(this);
            gridView.setAdapter(adapter);

            // Must be assigned before checkGetAchivement runs, because that method writes to this
            // view.
            getbadgeView = (TextView) findViewById(R.id.getBadgeNumber_view);
            getbadgeView.setText(String.valueOf(checkGetAchivement())+"/18");
            gridView.setOnItemClickListener(new ItemClickListener());
        }


        //proccess item clik action.
        class ItemClickListener implements AdapterView.OnItemClickListener{

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long l){
                // Position here is zero-based; showAchievementDialog shifts it to a badge id.
                LogUtil.v("AnimationImageView", "ItemClickListener position is "+position);
                showAchievementDialog(position);
            }
        }


        /**
         * Turns the zero-based grid position into a badge id, so position 0 becomes id 1. It then
         * sends the matching record's values, or defaults when no record is found: time -1, count
         * 0, max step -1, goal -1, streak 0 and not earned, which makes the detail screen show the
         * grey badge.
         */
        private void showAchievementDialog(int posit) {
            posit=posit+1;
            AchievementBleEntity currentAchiementBleEntity=getCurrentAchievement(posit);
            long get_time=-1;
            boolean isGetbadge=false;
            int getBadgeCounts=0;
            int maxStep=-1;
            int maxDailyGoal=-1;
            longestStreak=0;
            if(currentAchiementBleEntity!=null){
                get_time=currentAchiementBleEntity.getObtainTimestamp();
                isGetbadge=(currentAchiementBleEntity.isBadgeStatus());
                getBadgeCounts=currentAchiementBleEntity.getCounts();
                maxStep=currentAchiementBleEntity.getMaxStepRecord();
                maxDailyGoal=currentAchiementBleEntity.getMaxDailyGoal();
                longestStreak=currentAchiementBleEntity.getMaxInsistRecord();
            }
            Intent intent=new Intent(AchievementActivity.this, AchievementDetailActivity.class);
            intent.putExtra(EXTRA_POSITION,posit);
            intent.putExtra(EXTRA_GET_BADAGE_COUNTS,getBadgeCounts);
            intent.putExtra(EXTRA_MAX_STEP,maxStep);
            intent.putExtra(EXTRA_GET_TIME,get_time);
            intent.putExtra(EXTRA_STRING_CONTROL,isGetbadge);
            intent.putExtra(EXTRA_MAX_DAILYGOAL,maxDailyGoal);
            intent.putExtra(EXTRA_LONGEST_STREAK,longestStreak);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        /**
         * Linear search for the first collected record whose badge id equals posit; returns null
         * when the list is null or has no match.
         */
        private AchievementBleEntity getCurrentAchievement(int posit) {
            AchievementBleEntity target = null;
            if(achievementSummaryList==null){
                return target;
            }
            for(int i=0;i<achievementSummaryList.size();i++){
                if(achievementSummaryList.get(i).getBadge_id()==posit){
                    target=achievementSummaryList.get(i);
                    break;
                }
            }
            return target;
        }

        @Override
        public void onClick (View v) {
            switch (v.getId()) {
                case R.id.me_user_icon_image:
                    startActivity(new Intent(AchievementActivity.this, AchievementActivity.class));
                    break;
                case R.id.rl_ach:
                    AchievementActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * Caches a cell's progress bar and title so that a recycled cell skips findViewById.
         */
        public class ViewHolder {
            private ProgressBar mProgressBar;
            private TextView title;
        }

        public class MedalAdapter extends BaseAdapter {
            private LayoutInflater mLayoutInflater = null;
            private Context mContext = null;

            public MedalAdapter(Context context) {
                this.mLayoutInflater = LayoutInflater.from(context);
                this.mContext = context;
            }

            /**
             * One cell per enum constant minus two; for example, 20 constants give 18 cells,
             * positions 0 to 17, which fits mBadgeMap.
             */
            public int getCount() {
                return AchievementInfos.ACHIEVE_TYPE.values().length-2;
            }

            /**
             * No item object is kept; the click handler works from the position alone.
             */
            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                ViewHolder whole_holder;
                LogUtil.v("AnimationImageView", "position is " + position);

                // With the identity table the position is unchanged; the table still sets which
                // badge each cell shows.
                position = mBadgeMap[position];

                // Inflates a cell and attaches its holder only when no recycled view is offered;
                // otherwise it reuses the holder stored in the tag.
                if (convertView == null) {

                    whole_holder = new ViewHolder();
                    view = mLayoutInflater.inflate(R.layout.medal_list_item, null);
                    whole_holder.mProgressBar = (ProgressBar) view.findViewById(R.id.medal_progressbar);
                    whole_holder.title = (TextView) view.findViewById(R.id.name);

                    view.setTag(whole_holder);
                } else {
                    whole_holder = (ViewHolder) convertView.getTag();
                    view = convertView;
                }
                // The +1 skips enum entry 0, so position 0 shows entry 1 and queries badge id 1.
                whole_holder.title.setText(AchievementInfos.ACHIEVE_TYPE.values()[position + 1].getMedalNameID());

                // Runs one content-resolver query every time a cell is bound, including rebinds.
                AchievementBleEntity achievementBleEntity0=AchievementBleEntity.queryAchievementDetails(
                        mContext.getContentResolver(),position+1);
                if(achievementBleEntity0!=null){
                    achievementSummaryList.add(achievementBleEntity0);
                }


                // An earned record selects the coloured small drawable; a missing or unearned
                // record falls through to the grey one.
                if (achievementBleEntity0!=null&&(achievementBleEntity0.isBadgeStatus())) {
                    whole_holder.mProgressBar.setProgressDrawable(getResources().getDrawable(AchievementInfos.ACHIEVE_TYPE.values()[position + 1].getSmallDoneDrawableID()));
                    return view;
                }

                whole_holder.mProgressBar.setProgressDrawable(getResources().getDrawable(AchievementInfos.ACHIEVE_TYPE.values()[position + 1].getSmallGreyImageID()));
                return view;
            }

        }
    }
