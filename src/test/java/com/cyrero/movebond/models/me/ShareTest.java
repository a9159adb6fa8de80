package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BandLink;
import com.cyrero.movebond.models.fitness.ShareActivity;
import com.cyrero.movebond.util.ScreenSnapshotUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    // on each share screen a snapshot, then the chat app tapped in the popup: it gets the snapshot's PNG to read
    @Test
    public void shareSendsSnapshotToChosenApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's folder on the phone's storage, which the app makes at its start when the storage is mounted
        new File(AndroidApplication.getStoreFilePath()).mkdirs();
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        for (Class<? extends Activity> screen : Arrays.asList(ShareActivity.class, MeShareActivity.class,
                AchievementShareActivity.class)) {
            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            // the achievement screen (of the grid's first badge) takes its snapshot when it gets the focus, the
            // others on the share button
            Activity share = Robolectric.buildActivity(screen, new Intent().putExtra(AchievementActivity.EXTRA_POSITION, 1))
                    .setup().windowFocusChanged(true).get();
            View button = share.findViewById(R.id.share_btn);
            if (button != null) {
                button.performClick();
            }
            BandLink.await(() -> shadowOf(app).getLatestPopupWindow() != before);
            ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
            ((GridView) popup.getChildAt(0)).performItemClick(null, 0, 0);

            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(chat, send.getComponent());
            // left open: Robolectric closes a file descriptor only with java.io opened to it (JDK 17)
            Bitmap png = BitmapFactory.decodeStream(
                    app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
            assertEquals(ScreenSnapshotUtil.getViewWidth(), png.getWidth());
            assertEquals(ScreenSnapshotUtil.getViewHeight(), png.getHeight());
        }
    }
}
