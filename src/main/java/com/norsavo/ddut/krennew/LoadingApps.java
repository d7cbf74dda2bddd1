package com.norsavo.ddut.krennew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Splash screen shown at launch. After a fixed pause it opens MainActivity and finishes itself, so
 * Back does not return here. Leaving or recreating the screen during the pause cancels it.
 */
public class LoadingApps extends Activity {

	private Thread mSplashThread;
	View v = null;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boot_loading_app);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		v = this.getWindow().getDecorView();

		/* Sets the starting screen background image */
		v.setBackgroundResource(android.R.color.black);

		/* Sets the splashscreen image */
		final ImageView splashImageView = (ImageView) findViewById(R.id.splashscreen);
		splashImageView.post(new Runnable() {
			public void run() {
			}
		});

		/* Thread to display Splash-Screen for a fixed time */
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					// wait() must hold the monitor of the object it is called on, here the thread
					// itself. 5000 ms is the splash pause.
					synchronized (this) {
						/* Wait given period of time */
						wait(5000);
					}
				} catch (InterruptedException ex) {
					// onDestroy interrupted the pause: Back or a recreation closed this screen.
					return;
				}

				/* Run the next activity */
				final Intent listCuti = new Intent(getApplicationContext(), MainActivity.class);
				// If MainActivity is already in the task, activities above it are cleared rather
				// than stacking a second copy.
				listCuti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(listCuti);

				/* Destroy this activity */
				finish();
			}
		}; // End Thread mSplashThread

		/* Starts the mSplashThread */
		mSplashThread.start();

	} // End Override Activity onCreate

	@Override
	protected void onDestroy() {
		mSplashThread.interrupt();
		super.onDestroy();
	}

}
