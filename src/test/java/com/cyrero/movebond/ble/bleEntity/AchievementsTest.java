/*
 * Tests badge storage through the content resolver, the badge screen's detail intent, and the
 * count of items for cloud upload. All of these are keyed on the current account's uid. The
 * account is a shared singleton, so its uid is captured when the test instance is built and
 * restored after each test. This keeps uid changes from reaching other tests.
 */
package com.cyrero.movebond.ble.bleEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.widget.GridView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.cloud.CloudSyncDataUtil;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.models.me.AchievementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private final Account account = AccountModel.getInstance().getCurrentAccount();
    /**
     * Read when the instance is built, before any test changes the uid, so tearDown can put it
     * back.
     */
    private final String previousUid = account.getUid();

    @After
    public void tearDown() {
        account.setUid(previousUid);
    }

    /**
     * Builds a dirty new-record badge for the user "u-badges". The tests set the account uid to
     * the same value, so the row belongs to the logged-in account.
     */
    private static AchievementBleEntity badge(int maxStepRecord, boolean earned) {
        AchievementBleEntity entity = new AchievementBleEntity();
        entity.setUser_id("u-badges");
        entity.setBadge_id(AchievementBleEntity.NEW_RECORD_BADGE_ID);
        entity.setMaxStepRecord(maxStepRecord);
        entity.setBadgeStatus(earned);
        entity.setDirty(true);
        return entity;
    }

    // a badge is stored once per account: the second write updates the same row
    @Test
    public void updateThenQueryKeepsOneRowPerBadge() {
        account.setUid("u-badges");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first write inserts, which is shown by a positive result.
        assertTrue(AchievementBleEntity.updateAchievementSummary(resolver, badge(9000, false)) > 0);
        // The second write for the same badge and user reports exactly one row changed. That row
        // is the existing one, not a second row.
        assertEquals(1, AchievementBleEntity.updateAchievementSummary(resolver, badge(12000, true)));

        AchievementBleEntity stored = AchievementBleEntity.queryAchievementDetails(resolver,
                AchievementBleEntity.NEW_RECORD_BADGE_ID);
        // The query returns the second write's values: 12000 steps and earned.
        assertEquals(12000, stored.getMaxStepRecord());
        assertTrue(stored.isBadgeStatus());
        assertTrue(stored.isDirty());
    }

    // on the badge screen the longest-streak badge opens with its stored streak, a badge without a record after it
    // with none
    @Test
    public void badgeDetailGetsOwnStreak() {
        account.setUid("u-badges");
        AchievementBleEntity streak = new AchievementBleEntity();
        streak.setUser_id("u-badges");
        streak.setBadge_id(AchievementBleEntity.LONGEST_STREAK_BADGE_ID);
        streak.setMaxInsistRecord(12);
        streak.setBadgeStatus(true);
        AchievementBleEntity.updateAchievementSummary(RuntimeEnvironment.getApplication().getContentResolver(), streak);

        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.medal_grid_view);
        // Grid positions are badge ids minus one, so badge id 1 sits at position 0.
        grid.performItemClick(null, AchievementBleEntity.LONGEST_STREAK_BADGE_ID - 1, 0);
        // The default of -1 tells a missing extra apart from a stored streak. The streak badge
        // carries the 12 saved above.
        assertEquals(12, shadowOf(screen).getNextStartedActivity().getIntExtra(AchievementActivity.EXTRA_LONGEST_STREAK, -1));
        grid.performItemClick(null, AchievementBleEntity.NEW_RECORD_BADGE_ID - 1, 0);
        // The new-record badge's intent carries the extra with the value 0, not the -1 default.
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra(AchievementActivity.EXTRA_LONGEST_STREAK, -1));
    }

    // a badge an earlier account left unsent is not uploaded for the account now logged in
    @Test
    public void uploadTakesOnlyThisAccountsBadges() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The earlier account's badge is written while that account is logged in, so it is stored
        // under "u-earlier".
        account.setUid("u-earlier");
        AchievementBleEntity earlier = badge(9000, true);
        earlier.setUser_id("u-earlier");
        AchievementBleEntity.updateAchievementSummary(resolver, earlier);
        account.setUid("u-badges");
        AchievementBleEntity.updateAchievementSummary(resolver, badge(12000, true));

        // Only the "u-badges" row counts toward the upload for the logged-in account, which gives
        // 1 even though two badges are dirty.
        assertEquals(1, new CloudSyncDataUtil().getTotalSyncDataItems(RuntimeEnvironment.getApplication(), true));
    }
}
