/*
 * Action strings for the local broadcasts that LockScreenService listens for. Each one adds a
 * suffix to the base string, e.g. BROADCAST_CHANGE_PWD is "com.ixverix.lockscreenapp.newpasscode".
 * The base string itself is the background-change action.
 */
package com.ixverix.lockscreenapp.service;

public class Constant {

	public static final String BROADCAST_CHANGE_BG = "com.ixverix.lockscreenapp";

	public static final String BROADCAST_CHANGE_PWD = BROADCAST_CHANGE_BG
			+ ".newpasscode";

	public static final String BROADCAST_CHANGE_TIP = BROADCAST_CHANGE_BG
			+ ".changetip";

	public static final String BROADCAST_CHANGE_SNOW_OFF = BROADCAST_CHANGE_BG
			+ ".changesnowoff";

	public static final String BROADCAST_CHANGE_SNOW_On = BROADCAST_CHANGE_BG
			+ ".changesnowon";

}
