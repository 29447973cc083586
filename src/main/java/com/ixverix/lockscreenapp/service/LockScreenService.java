/*
 * Shows a lock screen as a full-screen overlay window while the system keyguard is disabled, from
 * onCreate to onDestroy. onCreate inflates and wires the overlay once; the static addView and
 * removeView then attach and detach that same view, so addView needs onCreate to have filled the
 * static fields first. Each show starts at a slider, and dragging it past a sixth of the screen
 * width reveals a four-digit keypad. With no stored passcode the keypad creates one and asks for
 * it again; otherwise it checks the entry and detaches the overlay on a match. Local broadcasts
 * update the background, tip or snow, or re-show the overlay.
 */
package com.ixverix.lockscreenapp.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.ixverix.lockscreenapp.CallReceiver;
import com.ixverix.lockscreenapp.R;
import com.ixverix.lockscreenapp.flakes.FlakeView;
import com.ixverix.lockscreenapp.listener.ViewChangeListener;
import com.ixverix.lockscreenapp.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenService extends Service implements View.OnClickListener {
    private ImageView ivBackGround;

    /**
     * Static so that the static addView can reset the overlay to its slider stage; both are set in
     * initUI.
     */
    private static RelativeLayout layoutSlider, layoutPassCode;

    private RelativeLayout layoutParrent;

    private ShimmerTextView tvSlideToUnlock;

    /**
     * Digits typed while a stored passcode exists; cleared after every check.
     */
    private String inputPass = "";

    /**
     * Creation state: newPass holds the first four digits, isConfirm becomes true once they are
     * complete, and cofirmPass collects the repeated entry.
     */
    private String newPass = "";

    private boolean isConfirm = false;

    private String cofirmPass = "";

    /**
     * Screen width in pixels, set in onCreate. It scales both the slider's unlock threshold and
     * the animation durations.
     */
    private float maxX;

    /**
     * Static so that the static initTime can refresh them each time the overlay is shown.
     */
    private static TextView tvTime, tvDay;

    public static View view;

    private TextView tvStatus, tvClear, tvEmergency;

    private ImageView ivPass1, ivPass2, ivPass3, ivPass4;

    private RelativeLayout layoutShake;

    private RelativeLayout[] layoutNumber;

    private LayoutInflater mInflater;

    private PhoneStateListener mListener;

    public static boolean isLock = false;

    /**
     * The inflated overlay, shared by the static add and remove methods; it stays null until
     * onCreate runs.
     */
    public static View mLockScreen = null;

    private Button btnExit;

    private FlakeView flakeView;

    private BroadcastReceiver mReceiver;

    private MediaPlayer mPlayer;

    /**
     * Kept so that onDestroy can re-enable the keyguard that onCreate disabled.
     */
    private KeyguardManager.KeyguardLock lock;

    /**
     * Static so that addView and removeView can reach it without a service instance.
     */
    private static WindowManager mWindowManager;

    public static boolean isRing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    public void onCreate() {

        // MediaPlayer.create returns null when it cannot prepare the sound, which is why onDestroy
        // checks for null before releasing it.
        mPlayer = MediaPlayer.create(LockScreenService.this,
                R.raw.sound);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();

        mWindowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent. addView and removeView attach and detach this same view
        // for the life of the service.
        mLockScreen = mInflater.inflate(R.layout.passcode, null, false);
        initUI(mLockScreen);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        maxX = metrics.widthPixels;

        initControl();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // One receiver is registered for both screen-off and screen-on. The single
        // unregisterReceiver call in onDestroy drops both filters.
        mReceiver = new CallReceiver();
        registerReceiver(mReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter1);
        // All five registrations point at the same localReceiver, so the one unregister call in
        // onDestroy removes all of them.
        LocalBroadcastManager.getInstance(LockScreenService.this)
                .registerReceiver(localReceiver,
                        new IntentFilter(Constant.BROADCAST_CHANGE_BG));

        LocalBroadcastManager.getInstance(LockScreenService.this)
                .registerReceiver(localReceiver,
                        new IntentFilter(Constant.BROADCAST_CHANGE_PWD));

        LocalBroadcastManager.getInstance(LockScreenService.this)
                .registerReceiver(localReceiver,
                        new IntentFilter(Constant.BROADCAST_CHANGE_TIP));

        LocalBroadcastManager.getInstance(LockScreenService.this)
                .registerReceiver(localReceiver,
                        new IntentFilter(Constant.BROADCAST_CHANGE_SNOW_OFF));

        LocalBroadcastManager.getInstance(LockScreenService.this)
                .registerReceiver(localReceiver,
                        new IntentFilter(Constant.BROADCAST_CHANGE_SNOW_On));
        super.onCreate();
    }

    /**
     * Unregisters both receivers, detaches the overlay, releases the player and gives the system
     * keyguard back.
     */
    public void onDestroy() {
        // removeView does nothing if the overlay is not showing, so detaching here does not depend
        // on the lock state.
        removeView();
        if (mPlayer != null) {
            mPlayer.release();
        }
        lock.reenableKeyguard();
        unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(LockScreenService.this)
                .unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    private void initUI(View view) {
        layoutParrent = (RelativeLayout) view
                .findViewById(R.id.layout_main_passcode);
        // The flake view is created even when snow is off, so a later snow-on broadcast has a view
        // to attach.
        flakeView = new FlakeView(this);
        if (PreferenceUtils.getInstance(this)
                .getTurnOnSnow()) {
            try {
                layoutParrent.addView(flakeView);
                // Ten flakes are added only when fewer than two exist, so attaching the view again
                // does not keep piling on more.
                if (flakeView.getNumFlakes() < 2) {
                    flakeView.addFlakes(10);

                }
            } catch (Exception e) {
            }
        } else {
            try {
                layoutParrent.removeView(flakeView);
            } catch (Exception e) {
            }
        }
        tvStatus = (TextView) view.findViewById(R.id.txt_enter_password);
        // An empty stored passcode means none has been set yet. onClick uses the same test to
        // choose the creation flow.
        if (PreferenceUtils.getInstance(this).getPassword().equals("")) {
            tvStatus.setText("Create new passcode");
        } else {
            tvStatus.setText("Enter Passcode");
        }
        tvEmergency = (TextView) view.findViewById(R.id.txt_emergency);
        tvClear = (TextView) view.findViewById(R.id.txt_delete);
        ivPass1 = (ImageView) view.findViewById(R.id.imgpass1);
        ivPass2 = (ImageView) view.findViewById(R.id.imgpass2);
        ivPass3 = (ImageView) view.findViewById(R.id.imgpass3);
        ivPass4 = (ImageView) view.findViewById(R.id.imgpass4);
        layoutShake = (RelativeLayout) view.findViewById(R.id.shakelayout);
        // Index i holds the pad for digit i; onClick relies on this to append Integer.toString(i).
        layoutNumber = new RelativeLayout[10];
        layoutNumber[0] = (RelativeLayout) view.findViewById(R.id.lnum0);
        layoutNumber[1] = (RelativeLayout) view.findViewById(R.id.lnum1);
        layoutNumber[2] = (RelativeLayout) view.findViewById(R.id.lnum2);
        layoutNumber[3] = (RelativeLayout) view.findViewById(R.id.lnum3);
        layoutNumber[4] = (RelativeLayout) view.findViewById(R.id.lnum4);
        layoutNumber[5] = (RelativeLayout) view.findViewById(R.id.lnum5);
        layoutNumber[6] = (RelativeLayout) view.findViewById(R.id.lnum6);
        layoutNumber[7] = (RelativeLayout) view.findViewById(R.id.lnum7);
        layoutNumber[8] = (RelativeLayout) view.findViewById(R.id.lnum8);
        layoutNumber[9] = (RelativeLayout) view.findViewById(R.id.lnum9);
        ivBackGround = (ImageView) view.findViewById(R.id.iv_background);
        layoutPassCode = (RelativeLayout) view
                .findViewById(R.id.layout_password);
        layoutSlider = (RelativeLayout) view.findViewById(R.id.layout_slider);
        tvSlideToUnlock = (ShimmerTextView) view
                .findViewById(R.id.txt_slidetounlock);
        tvSlideToUnlock.setText(">> "
                + PreferenceUtils.getInstance(this)
                .getUnlockTip());

        tvTime = (TextView) view.findViewById(R.id.txt_time);
        tvDay = (TextView) view.findViewById(R.id.txt_day);
        Typeface mTypeface = Typeface
                .createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Typeface mType = Typeface.createFromAsset(getAssets(), "iosmain.otf");
        tvDay.setTypeface(mTypeface);
        tvTime.setTypeface(mType);

        Shimmer mShimmer = new Shimmer();
        mShimmer.start(tvSlideToUnlock);
        // A stored drawable of -1 means the background is the user's own image, loaded from the
        // saved URI. Any other value is used as a resource id. localReceiver applies the same
        // rule.
        if(PreferenceUtils.getInstance(this).getDrawable() == -1){
            Uri imageUri = Uri.parse(PreferenceUtils.getInstance(this).getImageUri());
            ivBackGround.setImageURI(imageUri);
        } else {
            ivBackGround.setImageResource(PreferenceUtils.getInstance(this)
                    .getDrawable());
        }


    }

    private void initControl() {
        tvClear.setOnClickListener(this);
        tvEmergency.setOnClickListener(this);
        for (int i = 0; i < layoutNumber.length; i++) {
            layoutNumber[i].setOnClickListener(this);
        }

        // Moves the slider with the finger and, on release, either slides it away to the keypad or
        // springs it back. Returning true keeps every event of the gesture coming to this
        // listener.
        layoutSlider.setOnTouchListener(new View.OnTouchListener() {
            float oldX = 0;

            float oldY = 0;

            public boolean touch = false;

            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch flag keeps the start X from being reset until an up event ends
                        // the gesture.
                        if (!touch) {
                            oldX = event.getRawX();
                            touch = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Distance dragged to the right. With maxX 1080 the threshold is 180.
                        // Releasing at 300 animates from 300 to 1080 in 350*780/1080 = 252 ms and
                        // then shows the keypad. Releasing at 100 animates back to 0. A distance
                        // of 0 or less changes nothing.
                        float denta = event.getRawX() - oldX;
                        if (denta > maxX / 6) {
                            layoutSlider.setX(denta);
                            translation(layoutSlider, denta, maxX, true);
                        } else if (denta > 0) {
                            layoutSlider.setX(denta);
                            translation(layoutSlider, denta, 0, false);
                        }
                        touch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX() - oldX;
                        // Clamped so the slider cannot be dragged left of its resting place.
                        if (x < 0) {
                            x = 0;
                        }
                        layoutSlider.setX(x);
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Formats with the default locale. The time uses the 12-hour "hh:mm" pattern with no AM/PM
     * marker. The day line joins weekday, full month name and unpadded day of month as "EEEE, MMMM
     * d", built from three separate patterns.
     */
    private static void initTime() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("hh:mm");
        String formattedDate = df.format(date);
        tvTime.setText(formattedDate);

        SimpleDateFormat df1 = new SimpleDateFormat("EEEE");
        String day = df1.format(new Date());
        SimpleDateFormat df2 = new SimpleDateFormat("MMMM");
        String month = df2.format(new Date());
        SimpleDateFormat df3 = new SimpleDateFormat("d");
        String dayInMonth = df3.format(new Date());
        tvDay.setText(day + ", " + month + " " + dayInMonth);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete removes the last digit from whichever buffer is being filled.
        if (id == R.id.txt_delete) {
            if (PreferenceUtils.getInstance(this).getPassword().equals("")) {
                // In creation mode, deletes come off newPass only while it holds fewer than four
                // digits. Once it is full they come off the confirmation buffer. A full newPass
                // with an empty confirmation buffer is left as it is.
                if (newPass.length() > 0 && newPass.length() < 4) {
                    newPass = newPass.substring(0, newPass.length() - 1);
                    updatePassUI(newPass.length());
                } else if (newPass.length() == 4 && cofirmPass.length() > 0) {
                    cofirmPass = cofirmPass.substring(0,
                            cofirmPass.length() - 1);
                    updatePassUI(cofirmPass.length());
                }
            } else {
                if (inputPass.length() > 0) {
                    inputPass = inputPass.substring(0, inputPass.length() - 1);
                }
                // In unlock mode the 50 ms buzz happens on every delete, even when the buffer is
                // empty, and the vibration preference is not checked.
                Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                mVibrator.vibrate(50);
                updatePassUI(inputPass.length());
            }
        } else if (id == R.id.txt_emergency) {

        } else {
            // The loop index matches the tapped pad to its digit, so tapping lnum7 appends "7".
            for (int i = 0; i < layoutNumber.length; i++) {
                Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (PreferenceUtils.getInstance(this).getTurnOnVibration()) {
                    mVibrator.vibrate(15);
                }
                if (id == layoutNumber[i].getId()) {
                    if (PreferenceUtils.getInstance(this).getPassword().equals("")) {
                        if (newPass.length() < 4) {
                            newPass += Integer.toString(i);
                            updatePassUI(newPass.length());
                        }
                        // The tap that completes newPass only switches to confirmation and clears
                        // the dots; it is not counted as a confirmation digit. Entering 1234 fills
                        // newPass on the first four taps, and entering 1234 again fills cofirmPass
                        // on the next four, after which the two match.
                        if (newPass.length() == 4) {
                            tvStatus.setText("Confirm Passcode");
                            if (isConfirm) {
                                if (cofirmPass.length() < 4) {
                                    cofirmPass += Integer.toString(i);
                                }
                                if (cofirmPass.length() == 4) {
                                    // A match saves the code and unlocks; either way both buffers
                                    // are cleared, and a mismatch restarts creation.
                                    if (cofirmPass.equals(newPass)) {
                                        PreferenceUtils.getInstance(this).setPassword(newPass);
                                        cofirmPass = "";
                                        newPass = "";
                                        isConfirm = false;
                                        Toast.makeText(this,
                                                "Passcode change successfully",
                                                Toast.LENGTH_SHORT).show();
                                        tvStatus.setText("Enter Passcode");
                                        removeView();
                                    } else {
                                        cofirmPass = "";
                                        newPass = "";
                                        isConfirm = false;
                                        tvStatus.setText("Create new passcode");
                                        Animation ani = AnimationUtils
                                                .loadAnimation(this,
                                                        R.anim.shake);
                                        layoutShake.startAnimation(ani);
                                        mVibrator.vibrate(200);
                                        updatePassUI(cofirmPass.length());
                                        Toast.makeText(this,
                                                "Confirm passcode incorrect",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // After either a match or a mismatch cofirmPass is empty here, so
                                // this clears the dots.
                                updatePassUI(cofirmPass.length());
                            } else {
                                isConfirm = true;
                                ivPass1.setBackgroundResource(R.drawable.openpass);
                                ivPass2.setBackgroundResource(R.drawable.openpass);
                                ivPass3.setBackgroundResource(R.drawable.openpass);
                                ivPass4.setBackgroundResource(R.drawable.openpass);
                            }

                        }
                    } else {
                        if (inputPass.length() < 4) {
                            inputPass += Integer.toString(i);
                        }
                        updatePassUI(inputPass.length());
                        // On the fourth digit the keypad is disabled for 350 ms, so the full row
                        // of dots shows and no extra taps land before checkPassword runs. The
                        // Handler is created in onClick on the main thread, so its callback also
                        // runs there.
                        if (inputPass.length() == 4) {
                            for (int j = 0; j < layoutNumber.length; j++) {
                                layoutNumber[j].setClickable(false);
                            }
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int j = 0; j < layoutNumber.length; j++) {
                                        layoutNumber[j].setClickable(true);
                                    }
                                    checkPassword();
                                }
                            }, 350);
                        }
                    }

                }
            }
        }
    }

    /**
     * Resets all four dots to empty, then fills the first lenght of them. For example, 2 fills
     * dots one and two, while 0 or any value above 4 leaves all four empty.
     */
    private void updatePassUI(int lenght) {
        ivPass1.setBackgroundResource(R.drawable.openpass);
        ivPass2.setBackgroundResource(R.drawable.openpass);
        ivPass3.setBackgroundResource(R.drawable.openpass);
        ivPass4.setBackgroundResource(R.drawable.openpass);
        switch (lenght) {
            case 1:
                ivPass1.setBackgroundResource(R.drawable.feelpass);
                break;
            case 2:
                ivPass1.setBackgroundResource(R.drawable.feelpass);
                ivPass2.setBackgroundResource(R.drawable.feelpass);
                break;
            case 3:
                ivPass1.setBackgroundResource(R.drawable.feelpass);
                ivPass2.setBackgroundResource(R.drawable.feelpass);
                ivPass3.setBackgroundResource(R.drawable.feelpass);
                break;
            case 4:
                ivPass1.setBackgroundResource(R.drawable.feelpass);
                ivPass2.setBackgroundResource(R.drawable.feelpass);
                ivPass3.setBackgroundResource(R.drawable.feelpass);
                ivPass4.setBackgroundResource(R.drawable.feelpass);
                break;

            default:
                break;
        }

    }

    /**
     * Compares the whole entry with the stored passcode. A match detaches the overlay and plays
     * the unlock sound if sound is on. A mismatch shakes the dots, vibrates for 200 ms and shows a
     * toast. Both outcomes clear the entry and its dots.
     */
    private void checkPassword() {
        if (inputPass.equals(PreferenceUtils.getInstance(this).getPassword())) {
            removeView();
            if(PreferenceUtils.getInstance(this).getTurnOnSound()){
                mPlayer.start();
            }
        } else {
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.shake);
            layoutShake.startAnimation(ani);

            Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            mVibrator.vibrate(200);
            Toast.makeText(this, "Passcode Incorrect", Toast.LENGTH_SHORT)
                    .show();

        }
        inputPass = "";

        updatePassUI(inputPass.length());
    }

    public static void addView() {
        // A full-screen, translucent system-alert window, locked to portrait.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Resetting here means every show starts at the slider with the keypad hidden, whatever
        // stage the last unlock reached.
        initTime();
        layoutSlider.setVisibility(View.VISIBLE);
        layoutSlider.setX(0);
        layoutPassCode.setVisibility(View.GONE);

        // The isShown check stops the same view from being added twice, which WindowManager
        // rejects with an exception.
        if (mLockScreen != null && !mLockScreen.isShown()) {
            mLockScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mWindowManager.addView(mLockScreen, params);
        }

    }

    /**
     * Detaches only when the overlay is showing, so repeated calls from unlock, onDestroy and the
     * listener do nothing extra.
     */
    private static void removeView() {

        if (mLockScreen != null && mLockScreen.isShown()) {
            mWindowManager.removeView(mLockScreen);
        }
    }

    /**
     * Animates a view horizontally from start to end. A full screen width takes 350 ms and shorter
     * moves take proportionally less. When the animation ends, the view's X is set to end; if
     * isGone is true, the view is also hidden and the keypad is shown.
     */
    private void translation(final View view, float start,
                             final float end, final boolean isGone) {
        TranslateAnimation anim = new TranslateAnimation(start, end, 0, 0);
        float x = end - start;
        if (x < 0) {
            x = 0 - x;
        }

        long time = (long) (350 * x / maxX);
        anim.setDuration(time);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setX(end);
                if (isGone) {
                    view.setVisibility(View.GONE);
                    showPassCode();
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Reveals the keypad by sliding it in over 200 ms from one screen width to the left.
     */
    private void showPassCode() {
        layoutPassCode.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(-maxX, 0, 0, 0);
        anim.setDuration(200);
        layoutPassCode.setAnimation(anim);
    }

    /**
     * Fades the overlay out over 350 ms after a 500 ms delay. setFillAfter keeps it transparent
     * once the fade ends.
     */
    private static void finishPasscode() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(350);
        alpha.setStartOffset(500);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        mLockScreen.startAnimation(alpha);
    }

    /**
     * Handles the five local actions registered in onCreate. Each branch rereads the preferences
     * rather than the intent, so a sender must save its change before broadcasting, as
     * ThemePageFragment does.
     */
    BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BROADCAST_CHANGE_BG)) {
                if(PreferenceUtils.getInstance(LockScreenService.this).getDrawable() == -1){
                    Uri imageUri = Uri.parse(PreferenceUtils.getInstance(LockScreenService.this).getImageUri());
                    ivBackGround.setImageURI(imageUri);
                } else {
                    ivBackGround.setImageResource(PreferenceUtils.getInstance(
                            LockScreenService.this).getDrawable());
                }

            } else if (intent.getAction().equals(Constant.BROADCAST_CHANGE_PWD)) {
                // A passcode change re-shows the overlay, starting again from the slider stage.
                LockScreenService.addView();
            } else if (intent.getAction().equals(Constant.BROADCAST_CHANGE_TIP)) {
                tvSlideToUnlock.setText(">> "
                        + PreferenceUtils.getInstance(LockScreenService.this)
                        .getUnlockTip());
            } else if(intent.getAction().equals(Constant.BROADCAST_CHANGE_SNOW_OFF)){
                try {
                    // Detaches the flake view and drops all its flakes, so the next snow-on
                    // broadcast refills it with ten.
                    layoutParrent.removeView(flakeView);
                    flakeView.subtractFlakes(flakeView.getNumFlakes());
                } catch (Exception e) {
                }
            } else if(intent.getAction().equals(Constant.BROADCAST_CHANGE_SNOW_On)){
                try {
                    // If the flake view is already attached, addView throws, and the catch skips
                    // the top-up.
                    layoutParrent.addView(flakeView);
                    if (flakeView.getNumFlakes() < 2) {
                        flakeView.addFlakes(10);

                    }
                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * A static handle that forwards to the static removeView and addView, so callers can hide or
     * show the overlay without a service instance. addView only works after onCreate has inflated
     * the overlay.
     */
    public static final ViewChangeListener myListener = new ViewChangeListener() {

        @Override
        public void onRemoveView() {
            removeView();
        }

        @Override
        public void onAddView() {
            addView();
        }

    };

}
