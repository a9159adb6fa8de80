/*
 * Shows two swipeable pagers: three device pages whose battery indicator dots blink, and two
 * gesture pages that each cycle through a pair of images. All timing runs through one Handler.
 * MSG_DO_DRAW_ANIMATION reposts itself every 500 ms for as long as the activity lives. The gesture
 * messages repost every 1000 ms until their repeat counter passes REPEATNUM. Selecting a gesture
 * page or tapping its image resets that page's counters and restarts its cycle, and onDestroy
 * removes all three message kinds.
 */
package com.cyrero.movebond.models.moveband;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HowToUseActivity extends BaseActivity {

    private String TAG = HelpActivity.class.getSimpleName();
    private ImageView mBatteryPoint1, mBatteryPoint2, mBatteryPoint3,
            backView;
    /**
     * Hold each dot's current visibility; all start true, so the first tick hides every dot.
     */
    private boolean mIsLight3 = true, mIsLight2 = true, mIsLight1 = true;
    private static final int MSG_DO_DRAW_ANIMATION = 0;
    private static final int MSG_DO_DRAW_ANIMATION_GESTURE1 = 1;
    private static final int MSG_DO_DRAW_ANIMATION_GESTURE2 = 2;
    private ImageView mBackImg, mGesture1, mGesture2;
    private ViewPager deviceViewPaper, gestureViewPaper;
    private View view1, view2, view3;
    /**
     * repeat counts passes of gesture 1 from 0, so gesture 1 plays two full passes. repeat1 starts
     * at REPEATNUM, so gesture 2 plays one pass. Each then rests on its first image.
     */
    private int repeat = 0, repeat1 = 1;
    /**
     * Static fields outlive an instance, which is why onCreate resets them after starting the
     * animations.
     */
    public static int mAnimationIndex = 0;
    public static int mAnimationIndex1 = 0;
    private static final int REPEATNUM = 1;

    /**
     * Image sequence for the first gesture page, stepped by mAnimationIndex.
     */
    final int[] mFindMyWatchImageArray = new int[]{
            R.drawable.ic_gesture_palm,
            R.drawable.ic_gesture_outwards,

    };

    /**
     * Image sequence for the second gesture page, stepped by mAnimationIndex1.
     */
    final int[] mNextArray = new int[]{
            R.drawable.ic_gesture_palm,
            R.drawable.ic_gesture_turnover,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_activity);
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initViews();
        initDeviceViewpaper();
        initGestureViewpaper();
        // Order matters: drawAnimation uses the battery dot views found in initDeviceViewpaper,
        // and drawGesture1Animation needs mGesture1 from initGestureViewpaper.
        startDrawAnimation();
        // Resets any index left in the static fields by a previous instance before the first
        // gesture frame is drawn.
        mAnimationIndex = 0;
        mAnimationIndex1 = 0;
        drawGesture1Animation();
    }

    private void initDeviceViewpaper() {

        deviceViewPaper = (ViewPager) findViewById(R.id.pages_device);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the adapter adds and removes them from the pager itself.
        view1 = inflater.inflate(R.layout.how_to_use_device1, null);
        view2 = inflater.inflate(R.layout.how_to_use_device2, null);
        view3 = inflater.inflate(R.layout.how_to_use_device3, null);

        // Each dot is on a different page, but drawAnimation toggles all three in one tick.
        mBatteryPoint3 = (ImageView) view1.findViewById(R.id.battery_point3);
        mBatteryPoint2 = (ImageView) view2.findViewById(R.id.battery_point2);
        mBatteryPoint1 = (ImageView) view3.findViewById(R.id.battery_point1);
        // 每个页面的view数据
        final List<View> viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        // Pages are the prebuilt views themselves, so isViewFromObject compares identities and
        // instantiateItem returns the view it added.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };

        deviceViewPaper.setAdapter(mPagerAdapter);
    }

    private void initGestureViewpaper() {

        gestureViewPaper = (ViewPager) findViewById(R.id.pages_geture);
        LayoutInflater inflater = getLayoutInflater();
        // Reuses the view1 and view2 fields for the gesture pages; the device adapter keeps its
        // own list, so its pages are unaffected.
        view1 = inflater.inflate(R.layout.how_to_use_gesture1, null);
        view2 = inflater.inflate(R.layout.how_to_use_gesture2, null);

        mGesture1 = (ImageView) view1.findViewById(R.id.gesture_how_to_1);
        mGesture2 = (ImageView) view2.findViewById(R.id.gesture_how_to_2);

        // 每个页面的view数据
        final List<View> viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);

        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };

        gestureViewPaper.setAdapter(mPagerAdapter);

        //给ViewPager添加切换监听
        gestureViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 restarts gesture 1 with two passes; page 1 restarts gesture 2 with
                // repeat1 at REPEATNUM, giving a single pass.
                if (position == 0) {
                    repeat = 0;
                    mAnimationIndex = 0;
                    drawGesture1Animation();
                }
                if (position == 1) {
                    repeat1 = REPEATNUM;
                    mAnimationIndex1 = 0;
                    drawGesture2Animation();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 手势切换
        mGesture1.setOnClickListener(view -> {
            repeat = 0;
            mAnimationIndex = 0;
            drawGesture1Animation();
        });
        mGesture2.setOnClickListener(view -> {
            repeat1 = REPEATNUM;
            mAnimationIndex1 = 0;
            drawGesture2Animation();
        });

    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_img);
        // 返回键
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void drawAnimation() {
        // The next tick is posted before toggling and nothing here stops it; only onDestroy
        // removes this message.
        mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION, 500);
        if (mIsLight3) {
            mBatteryPoint3.setVisibility(View.INVISIBLE);
            mIsLight3 = false;
        } else {
            mBatteryPoint3.setVisibility(View.VISIBLE);
            mIsLight3 = true;
        }

        if (mIsLight2) {
            mBatteryPoint2.setVisibility(View.INVISIBLE);
            mIsLight2 = false;
        } else {
            mBatteryPoint2.setVisibility(View.VISIBLE);
            mIsLight2 = true;
        }

        if (mIsLight1) {
            mBatteryPoint1.setVisibility(View.INVISIBLE);
            mIsLight1 = false;
        } else {
            mBatteryPoint1.setVisibility(View.VISIBLE);
            mIsLight1 = true;
        }
    }

    private void drawGesture1Animation() {

        // Clears any pending frame so a restart from a tap or page change doesn't run two chains
        // at once.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE1);
        // Wraps the index and counts a finished pass.
        if (mAnimationIndex >= mFindMyWatchImageArray.length) {
            mAnimationIndex = 0;
            repeat++;
        }

        if (mGesture1 != null) {
            mGesture1.setImageResource(mFindMyWatchImageArray[mAnimationIndex]);
            mAnimationIndex++;
            mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION_GESTURE1, 1000);
        }
        // Checked after the next frame is posted, so the frame just drawn stays. Gesture 1 trace:
        // repeat 0 shows palm, outwards; the wrap makes repeat 1 and shows palm, outwards; the
        // wrap makes repeat 2 and shows palm, then the pending message is removed.
        if (repeat > REPEATNUM) {
            mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE1);
        }
    }

    private void drawGesture2Animation() {

        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE2);
        if (mAnimationIndex1 >= mNextArray.length) {
            mAnimationIndex1 = 0;
            repeat1++;
        }

        if (mGesture2 != null) {
            mGesture2.setImageResource(mNextArray[mAnimationIndex1]);
            mAnimationIndex1++;
            mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION_GESTURE2, 1000);
        }
        // Gesture 2 trace: repeat1 starts at 1 and shows palm, turnover; the wrap makes repeat1 2
        // and shows palm, then the pending message is removed.
        if (repeat1 > REPEATNUM) {
            mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE2);
        }
    }

    private void startDrawAnimation() {
        // Clears a pending tick so a second call doesn't double the blink rate.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        drawAnimation();
    }

    /**
     * handler for the battery and gesture animation messages
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_DRAW_ANIMATION:
                    drawAnimation();
                    break;
                case MSG_DO_DRAW_ANIMATION_GESTURE1:
                    drawGesture1Animation();
                    break;
                case MSG_DO_DRAW_ANIMATION_GESTURE2:
                    drawGesture2Animation();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every message kind this activity posts, so no frame is drawn after destruction.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE1);
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION_GESTURE2);
    }
}
