/*
 * Two callbacks for hiding or showing a view; LockScreenService forwards them to its overlay.
 */
package com.ixverix.lockscreenapp.listener;

public interface ViewChangeListener {

	void onRemoveView();
	
	void onAddView();
	

}
