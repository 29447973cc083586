/*
 * Starts LockScreenService on any broadcast it receives, after logging a debug line. The intent's
 * action is not checked.
 */
package com.ixverix.lockscreenapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends  BroadcastReceiver{
    private Context mContext ;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.d("Jane Doe", "on boot completed");
        Intent i = new Intent(context, LockScreenService.class);
        context.startService(i);
    }

}
