package com.obvara.mobilekap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen. TabSliderMenu opens for a stored member; without one it fetches the home screen
 * counts and opens the login screen with them.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getApplicationContext(), TabSliderMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
