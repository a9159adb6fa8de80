/*
 * Checks that ActInfoModel uploads a batch of hourly activity records to the per-test cloud
 * server, and that the dashboard query, after a new login, returns them page by page through the
 * page token.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.data.entity.tmp.ActEntity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActInfoModelTest {
    @Rule
    public final Cloud cloud = new Cloud();

    // 150 synced hours go up at once and come back, on a new login, in pages of 100
    @Test
    public void uploadedHoursComeBackInPages() {
        String uid = Cloud.signUp("jon@example.com").getUid();
        Cloud.selectBand("C0:FF:EE:00:00:11");
        Calendar hour = Calendar.getInstance();
        // Seconds are set to 0 but milliseconds are not; the yyyyMMddHH format below drops both.
        hour.set(2026, Calendar.DECEMBER, 1, 0, 0, 0);
        List<ActEntity> hours = new ArrayList<>();
        for (int i = 0; i < 150; i++, hour.add(Calendar.HOUR_OF_DAY, 1)) {
            ActEntity act = new ActEntity();
            act.setUser_id(uid);
            act.setDevice_id("C0:FF:EE:00:00:11");
            // dateHour is the hour written as a yyyyMMddHH number, the same form as the query's
            // start and end times.
            act.setDateHour(Long.parseLong(new SimpleDateFormat("yyyyMMddHH").format(hour.getTime())));
            // Steps of 100 + i mark each record: index 100 has 200 and index 149 has 249.
            act.setTotal_steps(100 + i);
            hours.add(act);
        }
        ActInfo upload = new ActInfo();
        upload.setActivity(hours);
        Cloud.Answer<NetStatus> sent = new Cloud.Answer<>();
        ActInfoModel.getInstance().updateDashboardData(upload, sent);
        assertEquals(ErrorCode.SUCCESS.getValue(), sent.get().getError_id());

        Cloud.login("jon@example.com", Cloud.PASSWORD);
        ActInfo first = page("");
        assertEquals(100, first.getActivity().size());
        // With page size 100, the 150 records split into 100 + 50. total counts every matching
        // record, here 150.
        assertEquals(150, first.getTotal());
        ActInfo second = page(first.getNew_page_token());

        // From the second token the total is what remains, 150 − 100 = 50, and the page begins at
        // record 100.
        assertEquals(50, second.getTotal());
        assertEquals(50, second.getActivity().size());
        assertEquals(hours.get(100).getDateHour(), second.getActivity().get(0).getDateHour());
        assertEquals(249, second.getActivity().get(49).getTotal_steps());
    }

    /** One page of the week, asked as the cloud sync asks it. */
    private static ActInfo page(String token) {
        ActInfo query = new ActInfo();
        query.setStart_time(2026120100);
        // The window covers all 150 consecutive hours, which span 6 days and 6 hours, so no record
        // falls outside it.
        query.setEnd_time(2026120823);
        // An empty token asks for the first page.
        query.setPage_token(token);
        query.setPage_size(100);
        Cloud.Answer<ActInfo> answer = new Cloud.Answer<>();
        ActInfoModel.getInstance().getDashboardData(query, answer);
        return answer.get();
    }
}
