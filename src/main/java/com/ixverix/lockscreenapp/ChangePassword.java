/*
 * Builds a new four-digit passcode from a ten-key pad in two stages. Digit clicks go into
 * inputPass until it holds four digits, then isConfirm flips and later digits go into confirmPass.
 * The clear key trims whichever string is active. Once confirmPass reaches four digits it is
 * compared with inputPass; a mismatch also shakes the pad and vibrates. updatePassUI mirrors the
 * active string's length on four indicator images.
 */
package com.ixverix.lockscreenapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixverix.lockscreenapp.utils.PreferenceUtils;

/**
 * Two-step entry: four digits are typed, then typed again. A match is saved through
 * PreferenceUtils and a mismatch clears both entries.
 */
public class ChangePassword extends Activity implements View.OnClickListener {
	/**
	 * Loaded in onCreate and shown from onBackPressed only if loading has finished.
	 */
	private InterstitialAd mInterstitialAd;
	private TextView tvTitleEnterPasscode;
	/**
	 * Index i holds the key for digit i, so onClick appends the index itself as the typed digit.
	 */
	private RelativeLayout[] layoutNumber;
	private RelativeLayout layoutShake;
	private ImageView ivPass1, ivPass2, ivPass3, ivPass4;
	private TextView tvClear, tvEmergency;
	private TextView[] tvNumber;

	/**
	 * inputPass is the first entry and confirmPass the repeat; each is capped at four digits.
	 */
	private String inputPass, confirmPass;
	/**
	 * False while the first entry is typed, set when it reaches four digits, and cleared again
	 * only on a mismatch.
	 */
	private boolean isConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepasscode);

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest mFullAdRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(mFullAdRequest);

		// initUI must run first, because initControl attaches listeners to the views it looks up.
		initUI();
		initControl();

		((AB) this.getApplication())
				.sendScreenView("Keypad Pro changePasscode");
	}
	private void initUI() {
		inputPass = "";
		isConfirm = false;
		confirmPass = "";
		tvTitleEnterPasscode = (TextView) findViewById(R.id.txt_enter_password);
		tvTitleEnterPasscode.setText("Create new passcode");

		// Filled in digit order, lnum0 at index 0 through lnum9 at index 9.
		layoutNumber = new RelativeLayout[10];
		layoutNumber[0] = (RelativeLayout) findViewById(R.id.lnum0);
		layoutNumber[1] = (RelativeLayout) findViewById(R.id.lnum1);
		layoutNumber[2] = (RelativeLayout) findViewById(R.id.lnum2);
		layoutNumber[3] = (RelativeLayout) findViewById(R.id.lnum3);
		layoutNumber[4] = (RelativeLayout) findViewById(R.id.lnum4);
		layoutNumber[5] = (RelativeLayout) findViewById(R.id.lnum5);
		layoutNumber[6] = (RelativeLayout) findViewById(R.id.lnum6);
		layoutNumber[7] = (RelativeLayout) findViewById(R.id.lnum7);
		layoutNumber[8] = (RelativeLayout) findViewById(R.id.lnum8);
		layoutNumber[9] = (RelativeLayout) findViewById(R.id.lnum9);

		ivPass1 = (ImageView) findViewById(R.id.imgpass1);
		ivPass2 = (ImageView) findViewById(R.id.imgpass2);
		ivPass3 = (ImageView) findViewById(R.id.imgpass3);
		ivPass4 = (ImageView) findViewById(R.id.imgpass4);
		tvClear = (TextView) findViewById(R.id.txt_delete);
		layoutShake = (RelativeLayout) findViewById(R.id.shakelayout);
	}
	private void initControl() {
		for (int i = 0; i < layoutNumber.length; i++) {
			layoutNumber[i].setOnClickListener(this);
		}
		tvClear.setOnClickListener(this);
	}

	/**
	 * Blanks all four indicators, then fills the first n; any n outside 1 to 4, such as 0, leaves
	 * all of them empty. For example, n = 2 fills ivPass1 and ivPass2.
	 */
	private void updatePassUI(int lenghtPass) {
		ivPass1.setBackgroundResource(R.drawable.openpass);
		ivPass2.setBackgroundResource(R.drawable.openpass);
		ivPass3.setBackgroundResource(R.drawable.openpass);
		ivPass4.setBackgroundResource(R.drawable.openpass);

		switch (lenghtPass) {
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

	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		// The activity still closes after the ad is shown.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Deletes the last digit of the active entry and leaves an empty entry unchanged; clearing
		// never returns from the confirm stage to the first entry.
		if (id == tvClear.getId()) {
			if (isConfirm) {
				if (confirmPass.length() > 0) {
					confirmPass = confirmPass.substring(0,
							confirmPass.length() - 1);
					updatePassUI(confirmPass.length());

				}
			} else {
				if (inputPass.length() > 0) {
					inputPass = inputPass
							.substring(0, inputPass.length() - 1);
					updatePassUI(inputPass.length());
				}
			}
		} else {
			// Finds the pressed key by matching ids; the loop index is the digit.
			for (int i = 0; i < layoutNumber.length; i++) {
				if (id == layoutNumber[i].getId()) {
					// In the confirm stage inputPass is already four long, so this is skipped and
					// the digit goes to confirmPass below.
					if (inputPass.length() < 4) {
						inputPass += Integer.toString(i);

						updatePassUI(inputPass.length());
					}

					// True both on the click that completes the first entry and on every click of
					// the confirm stage.
					if (inputPass.length() == 4) {
						tvTitleEnterPasscode.setText("Confirm passcode");
						if (isConfirm) {
							if (confirmPass.length() < 4) {
								confirmPass += Integer.toString(i);
							}
							if (confirmPass.length() == 4) {
								// Example: with inputPass 1234, a confirmPass of 1234 saves the
								// code and finishes, while 1243 resets both entries and returns to
								// the first stage.
								if (confirmPass.equals(inputPass)) {
									PreferenceUtils.getInstance(this).setPassword(inputPass);
									
									Toast.makeText(
											this, "Passcode change successfully",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									// Both entries are discarded, so the new code must be typed
									// twice again.
									confirmPass = "";
									inputPass = "";
									isConfirm = false;
									tvTitleEnterPasscode.setText("Create new passcode");

									Animation ani = AnimationUtils
											.loadAnimation(this, R.anim.shake);

									layoutShake.startAnimation(ani);

									Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
									vibrator.vibrate(200);
									// confirmPass is empty here, so this blanks all indicators.
									updatePassUI(confirmPass.length());
									Toast.makeText(this,
											"Confirm passcode incorrect",
											Toast.LENGTH_SHORT).show();
								}
							}
							// Shows the repeat entry's progress after each confirm-stage digit.
							updatePassUI(confirmPass.length());

						} else {
							// The fourth first-entry digit only switches stages and blanks the
							// indicators. It is not also added to confirmPass, because isConfirm
							// was still false when it was checked.
							isConfirm = true;
							
							ivPass1.setBackgroundResource(R.drawable.openpass);
							ivPass2.setBackgroundResource(R.drawable.openpass);
							ivPass3.setBackgroundResource(R.drawable.openpass);
							ivPass4.setBackgroundResource(R.drawable.openpass);
						}

					}

				}
			}
		}
	}
}
