/*
 * Drives the lock service's overlay the way the phone and a user would: screen-off and screen-on
 * broadcasts, call-state changes, drags on the slider and taps on the passcode pad. It then checks
 * what the overlay shows and whether it is on screen. Each test starts the service itself and
 * reads the overlay from the service's static field. It idles the main looper so queued receivers
 * and delayed work run before any assert.
 */
package com.ixverix.lockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverix.lockscreenapp.customview.VibrateSeekBar;
import com.ixverix.lockscreenapp.service.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LockScreenServiceTest extends AppTest {

    View overlay;

    void startService() {
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // The overlay is read only after the start command, once the service has set its static
        // field.
        overlay = LockScreenService.mLockScreen;
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling for zero time runs the receivers the broadcast queued on the main looper, so the
        // caller's asserts see their effect.
        idle(0);
    }

    void callState(int state, String extra) {
        // The shadow's state is what the service reads when it asks. With a null extra no
        // broadcast is sent, so only a later screen broadcast sees the new state.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        if (extra != null) {
            broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, extra));
        }
    }

    void drag(float distance) {
        View slider = overlay.findViewById(R.id.layout_slider);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and start at x 10, so the slider is dragged exactly
        // distance pixels along x.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        // A full second of idle lets any spring-back or open animation finish before the slider's
        // position or visibility is read.
        idle(1000);
    }

    String text(int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTimeDayTipAndStoredBackground() {
        pref.setUnlockTip("Swipe");
        pref.setDrawable(R.drawable.a1);
        startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        assertTrue(overlay.isShown());
        // Two digits, a colon and two digits, such as 09:05.
        assertTrue(text(R.id.txt_time).matches("\\d\\d:\\d\\d"));
        // A word, a comma, a space, another word and a number.
        assertTrue(text(R.id.txt_day).matches("\\w+, \\w+ \\d+"));
        // The stored tip is shown with a ">> " prefix.
        assertEquals(">> Swipe", text(R.id.txt_slidetounlock));
        assertNotNull(((TextView) overlay.findViewById(R.id.txt_time)).getTypeface());
        ImageView background = (ImageView) overlay.findViewById(R.id.iv_background);
        assertEquals(R.drawable.a1, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startShowsThePickedPictureWhenTheDrawableIsMinusOne() throws Exception {
        File picture = new File(app.getCacheDir(), "picked.png");
        // Copies a bundled png so the stored path points at a real image. The relative source path
        // needs the test to run from the module directory.
        Files.copy(new File("src/main/res/drawable/a1.png").toPath(), picture.toPath());
        pref.setDrawable(-1);
        pref.setImageUri(picture.getPath());
        startService();
        ImageView background = (ImageView) overlay.findViewById(R.id.iv_background);
        assertEquals(-1, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void slidePastASixthOpensThePadAndAShorterOneSpringsBack() {
        startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        View slider = overlay.findViewById(R.id.layout_slider);
        View pad = overlay.findViewById(R.id.layout_password);

        // The threshold is one sixth of the overlay width. Five pixels short must spring back to x
        // 0 with the pad still gone; five pixels past must hide the slider and show the pad. For
        // example, with a width of 600, a 95 pixel drag springs back and a 105 pixel drag opens
        // the pad.
        drag(overlay.getWidth() / 6 - 5);
        assertEquals(0f, slider.getX(), 0f);
        assertEquals(View.GONE, pad.getVisibility());

        drag(overlay.getWidth() / 6 + 5);
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.VISIBLE, pad.getVisibility());
    }

    @Test
    public void storedPasscodeUnlocksAndAWrongOneIsRefused() {
        pref.setPassword("1234");
        startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        type(overlay, "1235");
        // 350 ms covers the wait before the fourth digit is checked. A wrong code toasts, clears
        // all four dots and leaves the overlay up.
        idle(350);
        assertEquals("Passcode Incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, filledDots(overlay));
        assertTrue(overlay.isShown());

        type(overlay, "12");
        // Delete drops the last digit. After 1, 2 and delete only one dot stays filled, so typing
        // 2, 3, 4 next completes 1234.
        overlay.findViewById(R.id.txt_delete).performClick();
        assertEquals(1, filledDots(overlay));
        type(overlay, "234");
        idle(350);
        assertFalse(overlay.isShown());
    }

    @Test
    public void withNoPasscodeThePadCreatesOneAndAMismatchStartsOver() {
        startService();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("Create new passcode", text(R.id.txt_enter_password));

        // The first four digits form the new code and the next four must match it. A mismatch
        // toasts, returns to the create prompt and stores nothing.
        type(overlay, "1234");
        assertEquals("Confirm Passcode", text(R.id.txt_enter_password));
        type(overlay, "4321");
        assertEquals("Confirm passcode incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("Create new passcode", text(R.id.txt_enter_password));
        assertEquals("", pref.getPassword());

        // 5678 twice stores the code and unlocks; idle(0) lets the queued unlock run.
        type(overlay, "56785678");
        idle(0);
        assertEquals("5678", pref.getPassword());
        assertFalse(overlay.isShown());

        // With the code cleared again, a single digit is not a full entry, so nothing is stored
        // and the overlay stays up.
        pref.setPassword("");
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        type(overlay, "1");
        assertEquals("", pref.getPassword());
        assertTrue(overlay.isShown());
    }

    @Test
    public void screenOffShowsTheOverlayOnlyWhenNoCallIsActive() {
        startService();
        // No extra, so no broadcast: the following screen-off sees an off-hook call and keeps the
        // overlay hidden.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(overlay.isShown());

        // Screen-on also shows the overlay when no call is active, and an off-hook call keeps it
        // hidden on the next screen-on.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(overlay.isShown());

        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(overlay.isShown());
    }

    @Test
    public void ringingHidesTheOverlayAndIdleBringsItBackOnlyIfItWasShowing() {
        startService();
        // A ring followed by idle, while the overlay was never shown, must not bring it up. The
        // next block shows that idle does restore it when it was showing before the ring.
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(overlay.isShown());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(overlay.isShown());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(overlay.isShown());
    }

    @Test
    public void bootStartsTheLockService() {
        // A boot broadcast must make the app ask for the lock service; startRequestedService fails
        // the test if no such request was queued.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startRequestedService();
    }

    @Test
    public void seekBarDragStartsOnlyOnTheThumbWithABuzz() {
        VibrateSeekBar bar = new VibrateSeekBar(app);
        ShapeDrawable thumb = new ShapeDrawable();
        bar.setThumb(thumb);
        // The thumb spans 0 to 20 on both axes. A press at x 50 misses it, so the bar ignores the
        // touch and does not vibrate. A press at x 10 lands inside: it starts the drag, buzzes and
        // stays pressed until the up event.
        thumb.setBounds(0, 0, 20, 20);
        long now = SystemClock.uptimeMillis();

        assertFalse(bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0)));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(bar.isPressed());
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(bar.isPressed());
    }
}
