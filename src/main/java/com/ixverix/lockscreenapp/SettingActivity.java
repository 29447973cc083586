/*
 * Settings screen for a lock screen: it reads stored switches and the unlock tip from
 * PreferenceUtils into its views, sends every click to one onClick dispatcher, and writes changes
 * back to preferences. Changes that a running lock screen should pick up at once (snow on or off,
 * a new tip, a new background image, a request to create a passcode) go out as local broadcasts
 * with fixed action strings, so receivers must register exactly those strings. The lock switch
 * follows whether LockScreenService is running, not a stored flag. Several actions first show a
 * preloaded interstitial if one is ready, and a static field lets other code reach this activity
 * and its resources.
 */
package com.ixverix.lockscreenapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixverix.lockscreenapp.service.LockScreenService;
import com.ixverix.lockscreenapp.utils.AppRater;
import com.ixverix.lockscreenapp.utils.MaterialDialog;
import com.ixverix.lockscreenapp.utils.PreferenceUtils;

/**
 * Implements OnClickListener so that one switch on view id handles every control registered in
 * initControl; a view gets no behaviour until it is both registered there and given a case.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView ivEnableSlideToUnlock;
	private ImageView ivLockSound;
	private ImageView ivEnalbeLockVibration;
	private Button btnTheme;
	private Button btnThemeGallery;
	private Button btnChangePasscode;
	private Button btnRate;
	private Button btnSaveTip;
	private Dialog mDialog;
	private ImageButton btnBack;
	private PreferenceUtils mPref;
	private ImageView btnLockSnow;

	private EditText edtUnlockTip;
	/**
	 * Static handle to the live instance, shared through getInstance and getAppResources; the
	 * activity stays strongly referenced from here until onDestroy clears it.
	 */
	public static SettingActivity thiz;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;

	private Button btnMoreApp;

	private Button btnSystemLockScreen;
	private MaterialDialog mMaterialDialog;

	public static Resources getAppResources() {
		return thiz.getResources();
	}

	public static SettingActivity getInstance() {
		return thiz;
	}

	/**
	 * Request code for the picture chooser; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int SELECT_PICTURE = 1;

	/**
	 * Last value from getPath; the same string is also saved through setImageUri.
	 */
	private String selectedImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// The static thiz is set before initUI and AppRater.app_launched, so getInstance and
		// getAppResources return this activity until it is destroyed; before onCreate and after
		// onDestroy they return null, and getAppResources would then throw.
		thiz = this;
		AppRater.app_launched(this);
		initUI();

		// The banner is loaded here but made visible only in onAdLoaded, so after a failed load it
		// keeps whatever visibility the layout gives it.
		AdRequest mAdRequest = new AdRequest.Builder().build();
		mAdView.loadAd(mAdRequest);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}

		});
		// The interstitial is requested once here; each click checks isLoaded before calling show,
		// so clicks made before the ad arrives skip it.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest mFullAdRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(mFullAdRequest);

		// initControl must run after initUI, because it registers listeners on the views that
		// initUI looks up; in the other order every field would still be null.
		initControl();
		// The cast throws ClassCastException unless the application class declared for the app is
		// AB or a subclass of it.
		AB application = (AB) getApplication();
		application.sendScreenView("KeyPad Pro Setting");
	}

	private void initUI() {

		btnMoreApp = (Button) findViewById(R.id.btn_download);
		btnLockSnow = (ImageView) findViewById(R.id.lock_snow);
		btnSaveTip = (Button) findViewById(R.id.btn_save_unlock_tip);
		edtUnlockTip = (EditText) findViewById(R.id.edittext_unlocktips);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnChangePasscode = (Button) findViewById(R.id.btn_change_passcode);
		// mPref is assigned here because the switch reads below depend on it.
		mPref = PreferenceUtils.getInstance(this);
		ivEnableSlideToUnlock = (ImageView) findViewById(R.id.enable_lockscreen);
		ivLockSound = (ImageView) findViewById(R.id.lock_sound);
		ivEnalbeLockVibration = (ImageView) findViewById(R.id.lock_vibration);
		btnTheme = (Button) findViewById(R.id.btnTheme);
		btnThemeGallery = (Button) findViewById(R.id.btnTheme_gallery);
		btnRate = (Button) findViewById(R.id.rate_app);
		btnSystemLockScreen = (Button) findViewById(R.id.btn_system_lockscreen);
		mAdView = (AdView) findViewById(R.id.adView1);

		// Each of the three switches shows switch_on or switch_off from its stored boolean;
		// onClick flips the preference and the image together, so they stay in step while this
		// screen is the only writer.
		if (mPref.getTurnOnSound()) {
			ivLockSound.setBackgroundResource(R.drawable.switch_on);
		} else {
			ivLockSound.setBackgroundResource(R.drawable.switch_off);
		}

		if (mPref.getTurnOnVibration()) {
			ivEnalbeLockVibration.setBackgroundResource(R.drawable.switch_on);
		} else {
			ivEnalbeLockVibration.setBackgroundResource(R.drawable.switch_off);
		}

		if (mPref.getTurnOnSnow()) {
			btnLockSnow.setBackgroundResource(R.drawable.switch_on);
		} else {
			btnLockSnow.setBackgroundResource(R.drawable.switch_off);
		}
		// Concatenating with an empty string means a null tip shows as the text null instead of
		// throwing.
		edtUnlockTip.setText("" + mPref.getUnlockTip());
		// No passcode yet: start the lock service and offer to create one
		if (PreferenceUtils.getInstance(this).getPassword().equals("")) {

			Intent service = new Intent(this, LockScreenService.class);
			startService(service);

			Log.d("Tran Binh", "send broadcast");
			showDialogCreatePass();
		}

	}

	private void initControl() {
		btnRate.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		btnThemeGallery.setOnClickListener(this);
		ivEnableSlideToUnlock.setOnClickListener(this);
		ivLockSound.setOnClickListener(this);
		btnChangePasscode.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ivEnalbeLockVibration.setOnClickListener(this);
		btnSaveTip.setOnClickListener(this);

		btnSystemLockScreen.setOnClickListener(this);

		btnLockSnow.setOnClickListener(this);

		btnMoreApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.enable_lockscreen:
			// The ad appears only if one has already loaded; either way the toggle below still
			// runs on the same click.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			Intent service = new Intent(this, LockScreenService.class);

			// The switch shows whether the lock service is running, not a stored preference, so the
			// icon and the real state cannot drift apart; a stop here turns it off even if the
			// system restarts it later only when it runs again.
			if (checkMyServiceRunningOrNot() == true) {
				ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_off);
				stopService(service);
			} else {
				ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_on);
				startService(service);
			}
			break;
		case R.id.lock_sound:
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			// The stored value, not the current image, decides the new state: a stored true
			// becomes switch_off and false is saved, and a stored false becomes switch_on and true
			// is saved.
			if (mPref.getTurnOnSound()) {
				ivLockSound.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnSound(false);
			} else {
				ivLockSound.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnSound(true);
			}

			break;

		case R.id.lock_vibration:
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			if (mPref.getTurnOnVibration()) {
				ivEnalbeLockVibration.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnVibration(false);
			} else {
				ivEnalbeLockVibration.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnVibration(true);
			}

			break;

		// Besides saving the flag, this sends changesnowoff or changesnowon through
		// LocalBroadcastManager, which reaches only receivers registered in this app's process for
		// that exact action.
		case R.id.lock_snow: {
			if (mPref.getTurnOnSnow()) {
				btnLockSnow.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnSnow(false);
				Intent iteOffSnow = new Intent("com.ixverix.lockscreenapp.changesnowoff");
				LocalBroadcastManager.getInstance(this).sendBroadcast(iteOffSnow);

			} else {
				btnLockSnow.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnSnow(true);

				Intent iteOnSnow = new Intent("com.ixverix.lockscreenapp.changesnowon");
				LocalBroadcastManager.getInstance(this).sendBroadcast(iteOnSnow);
			}
			// For this switch the ad is shown after the broadcast rather than before the toggle.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
			break;
		case R.id.btn_save_unlock_tip:
		{
			String tip = edtUnlockTip.getText().toString();
			// An empty tip is ignored without any message, so clearing the field and pressing save
			// keeps the previous tip.
			if(!tip.equals("")) {
				mPref.setUnlockTip(tip);
				// The changetip broadcast carries no data, so the tip is saved first and a
				// receiver has only the stored value to read.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ixverix.lockscreenapp.changetip"));
				mDialog = new Dialog(this);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage("Change Tips Successful");
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.dismiss();
							}
						});

				// This alert replaces the Dialog assigned above, and the Ok handler reads the
				// field when clicked, so it dismisses this alert.
				mDialog = builder.create();
				mDialog.show();
			}
		}
			break;
		case R.id.btn_system_lockscreen: {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			// Opens the platform screen for setting the device's own screen lock, which is
			// separate from this app's passcode edited through ChangePassword.
			Intent settingIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
			startActivity(settingIntent);
		}

			break;

		case R.id.btnTheme:
			Intent themeIntent = new Intent(this, ThemesActivity.class);
			startActivity(themeIntent);

			break;
		case R.id.btnTheme_gallery:
			// ACTION_PICK on the external images URI asks a gallery for one image; the chooser
			// lets the user pick the app, and the result comes back to onActivityResult with
			// SELECT_PICTURE.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), SELECT_PICTURE);
			break;
		case R.id.btn_change_passcode: {
			Intent changePasscodeIntent = new Intent(this, ChangePassword.class);
			startActivity(changePasscodeIntent);
		}
			break;
		case R.id.btn_download:
			showDialogMoreApp();
			break;
		case R.id.rate_app:
			actionRate();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			// Pausing the banner along with the activity stops its work while the screen is
			// hidden; onResume restarts it before the activity resumes.
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		// The identity check stops the destruction of an older instance from clearing a newer one,
		// which set thiz in its own onCreate.
		if (thiz == this) {
			thiz = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart re-reads the service state on every return to this screen, since it may have
		// been started or stopped elsewhere, such as by initUI on first run.
		if (checkMyServiceRunningOrNot() == true) {
			ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_on);
		} else {
			ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_off);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void showDialogCreatePass() {

		// The dialog only asks: yes sends the newpasscode local broadcast and leaves creating the
		// passcode to whatever handles that action, while no leaves the password empty, so initUI
		// asks again on the next onCreate.
		new AlertDialog.Builder(this).setTitle("Create Passcode")
				.setMessage("Do you want to create your password now?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.ixverix.lockscreenapp.newpasscode"));
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing to do; the dialog closes itself
					}
				}).show();
	}

	/**
	 * Tries the store app's market scheme first, then the web page for the same id; the toast
	 * appears only when neither URI finds an activity to open it.
	 */
	public void actionRate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.lockscreen.keypadlock")); // Store link
		if (MyStartActivity(intent) == false) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lockscreen.keypadlock")); // Web link
			if (MyStartActivity(intent) == false)
				Toast.makeText(getApplicationContext(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Turns ActivityNotFoundException into false so that actionRate can try its next URI; any
	 * other exception from startActivity still propagates.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick returns RESULT_CANCELED and changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {

				Uri selectedImageUri = data.getData();

				selectedImagePath = getPath(selectedImageUri);

				// The path and setDrawable(-1) are both saved before the broadcast, so a receiver
				// of this action reads the new choice back from preferences.
				PreferenceUtils.getInstance(this).setImageUri(selectedImagePath);
				PreferenceUtils.getInstance(this).setDrawable(-1);

				LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.ixverix.lockscreenapp"));
			}
		}

	}

	/**
	 * Looks up the file path in the MediaStore DATA column for the picked image, reading the first
	 * row only; a provider with no path for it (no cursor, column, row or value) gives the picked
	 * URI itself, which the lock screen opens just the same.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
		// here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1
				|| !cursor.moveToFirst() || cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
			return uri.toString();
		}
		// By this point the checks above have shown that the column exists and the cursor is on
		// its first row; for example, a media URI whose row has a DATA path returns that path.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when AppRater shows its rate dialog, so the screen stays open behind it;
		// otherwise back behaves normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && AppRater.showRateDialogIfNeeded(this)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static form for any Activity that opens this app's own store page; with no market handler
	 * the exception is swallowed and nothing visible happens.
	 */
	public static void callStoreFree(Activity act) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + "com.ixverix.lockscreenapp"));
			act.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
		}

	}

	/**
	 * Used by onStart and by the lock switch; on newer platform releases getRunningServices
	 * returns only the caller's own services, and LockScreenService is one of them.
	 */
	private boolean checkMyServiceRunningOrNot() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service so this one is never missed because of a
		// short list; the match is on the full class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(LockScreenService.class.getName())) {
				return true;
			}
		}
		return false;
	}
	
	private void showDialogMoreApp() {

		// Each call creates a new MaterialDialog in the field; every row listener dismisses
		// through that field, so it closes the dialog most recently shown.
		mMaterialDialog = new MaterialDialog(SettingActivity.this);
		View view = getLayoutInflater().inflate(R.layout.custom_dialog_moreapp,
				null, false);

		 LinearLayout layout_screenlock = (LinearLayout) view
				.findViewById(R.id.layout_app_lockscreen);
		 LinearLayout layout_lockapp = (LinearLayout) view
				.findViewById(R.id.layout_app_lockapp);
		 LinearLayout layout_sharewifi = (LinearLayout) view
				.findViewById(R.id.layout_app_sharewifi);
		 LinearLayout layout_sleeptimer = (LinearLayout) view
				.findViewById(R.id.layout_app_sleeptimer);
		 LinearLayout layout_app_accept_call = (LinearLayout)view.findViewById(R.id.layout_app_autoaccept);
		 LinearLayout layout_app_camera = (LinearLayout)view.findViewById(R.id.layout_app_camera);

		// Each of the six rows dismisses the dialog before opening the store, so coming back to
		// this screen does not find it still open.
		layout_screenlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();

				callStoreFree("com.jennifer.zipperlockscreen");
			}
		});
		layout_app_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				
				callStoreFree("com.jennifer.bcamera");
			}
		});
		layout_app_accept_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mMaterialDialog.dismiss();
				callStoreFree("com.ixverix.autoaccept");
				
			}
		});
		layout_lockapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.jennifer.lockappmanager");
			}
		});
		layout_sharewifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.jennifer.sharewififree");
			}
		});
		layout_sleeptimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.jennifer.musicsleeptimer");
			}
		});

		mMaterialDialog.setView(view);
		mMaterialDialog.show();
	}
	/**
	 * Instance overload of callStoreFree that takes a package id; with no store app, a row click
	 * only closes the dialog.
	 */
	private void callStoreFree(String mPackage) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + mPackage));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
		}
	}

}
