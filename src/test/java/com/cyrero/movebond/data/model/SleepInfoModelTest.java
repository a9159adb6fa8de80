/*
 * Uploads one night of sleep made of two consecutive parts through SleepInfoModel.updateSleepData,
 * logs in again with the same account, and reads the night back with getSleepData over a window
 * that holds it. The returned list must have both parts in upload order, keep the second part's
 * times and type, and carry the signed-up uid.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.entity.tmp.SleepEntity;
import com.cyrero.movebond.data.uiEntity.SleepInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepInfoModelTest {
    @Rule
    public final Cloud cloud = new Cloud();

    // a night's light and deep sleep go up as the band sync stores them (yyyyMMddHHmm) and come back on a new login
    @Test
    public void uploadedNightComesBackOnNewLogin() {
        String uid = Cloud.signUp("kim@example.com").getUid();
        Cloud.selectBand("C0:FF:EE:00:00:12");
        // Part i runs from bounds[i] to bounds[i + 1] with sleep type i + 1. So part 0 is type 1
        // and part 1 is type 2, and they meet at bounds[1] with no gap between them.
        long[] bounds = {202612092330L, 202612100200L, 202612100645L};
        List<SleepEntity> night = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SleepEntity part = new SleepEntity();
            part.setUser_id(uid);
            part.setDevice_id("C0:FF:EE:00:00:12");
            part.setDate(20261210);
            part.setSleepType(i + 1);
            part.setStart_time(bounds[i]);
            part.setEnd_time(bounds[i + 1]);
            night.add(part);
        }
        SleepInfo upload = new SleepInfo();
        upload.setSleep(night);
        Cloud.Answer<NetStatus> sent = new Cloud.Answer<>();
        SleepInfoModel.getInstance().updateSleepData(upload, sent);
        assertEquals(ErrorCode.SUCCESS.getValue(), sent.get().getError_id());

        // The fresh login comes between the upload and the read, so the read is made under a new
        // login of the same account.
        Cloud.login("kim@example.com", Cloud.PASSWORD);
        SleepInfo query = new SleepInfo();
        // The window opens the afternoon before the first bound and closes the afternoon after the
        // last, so both parts fall inside it; a page size of 100 leaves room for both on one page.
        query.setStart_time(202612091600L);
        query.setEnd_time(202612101600L);
        query.setPage_token("");
        query.setPage_size(100);
        Cloud.Answer<SleepInfo> answer = new Cloud.Answer<>();
        SleepInfoModel.getInstance().getSleepData(query, answer);

        List<SleepEntity> back = answer.get().getSleep();
        assertEquals(2, back.size());
        // Index 1 is compared with night.get(1), so the parts must come back in the order they
        // were uploaded.
        assertEquals(night.get(1).getStart_time(), back.get(1).getStart_time());
        assertEquals(night.get(1).getEnd_time(), back.get(1).getEnd_time());
        assertEquals(2, back.get(1).getSleepType());
        assertEquals(uid, back.get(0).getUser_id());
    }
}
