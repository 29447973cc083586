/*
 * Exercises the settings screen end to end. It checks each switch's stored value and drawable, and
 * the starting and stopping of the lock service. It checks the effect of the sound, vibration,
 * snow, tip, theme and gallery settings on a live overlay. It also covers passcode changes, store
 * links with their fallbacks, the more-apps dialog and the back-key rate prompt. Most tests call
 * open first so a passcode exists. lockOverlay then turns the service on through the switch and
 * shows its overlay, so a setting changed afterwards must reach the running overlay.
 */
package com.ixverix.lockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverix.lockscreenapp.flakes.FlakeView;
import com.ixverix.lockscreenapp.service.LockScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class SettingActivityTest extends AppTest {

    SettingActivity settings;

    /** Opens the settings screen with a passcode stored, so no create prompt comes up. */
    void open() {
        // A stored passcode keeps the create-passcode prompt from appearing.
        // opensWithStoredSettings checks that the prompt does appear when no passcode is stored.
        pref.setPassword("1234");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    void click(int id) {
        settings.findViewById(id).performClick();
        idle(0);
    }

    /** The lock service as the settings screen's switch starts it, with its overlay shown. */
    View lockOverlay() {
        // The switch starts off here, so one click turns it on and queues the start that
        // startRequestedService then carries out.
        click(R.id.enable_lockscreen);
        startRequestedService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        return LockScreenService.mLockScreen;
    }

    <T extends Activity> T follow(Class<T> type, Activity from) {
        // Checks that the next started intent targets the expected class, then builds that
        // activity from the very same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    String viewData() {
        // The data of the next started activity; the store-link tests compare it with the expected
        // market or web address.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void opensWithStoredSettingsAndOffersToCreateAPasscode() {
        pref.setTurnOnSound(true);
        pref.setTurnOnVibration(false);
        pref.setTurnOnSnow(true);
        pref.setUnlockTip("Swipe");
        // Reporting the service as running makes the lock switch show as on.
        lockServiceRunning(true);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.lock_sound)));
        assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.lock_vibration)));
        assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.lock_snow)));
        assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.enable_lockscreen)));
        assertEquals("Swipe", ((EditText) settings.findViewById(R.id.edittext_unlocktips)).getText().toString());

        // Even with the service reported as running, opening the screen is expected to queue a
        // start request.
        startRequestedService();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create Passcode", shadowOf(prompt).getTitle());
        // Accepting the prompt shows the overlay with its pad in create mode.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        View overlay = LockScreenService.mLockScreen;
        assertTrue(overlay.isShown());
        assertEquals("Create new passcode", ((TextView) overlay.findViewById(R.id.txt_enter_password)).getText());
    }

    @Test
    public void lockScreenSwitchStartsAndStopsTheService() {
        open();
        assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.enable_lockscreen)));

        click(R.id.enable_lockscreen);
        assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.enable_lockscreen)));
        LockScreenService service = startRequestedService();

        // The switch decides between on and off from what ActivityManager reports, so the running
        // state must be set before the second click turns it off.
        lockServiceRunning(true);
        click(R.id.enable_lockscreen);
        assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.enable_lockscreen)));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The system keyguard lock is expected to be disabled while the service runs, and enabled
        // again once onDestroy has run.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        service.onDestroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void soundSwitchIsStoredAndACorrectPasscodePlaysTheSound() {
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of whichever MediaPlayer the app creates, so its state can be read
        // after the unlock.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        // Registers a 100 ms clip with no preparation delay for the raw sound's resource URI, so
        // the player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sound)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        open();
        click(R.id.lock_sound);
        assertTrue(pref.getTurnOnSound());
        assertEquals(R.drawable.switch_on, background(settings.findViewById(R.id.lock_sound)));

        View overlay = lockOverlay();
        type(overlay, "1234");
        // After 350 ms the correct code has unlocked the screen and the player has reached
        // STARTED.
        idle(350);
        assertFalse(overlay.isShown());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void vibrationSwitchOffStopsTheOverlayKeysBuzzing() {
        open();
        View overlay = lockOverlay();
        type(overlay, "1");
        assertTrue(vibrating());
        // 100 ms lets the first buzz finish, so the later check sees only what the second key
        // press does.
        idle(100);

        // Turning vibration off while the overlay is up must take effect on the very next key
        // press.
        click(R.id.lock_vibration);
        assertFalse(pref.getTurnOnVibration());
        assertEquals(R.drawable.switch_off, background(settings.findViewById(R.id.lock_vibration)));
        type(overlay, "2");
        assertFalse(vibrating());
    }

    @Test
    public void snowSwitchAddsAndRemovesTheFallingSnow() {
        open();
        ViewGroup overlay = (ViewGroup) lockOverlay();

        // Turning snow on adds a FlakeView with ten flakes as the overlay's last child. Turning it
        // off detaches that view and leaves it with no flakes.
        click(R.id.lock_snow);
        assertTrue(pref.getTurnOnSnow());
        FlakeView snow = (FlakeView) overlay.getChildAt(overlay.getChildCount() - 1);
        assertEquals(10, snow.getNumFlakes());

        click(R.id.lock_snow);
        assertFalse(pref.getTurnOnSnow());
        assertEquals(null, snow.getParent());
        assertEquals(0, snow.getNumFlakes());
    }

    @Test
    public void savedTipReachesTheOverlayAndAnEmptyOneIsIgnored() {
        open();
        View overlay = lockOverlay();
        EditText tip = (EditText) settings.findViewById(R.id.edittext_unlocktips);

        tip.setText("Swipe");
        // A non-empty tip is stored, updates the live overlay with the ">> " prefix and is
        // confirmed in a dialog.
        click(R.id.btn_save_unlock_tip);
        assertEquals("Swipe", pref.getUnlockTip());
        assertEquals(">> Swipe", ((TextView) overlay.findViewById(R.id.txt_slidetounlock)).getText());
        assertEquals("Change Tips Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Clearing the dialog record lets the asserts below prove that an empty tip shows no
        // dialog and keeps the earlier tip.
        ShadowDialog.reset();
        tip.setText("");
        click(R.id.btn_save_unlock_tip);
        assertEquals("Swipe", pref.getUnlockTip());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appliedThemeIsStoredAndBecomesTheOverlayBackground() {
        open();
        pref.setDrawable(R.drawable.a1);
        View overlay = lockOverlay();
        click(R.id.btnTheme);
        FragmentActivity themes = follow(ThemesActivity.class, settings);
        ViewPager pager = (ViewPager) themes.findViewById(R.id.pager);
        // Two pages, one for each bundled theme.
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        idle(0);
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and
        // position, so this finds the second page. Its Apply must store a2, show it on the overlay
        // and finish the themes screen.
        themes.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                .getView().findViewById(R.id.apply).performClick();
        idle(0);
        assertEquals(R.drawable.a2, pref.getDrawable());
        ImageView background = (ImageView) overlay.findViewById(R.id.iv_background);
        assertEquals(R.drawable.a2, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertTrue(themes.isFinishing());
    }

    @Test
    public void galleryPictureIsStoredAndShownOnTheOverlay() throws Exception {
        open();
        View overlay = lockOverlay();
        // Puts a real png into the media store, so the pick result is a content URI with image
        // bytes behind it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = app.getContentResolver().openOutputStream(picked);
        out.write(Files.readAllBytes(new File("src/main/res/drawable/a1.png").toPath()));
        out.close();

        click(R.id.btnTheme_gallery);
        // The gallery button starts a chooser for a result; receiveResult hands back the picked
        // URI as the chooser would.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle(0);

        // A drawable of -1 marks a picked picture. The copy at the stored path must be non-empty
        // and must be shown on the overlay.
        assertEquals(-1, pref.getDrawable());
        assertTrue(new File(pref.getImageUri()).length() > 0);
        ImageView background = (ImageView) overlay.findViewById(R.id.iv_background);
        assertEquals(-1, shadowOf(background.getDrawable()).getCreatedFromResId());

        // A picture from a provider with no path for it is kept by its URI.
        Uri other = Uri.parse("content://com.example.files/picked.png");
        shadowOf(app.getContentResolver()).registerInputStream(other,
                new FileInputStream("src/main/res/drawable/a2.png"));
        // Clearing the image first proves that the second pick sets a new one.
        background.setImageDrawable(null);
        click(R.id.btnTheme_gallery);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(other));
        idle(0);
        assertEquals(other.toString(), pref.getImageUri());
        assertNotNull(background.getDrawable());
    }

    @Test
    public void changePasscodeSavesAMatchingSecondEntry() {
        open();
        click(R.id.btn_change_passcode);
        ChangePassword change = follow(ChangePassword.class, settings);
        // Eight digits: 5678 as the new code, then 5678 again to confirm. The match stores it,
        // shows a toast and finishes the screen.
        type(change.getWindow().getDecorView(), "56785678");
        assertEquals("5678", pref.getPassword());
        assertEquals("Passcode change successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    @Test
    public void changePasscodeMismatchClearsBothAndDeleteTrimsTheEntry() {
        open();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        View pad = change.getWindow().getDecorView();
        View delete = pad.findViewById(R.id.txt_delete);

        // Delete on an empty entry leaves every dot empty.
        delete.performClick();
        assertEquals(0, filledDots(pad));
        type(pad, "12");
        delete.performClick();
        assertEquals(1, filledDots(pad));
        // 1 and then 234 complete 1234 as the first entry, and 4321 then fails the confirm. The
        // result is a toast and a buzz, a return to create mode with no dots, the old code kept
        // and the screen left open.
        type(pad, "234" + "4321");
        assertEquals("Confirm passcode incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(vibrating());
        assertEquals("Create new passcode", ((TextView) pad.findViewById(R.id.txt_enter_password)).getText());
        assertEquals(0, filledDots(pad));
        assertEquals("1234", pref.getPassword());
        assertFalse(change.isFinishing());

        // After the reset, a new matching pair is stored.
        type(pad, "56785678");
        assertEquals("5678", pref.getPassword());
    }

    @Test
    public void systemLockScreenButtonOpensAndroidsPasswordScreen() {
        open();
        click(R.id.btn_system_lockscreen);
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void rateOpensTheStorePage() {
        open();
        click(R.id.rate_app);
        assertEquals("market://details?id=com.lockscreen.keypadlock", viewData());
    }

    @Test
    public void rateFallsBackToTheWebPageThenToAToast() {
        open();
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent.
        // The market link therefore fails, and with no browser either, a toast is shown.
        shadowOf(app).checkActivities(true);
        click(R.id.rate_app);
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.lockscreen.keypadlock"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web link, the next click opens the web store page instead of
        // showing the toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.rate_app);
        assertEquals(web.getDataString(), viewData());
    }

    @Test
    public void moreAppsEntryClosesTheDialogAndOpensItsStorePage() {
        open();
        click(R.id.btn_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.layout_app_camera).getParent();
        // The more-apps list holds six entries; the camera entry stands in for all of them.
        assertEquals(6, list.getChildCount());

        // Clicking an entry dismisses the dialog and opens that app's store page.
        dialog.findViewById(R.id.layout_app_camera).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.jennifer.bcamera", viewData());
    }

    boolean back(Activity activity) {
        // Sends both down and up, as a real key press does, then reports whether the activity
        // began finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void backShowsTheDueRatePromptOnceElseCloses() {
        // The first open is launch 1 of 3, so back closes at once. Two more opens bring the count
        // to three, so the next back shows the rate prompt instead of closing. After Rate opens
        // the app's store page, back closes again.
        open();
        assertTrue(back(settings));
        open();
        open();

        assertFalse(back(settings));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.ixverix.lockscreenapp", viewData());
        assertTrue(back(settings));
    }

    @Test
    public void backArrowClosesTheScreen() {
        open();
        click(R.id.btn_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adBannerStaysHiddenWithNoAdLoaded() {
        open();
        // With no ad loaded, the banner stays gone.
        assertEquals(View.GONE, settings.findViewById(R.id.adView1).getVisibility());
    }
}
