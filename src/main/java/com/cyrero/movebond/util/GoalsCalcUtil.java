/*
 * Estimates calories and distance from a step count, using the height and weight stored in the
 * profile preferences. It also snaps a duration to the nearest entry of a fixed goal table. One
 * lazily created instance is shared, and its context comes from the application singleton.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.preference.ProfilePreference;

public class GoalsCalcUtil {
    private static final String TAG = TimeUtil.class.getSimpleName();
    private static GoalsCalcUtil sInstance = null;
    private Context mContext = null;


    /**
     * Coefficients of a quadratic in height that getCaloriesFromSteps scales by weight and steps.
     */
    public static final double K1 = -8.845743129723315E-4;
    public static final double K2 =0.7023561792172044;
    public static final double K3 = 0.200237066145505;

    /**
     * Distance per step per unit of height: a height of 170 gives 170 × 0.0042 = 0.714 per step.
     */
    public static final double KStepsLength = 0.0042;
    public static final double KCadence = 2.0;

    static final int[] mStepsValueArray = new int[]{
        4000,
        6000,
        8000,
        10000,
        12000,
        14000,
        16000,
        18000,
        20000,
        22000,
        24000
    };

    static final int[] mDurationValueArray = new int[]{
        30,
        45,
        60,
        75,
        90,
        105,
        120,
        135,
        150,
        165,
        180,
    };


    /**
     * Metre equivalents of 2 to 10 miles, truncated to whole metres.
     */
    static final int[] mDistanceImperialValueArray = new int[]{
            // 2miles, 3 miles, 4 miles, 5 miles, 6 miles , 7 miles, 8 miles, 9 miles, 10 miles
           3218, 4828, 6437, 8046, 9656, 11265, 12874, 14484, 16093
    };

    static final int[] mDistanceMetricValueArray = new int[]{
            3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000,
            12000, 13000, 14000, 15000, 16000
    };

    static final int[] mCaloriesValueArray = new int[]{
        100,
        150,
        200,
        250,
        300,
        350,
        400,
        450,
        500,
        550,
        600};


    public GoalsCalcUtil(Context context) {
        mContext = AndroidApplication.getInstance().getApplicationContext();

    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized GoalsCalcUtil getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new GoalsCalcUtil(context);
        }

        return sInstance;
    }

    public double getCaloriesFromSteps(double steps) {
        Log.i(TAG, "getCaloriesFromSteps steps = " + steps);
        double calories = 0.f;

        // Height and weight are read from preferences on every call, not cached here.
        double height = ProfilePreference.getInstance(mContext).getHeight();
        double weight = ProfilePreference.getInstance(mContext).getWeight();

        // With height 170, weight 70 and 10000 steps: (-25.564 + 119.401 + 0.200) × 70 × 10000 /
        // 180000 ≈ 366.
        calories = (K1 * height * height + K2 * height + K3) * weight * steps / 180000.0;

        Log.i(TAG, "height = " + height + " weight = " + weight + " calories = " + calories);

        return calories;
    }

    public double getDistanceFromSteps(double steps) {
        Log.i(TAG, "getDistanceFromSteps steps = " + steps);
        double distance = 0.f;

        double height = ProfilePreference.getInstance(mContext).getHeight();

        // Height 170 and 10000 steps give 170 × 10000 × 0.0042 = 7140.
        distance = height * steps * KStepsLength;

        Log.i(TAG, "height = " + height + " distance = " + distance);

        return distance;
    }

    // Rounds to the nearest duration goal; a tie goes to the larger value.
    public int getRoundDurationGoal(int originalDuration) {
        Log.i("GoalsCalcUtil", "  getRoundDurationGoal  originalDuration = " + originalDuration);
        int nearestIndex = 0;
        for (int i = 0; i < mDurationValueArray.length; i++) {
            // At index 0 a value of 30 or less skips to the else branch and yields 30, the
            // smallest goal.
            if (i != 0 || originalDuration > mDurationValueArray[i]) {
                // Reached only when the value exceeds 180, so larger inputs clamp to 180.
                if (i >= mDurationValueArray.length - 1) {
                    nearestIndex = i;
                    break;
                } else if (originalDuration > mDurationValueArray[i] && originalDuration <= mDurationValueArray[i + 1]) {
                    // For 37 in (30,45]: 8 ≤ 7 is false, giving 30. For 38: 7 ≤ 8 is true, giving
                    // 45.
                    if ( (mDurationValueArray[i + 1] - originalDuration) <= (originalDuration - mDurationValueArray[i]) ) {
                        nearestIndex = i + 1;
                    } else {
                        nearestIndex = i;
                    }
                    break;
                }
            } else {
                nearestIndex = i;
                break;
            }
        }

        return mDurationValueArray[nearestIndex];
    }

}
