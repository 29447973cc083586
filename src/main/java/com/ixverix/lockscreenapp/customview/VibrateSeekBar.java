/*
 * A SeekBar that starts a drag only when the press lands on the thumb, and buzzes for 50 ms on
 * that press if vibration is on in the preferences. setThumb keeps the drawable whose bounds
 * onTouchEvent tests. The vibration flag is read once, when the bar is built, so a later
 * preference change affects only bars built after it.
 */
package com.ixverix.lockscreenapp.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ixverix.lockscreenapp.utils.PreferenceUtils;

public class VibrateSeekBar extends SeekBar {

    private boolean vibration;
    private Context mContext;
    private Vibrator mVibrator;
    private Drawable mThumb;
    public VibrateSeekBar(Context context) {
        super(context);
        PreferenceUtils mPreferenceUtils = PreferenceUtils.getInstance(context);
        vibration = mPreferenceUtils.getTurnOnVibration();
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    public VibrateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        PreferenceUtils mPreferenceUtils = PreferenceUtils.getInstance(context);
        mContext = context;
        vibration = mPreferenceUtils.getTurnOnVibration();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event outside the thumb returns false, which declines the gesture. This view then
        // gets none of its later move or up events, so tapping the track never makes the progress
        // jump to that spot.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if( (event.getX() >= mThumb.getBounds().left) && (event.getX() <= mThumb.getBounds().right)
                    && (event.getY() <= mThumb.getBounds().bottom) && (event.getY() >= mThumb.getBounds().top)){
                if(vibration) {
                    mVibrator.vibrate(50);
                }
                super.onTouchEvent(event);
            } else {
              return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The up event still goes to the SeekBar so it can end the drag, even though false is
            // returned after it.
            super.onTouchEvent(event);
            return false;
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    

}
