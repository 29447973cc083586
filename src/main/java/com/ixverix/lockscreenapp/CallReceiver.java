/*
 * Turns phone-state and screen on/off broadcasts into add or remove requests on a
 * ViewChangeListener for the lock view. It shares static flags with LockScreenService: isRing
 * marks a call that rang, and isLock records whether LockScreenService.mLockScreen was shown when
 * a call began. When the call goes idle, the view is re-added only if isLock is set. Screen
 * broadcasts ignore those flags and use the live call state from callActive.
 */
package com.ixverix.lockscreenapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.ixverix.lockscreenapp.listener.ViewChangeListener;
import com.ixverix.lockscreenapp.service.LockScreenService;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; a later change to LockScreenService.myListener does not reach a
     * receiver that already exists.
     */
    private ViewChangeListener mListener = null;

    /**
     * This no-argument form takes the listener from LockScreenService.myListener when that is set,
     * and otherwise leaves it null.
     */
    public CallReceiver() {
        if (LockScreenService.myListener != null) {
            mListener = LockScreenService.myListener;
        }

    }

    /**
     * Uses the given listener directly, without consulting LockScreenService.
     */
    public CallReceiver(ViewChangeListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only phone-state broadcasts carry this extra; without it the intent is handled by its
        // action as a screen event.
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (phoneState != null) {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if(phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    // Tells the OFFHOOK branch that isLock was already captured while ringing, so
                    // answering the call does not overwrite it.
                    LockScreenService.isRing = true;
                    if(LockScreenService.mLockScreen != null){
                        if(LockScreenService.mLockScreen.isShown()){
                            LockScreenService.isLock = true;
                        }else{
                            LockScreenService.isLock = false;
                        }
                    }

                    // The view is removed after its shown state has been saved in isLock.
                    if (mListener != null) {
                        mListener.onRemoveView();
                    }
                }else if(phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    /** Device is unrecover in this state with both inComming and outGoing call*/
                    if(LockScreenService.mLockScreen != null && !LockScreenService.isRing){
                        // Reached for a call that did not ring first, such as an outgoing one;
                        // isLock records whether the view was up when it started.
                        if(LockScreenService.mLockScreen.isShown()){
                            LockScreenService.isLock = true;
                        }else{
                            LockScreenService.isLock = false;
                        }
                    }
                }else if(phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    // Call ended: restore the view only if it was showing when the call began,
                    // then clear isRing for the next call.
                    if(LockScreenService.isLock){
                        mListener.onAddView();
                    }

                    LockScreenService.isRing = false;
                }
            }catch(Exception e){
            }
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // The view is added only when no call is active.
            if(callActive(context) == TelephonyManager.CALL_STATE_IDLE){
                // callActive queries TelephonyManager on each use, so this follows the current
                // call state rather than the isRing and isLock flags.
                mListener.onAddView();
            }
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            // On screen-on, an idle call state adds the view and an off-hook call removes it.
            if(callActive(context) == TelephonyManager.CALL_STATE_IDLE){
                mListener.onAddView();
            }
            if(callActive(context) == TelephonyManager.CALL_STATE_OFFHOOK){
                mListener.onRemoveView();
            }else if(callActive(context) == TelephonyManager.CALL_STATE_OFFHOOK){
                mListener.onRemoveView();
            }
        }
    }

    /**
     * Returns TelephonyManager's current call state, one of CALL_STATE_IDLE, CALL_STATE_RINGING or
     * CALL_STATE_OFFHOOK.
     */
    public int callActive(Context context){
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getCallState();
    }


}
