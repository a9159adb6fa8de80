/*
 * Drives the avatar change flow from end to end. The first grid item asks for a camera photo, and
 * the test supplies a fake photo at the output Uri named in that intent. Returning RESULT_OK makes
 * the screen start CropActivity4. The crop's result is then passed back, so the avatar screen
 * writes the cropped image to its temp file and finishes with RESULT_OK. Native graphics mode
 * makes Bitmap pixels and PNG encoding and decoding real, so the cropped colours can be checked.
 */
package com.cyrero.movebond.models.me.crop_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.cyrero.movebond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAvatarTest {

    /**
     * Dispatches one synthetic event at view-local coordinates with event time equal to down time.
     * A gesture is therefore built from separate calls in DOWN, MOVE, UP order.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // a camera photo, left half red and right half blue; the frame dragged to the left crops the red half at 456x456
    @Test
    public void cameraPhotoCroppedToAvatarFile() throws Exception {
        // Granted before the activity is built, so any permission check the screen makes during
        // setup already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalAvatarChangeActivity avatar = Robolectric.buildActivity(PersonalAvatarChangeActivity.class).setup().get();
        GridView grid = avatar.findViewById(R.id.custom_wallpaper_layout);
        // The adapter may still be null right after setup. The loop makes up to 200 tries of 20 ms
        // each (about 4 s), idling the main looper each time, before item 0 is tapped.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent from the queue, so the next call returns the
        // crop intent.
        Intent camera = shadowOf(avatar).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera stores the photo where the screen asked
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A 200x100 photo: columns 0-99 stay red and columns 100-199 are painted blue, which gives
        // two 100x100 halves.
        photo.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each read of the EXTRA_OUTPUT Uri gets a fresh stream over the same PNG bytes, so the
        // screen can open it more than once.
        shadowOf(avatar.getContentResolver()).registerInputStreamSupplier(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(png.toByteArray()));
        // The result data is null because the photo is read from the output Uri, not from the
        // returned intent.
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(avatar).getNextStartedActivity();
        CropActivity4 crop = Robolectric.buildActivity(CropActivity4.class, cropIntent).setup().get();
        // Touches go to the first child of crop_fl, the movable frame, in its own coordinates.
        View frame = ((FrameLayout) crop.findViewById(R.id.crop_fl)).getChildAt(0);
        // Pressed at (100, 50) and dragged 1000 px left to x = -900, far past the photo's left
        // edge, so the frame ends over the red half.
        touch(frame, MotionEvent.ACTION_DOWN, 100, 50);
        touch(frame, MotionEvent.ACTION_MOVE, -900, 50);
        touch(frame, MotionEvent.ACTION_UP, -900, 50);
        crop.findViewById(R.id.crop_save_tv).performClick();
        assertTrue(crop.isFinishing());

        shadowOf(avatar).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(avatar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // The cropped image is read back from the file named by TEMP_CROP_ICON_FILE_NAME.
        File file = PersonalAvatarChangeActivity.getAvatorPicFile(PersonalAvatarChangeActivity.TEMP_CROP_ICON_FILE_NAME);
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(file)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // The output is 456x456 although the red half is only 100x100. Pixels near opposite
        // corners, (5, 5) and (450, 450), are both red, so no blue reached the crop.
        assertEquals(456, cropped.getWidth());
        assertEquals(456, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(5, 5));
        assertEquals(Color.RED, cropped.getPixel(450, 450));
    }
}
