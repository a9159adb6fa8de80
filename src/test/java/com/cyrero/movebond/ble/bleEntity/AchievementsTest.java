package com.cyrero.movebond.ble.bleEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private final Account account = AccountModel.getInstance().getCurrentAccount();
    private final String previousUid = account.getUid();

    @After
    public void tearDown() {
        account.setUid(previousUid);
    }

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
        assertTrue(AchievementBleEntity.updateAchievementSummary(resolver, badge(9000, false)) > 0);
        assertEquals(1, AchievementBleEntity.updateAchievementSummary(resolver, badge(12000, true)));

        AchievementBleEntity stored = AchievementBleEntity.queryAchievementDetails(resolver,
                AchievementBleEntity.NEW_RECORD_BADGE_ID);
        assertEquals(12000, stored.getMaxStepRecord());
        assertTrue(stored.isBadgeStatus());
        assertTrue(stored.isDirty());
    }
}
