/*
 * Checks that a daily step goal stored through DailyGoalModel comes back both from the store call
 * and from a later read for the account that Cloud.signUp created. The Cloud rule wraps each test.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyGoalModelTest {
    @Rule
    public final Cloud cloud = new Cloud();

    // the goal set on the goal screen is what the sync reads back for the account
    @Test
    public void goalSetIsReadBack() {
        String uid = Cloud.signUp("hal@example.com").getUid();
        DailyGoalInfo goal = new DailyGoalInfo();
        goal.setSteps(12000);
        Cloud.Answer<DailyGoalInfo> set = new Cloud.Answer<>();
        // SetDailyGoal is given no uid, but getDailyGoal is given the one signUp returned, so the
        // read matches only if the goal was stored for that signed-up account.
        DailyGoalModel.getInstance().SetDailyGoal(goal, set);
        assertEquals(12000, set.get().getSteps());

        Cloud.Answer<DailyGoalInfo> read = new Cloud.Answer<>();
        DailyGoalModel.getInstance().getDailyGoal(uid, read);

        assertEquals(12000, read.get().getSteps());
    }
}
