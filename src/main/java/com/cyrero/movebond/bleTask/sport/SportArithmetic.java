/*
 * Estimates walking distance in metres and calories burned from a step count, using the stored
 * profile's height, weight and unit choices and the current account's gender.
 */
package com.cyrero.movebond.bleTask.sport;

import android.content.Context;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;

public class SportArithmetic {
    private static final double sDisLcVar[] = {
            0.00147341893621808,
            0.00132224800798786,
            -0.00340789480779723,
            0.0228897984315109,
            -0.0292440353414697 };

    /**
     * Read once when the class loads, so the application instance must exist before any method
     * here is first called.
     */
    private static Context mContext = AndroidApplication.getInstance().getApplicationContext();

    //get the distance , input the step and interval
    /*
       Grade walk   1.1m   0.415(men) 0.413(women)  step length factor of height
    */
    public static float getDistance(int steps, int interval) {
        ProfilePreference preference = ProfilePreference.getInstance(mContext);
        float distance = 0;

        int unit = preference.getUnitValue();

        // Step length is height in cm times 0.413 for female or 0.415 otherwise, times 1.1. For
        // example, 1000 steps at 170 cm for a male gives 1000 × 170 × 0.415 × 1.1 / 100 = 776.05
        // m.
        distance = steps *
                (unit == Unit.british.getValue() ?
                        preference.getHeight() * 2.54f : preference.getHeight()) * // trans inch==>cm
                (Gender.female.name().equals(AccountModel.getInstance().getCurrentAccount().getGender()) ? 0.413f : 0.415f) *
                1.1f / 100; //cm ==> m

        return distance;

    }

    /*
        calories from body weight and steps; interval is not used
    */
    public static float getCalroies(int steps, int interval) {
        float calories = 0;
        ProfilePreference preference = ProfilePreference.getInstance(mContext);

        //weight in kg
        float weight = 0;
        if (preference.getUnit_weight() == Unit.kg.getValue()) { //kg
            weight = preference.getWeight();
        } else { //lb
            weight = preference.getWeight() * 0.4532f;
        }

        // The weight factor is 1.0 under 60 kg, 0.9 from 60 to 90 and 0.7 above 90. For example,
        // 70 kg and 1000 steps gives 70 × 10.73 × 0.9 / 10 × 1000 / 1000 ≈ 67.6.
        calories = weight * 10.73f * (
                weight < 60 ? 1.0f : weight >= 60 && weight <= 90 ? 0.9f : weight > 90 ? 0.7f : 0) / 10 *
               steps / 1000;


        return calories;
    }
}
