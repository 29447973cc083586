/*
 * Application subclass whose sendScreenView accepts a screen name and does nothing.
 */
package com.ixverix.lockscreenapp;

import android.app.Application;

public class AB extends Application {

    public void sendScreenView(final String screenName){

    }

}
