/*
 * Shows one theme picture in a page and can apply it as the lock screen background. The drawable
 * id comes from the "resouse" argument and falls back to R.drawable.a1. Apply stores that id in
 * the preferences and broadcasts BROADCAST_CHANGE_BG locally, so a running LockScreenService
 * reloads its background. It then closes the host activity.
 */
package com.ixverix.lockscreenapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixverix.lockscreenapp.R;
import com.ixverix.lockscreenapp.service.Constant;
import com.ixverix.lockscreenapp.utils.PreferenceUtils;

public class ThemePageFragment extends Fragment {

	private ImageView ivTheme;
	private Button btnApply;
	private int mResouse;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_pager_image, container, false);
		 initUI(view);
		 initControl();
		return view;
	}

	/**
	 * init data
	 * @param view
	 */
	private void initUI(View view) {
		ivTheme = (ImageView) view.findViewById(R.id.image);
		btnApply = (Button) view.findViewById(R.id.apply);
		mResouse = getArguments().getInt("resouse", R.drawable.a1);
		ivTheme.setBackgroundResource(mResouse);
	}

	/**
	 * init event Ui
	 */
	private void initControl() {
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id must be saved before the broadcast, because the receiver reads the
				// background from the preferences, not from the intent, which carries no extras.
				PreferenceUtils.getInstance(getActivity()).setDrawable(mResouse);
				LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
				Intent intent = new Intent(Constant.BROADCAST_CHANGE_BG);
				bManager.sendBroadcast(intent);
				getActivity().finish();
			}
		});
	}
}
