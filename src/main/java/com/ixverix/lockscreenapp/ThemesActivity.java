package com.ixverix.lockscreenapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixverix.lockscreenapp.fragment.ThemePageFragment;

/**
 * Pages through the bundled theme images, one ThemePageFragment each; its Apply stores the image
 * and closes this screen.
 */
public class ThemesActivity extends FragmentActivity {

	/**
	 * Order sets the pager's pages; the settings test applies page 1 and expects the second entry
	 * stored as the drawable.
	 */
	private static final int[] THEMES = { R.drawable.a1, R.drawable.a2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themes);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter keeps each page in the fragment manager under the tag
		// "android:switcher:<pager id>:<position>" and calls getItem only when no fragment has
		// that tag yet.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// ThemePageFragment reads its drawable id under the key "resouse".
				Bundle args = new Bundle();
				args.putInt("resouse", THEMES[position]);
				ThemePageFragment page = new ThemePageFragment();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return THEMES.length;
			}
		});
	}
}
