/*
 * Plays video streams picked from a channel list that is fetched from a web service, or one fixed
 * stream behind the play logo, and shows banner and interstitial ads. onCreate wires the views,
 * starts LoadAllListTV and registers the click handlers. The task's worker thread runs fillData,
 * which posts the request, parses the JSON into linkTv and hands that list to a new TVLoadAdapter
 * on the UI thread. A row tap or a logo tap sets the VideoView's URI and the same set of
 * listeners, which drive the spinner, a buffering label and error toasts, and start playback once
 * the stream is prepared. The expand and minimize buttons switch between a landscape, player-only
 * layout and the full layout.
 */
package com.norsavo.ddut.krennew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	// Ad Mob Banner
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * The banner is created in code in onCreate and added to adLayout, not inflated from the
	 * layout.
	 */
	private AdView adView;
	private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	/**
	 * Loaded once in onCreate; its listener shows it as soon as it has loaded.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Replaced with a new adapter each time fillData finishes parsing, always on the UI thread.
	 */
	TVLoadAdapter adapter;

	/**
	 * Holds the array element being read; each pass of the parse loop overwrites it.
	 */
	private JSONObject json_data;

	private ProgressDialog pDialog;

	/**
	 * Set by the request step of fillData and read by the next step. If the request failed it
	 * keeps its earlier value, which is null on the first run, so the read step throws into its
	 * own catch.
	 */
	private InputStream is;
	/**
	 * Compared against a request duration that fillData measures in whole seconds.
	 */
	private static long TIME_OUT_IN_SECOND = 100;

	private FrameLayout adLayout;

	private boolean dnsOkay = false;

	/**
	 * Shared between the background fill and the UI-thread adapter.
	 */
	private ArrayList<TblSetListTv> linkTv = new ArrayList<TblSetListTv>();

	private boolean checkError = false;
	private int responseCode = 0;

	private LinearLayout listing_holder;
	private LinearLayout bottom_write_bar;
	private ImageButton player_play_logo;

	private ImageButton player_expand_collapse_btn, player_expand_minimize_btn;
	private RelativeLayout main_header;

	/**
	 * lv and list hold the same view, since both are looked up by android.R.id.list.
	 */
	private ListView lv;
	ListView list;

	private ProgressBar channels_preloader;
	private TextView buffering_percent;

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the Vitamio check returns false, setup stops here, so none of the views, listeners
		// or ads below exist for this instance.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.getSupportActionBar().hide();

		setContentView(R.layout.activity_main);

		list = (ListView) findViewById(android.R.id.list);

		channels_preloader = (ProgressBar) findViewById(R.id.channels_preloader);

		videoView = (VideoView) findViewById(R.id.surface_view);

		buffering_percent = (TextView) findViewById(R.id.textView1);

		listing_holder = (LinearLayout) findViewById(R.id.listing_holder);

		bottom_write_bar = (LinearLayout) findViewById(R.id.bottom_write_bar);

		adLayout = (FrameLayout) findViewById(R.id.adLayout);

		main_header = (RelativeLayout) findViewById(R.id.main_header);

		player_play_logo = (ImageButton) findViewById(R.id.player_play_logo);
		player_expand_minimize_btn = (ImageButton) findViewById(R.id.player_expand_minimize_btn);

		// The task's adapter hand-off is posted to the UI thread, so it runs only after onCreate
		// returns, by which time lv has been assigned below.
		new LoadAllListTV().execute();

		// The spinner stays hidden until a stream is chosen. Each play path shows it, and the
		// player callbacks hide it again.
		channels_preloader.setVisibility(View.GONE);

		player_expand_collapse_btn = (ImageButton) findViewById(R.id.player_expand_collapse_btn);

		MediaController mediaController = new MediaController(MainActivity.this);

		mediaController.setAnchorView(videoView);

		lv = (ListView) findViewById(android.R.id.list);

		lv.setOnItemClickListener(this);

		player_expand_collapse_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vi) {
				try {

					// Forces landscape and hides the list, ad and header so that only the player
					// remains. The button swaps with minimize, whose handler shows those views
					// again.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					player_expand_collapse_btn.setVisibility(View.GONE);
					player_expand_minimize_btn.setVisibility(View.VISIBLE);

					listing_holder.setVisibility(View.GONE);
					adLayout.setVisibility(View.GONE);
					main_header.setVisibility(View.GONE);

				} catch (IllegalArgumentException e) {
					Log.d("TAG", e.getMessage());
				} catch (SecurityException e) {
					Log.d("TAG", e.getMessage());
				} catch (IllegalStateException e) {
					Log.d("TAG", e.getMessage());
				}
			}

		});

		player_expand_minimize_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vi) {
				try {

					// Swaps the buttons back, then shows the list, bottom bar, ad and header.
					player_expand_minimize_btn.setVisibility(View.GONE);
					player_expand_collapse_btn.setVisibility(View.VISIBLE);

					Log.e("TAG", "Full Screen");
					listing_holder.setVisibility(View.VISIBLE);

					bottom_write_bar.setVisibility(View.VISIBLE);

					adLayout.setVisibility(View.VISIBLE);

					main_header.setVisibility(View.VISIBLE);

				} catch (IllegalArgumentException e) {
					Log.d("TAG", e.getMessage());
				} catch (SecurityException e) {
					Log.d("TAG", e.getMessage());
				} catch (IllegalStateException e) {
					Log.d("TAG", e.getMessage());
				}
			}

		});

		/*
		 * Play a fixed video here
		 */
		player_play_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vi) {
				try {

					// The spinner shows until onPrepared or an error hides it. The logo is set to
					// GONE so it cannot be tapped again during the load.
					channels_preloader.setVisibility(View.VISIBLE);
					player_play_logo.setVisibility(View.GONE);

					videoView
							.setVideoURI(Uri.parse("http://media.example/video/koplo/CANDOLENG_DOLENG_HOT_PART.mp4"));
					// Each play gets a new controller, built from the tapped view's context.
					videoView.setMediaController(new MediaController(vi.getContext()));
					videoView.requestFocus();

					// Returning true tells the player that the error has been handled here.
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							channels_preloader.setVisibility(View.GONE);
							Toast.makeText(MainActivity.this, "Your connection is unstable", Toast.LENGTH_LONG)
									.show();
							return true;
						}
					});

					/** Percent Data **/

					videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {

							// From 98 percent up the label is hidden. Below that it is shown with
							// the value, so 97 displays "Loading 97%".
							if (percent >= 98) {
								buffering_percent.setVisibility(View.GONE);

							} else {
								buffering_percent.setVisibility(View.VISIBLE);
								buffering_percent.setText("Loading " + percent + "%");
							}

						}

					});

					// Once prepared, the stream starts at normal speed. The listeners added here
					// act on the underlying player and repeat the hide-spinner and error-toast
					// behaviour.
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {

							channels_preloader.setVisibility(View.GONE);

							mediaPlayer.setPlaybackSpeed(1.0f);

							mediaPlayer.start();

							mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

								@Override
								public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

									Log.e("TAG", "Changed");

									channels_preloader.setVisibility(View.GONE);
								}
							});

							mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									channels_preloader.setVisibility(View.GONE);
									Toast.makeText(MainActivity.this, "Your connection is unstable", 500).show();
									return true;
								}
							});

						}
					});

				} catch (IllegalStateException e) {
					Log.d("TAG", e.getMessage());
				}
			}

		});

		// The banner gets its size and unit id before it is placed in adLayout and asked to load.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adLayout.addView(adView);
		// Requests made on the emulator are marked as test requests; real devices are not affected
		// by this call.
		AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		adView.loadAd(adRequest1);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				Log.d("LOG_TAG", "onAdLoaded");

				// The interstitial is shown the moment it loads, over whatever screen is visible.
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				String error = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));

				Log.d("LOG_TAG", "onAdFailed");
			}

		});
	}

	/**
	 * Called from doInBackground, so the request runs off the UI thread, and toasts and the adapter
	 * are handed to it. It posts to the server, reads the body and keeps only entries whose remark
	 * is "dangdut". linkTv is never cleared here, so each call appends rows.
	 */
	@SuppressLint("NewApi")
	private void fillData() {
		// Stays empty unless the body is read, so a failed request leads to a JSONException in the
		// parse step below.
		String result = "";

		// Permit-all lifts the thread policy's ban on network calls, which binds only the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The form body is the single pair dangdut=dangdut.
		nameValuePairs.add(new BasicNameValuePair("dangdut", "dangdut"));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			dnsOkay = false;
			HttpPost httppost = new HttpPost("http://api.example/tv/new/dangdut.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			long requestStartTime = new Date().getTime();
			HttpResponse response = httpClient.execute(httppost);
			long requestEndTime = new Date().getTime();
			// Integer division truncates the milliseconds, so a request that takes 2,500 ms counts
			// as 2 seconds.
			long timeOfRequest = (requestEndTime - requestStartTime) / 1000;
			HttpEntity entity = response.getEntity();
			// A response without a body is raised as TimeoutException, which triggers the
			// slow-network toast below.
			if (entity == null) {
				dnsOkay = false;
				throw new TimeoutException();
			} else {
				dnsOkay = true;
			}
			if (response == null && timeOfRequest > TIME_OUT_IN_SECOND) {

				throw new TimeoutException();
			} else {

				int statusCode = response.getStatusLine().getStatusCode();

				// is valid or not
				if (statusCode != HttpStatus.SC_OK) {

					// Any status other than 200 is raised as a ParseException. The status code
					// travels in its errorOffset field and the still-empty result is its message,
					// so it ends in the server-not-responding toast.
					throw new ParseException(result, statusCode);
				}

				is = response.getEntity().getContent();
			}

		} catch (SocketTimeoutException e) {
			// This runs on a worker thread, so each catch logs the error and toasts through
			// toastOnUiThread. None of them rethrows, so the read and parse steps still run
			// afterwards.
			e.printStackTrace();
			toastOnUiThread("Server Not Responding " + e.toString());
		} catch (TimeoutException e) {
			e.printStackTrace();
			toastOnUiThread("Jaringan anda lambat ");
		} catch (ParseException e) {
			e.printStackTrace();
			toastOnUiThread("Server Not Responding " + e.toString());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			toastOnUiThread("Server Not Responding " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			toastOnUiThread("Server Not Responding " + e.toString());
		}
		// Read response to string
		try {
			// ISO-8859-1 turns each byte into exactly one char. The reader's buffer is 8 chars.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, and "\n" puts one back after every line, which
				// JSON parsing ignores.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the connection, whether or not the body was read.
		httpClient.getConnectionManager().shutdown();

		// Parse String to JSON object
		try {
			// The body must be a top-level JSON array; anything else throws straight to the
			// JSONException catch.
			JSONArray jArray = new JSONArray(result);

			// Retrieve JSON Objects
			for (int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				// A missing nama_tv, link_tv or remark key throws JSONException. That ends the
				// loop and skips the adapter hand-off, although rows added earlier stay in linkTv.
				String namatv = json_data.getString("nama_tv");
				String link = json_data.getString("link_tv");
				String remark = json_data.getString("remark");

				Log.d("TAG", link);

				TblSetListTv tblSetListTv = new TblSetListTv();

				tblSetListTv.setnamaTv(namatv);
				tblSetListTv.setlinkTv(link);
				tblSetListTv.setremark(remark);

				if (json_data.getString("remark").equals("dangdut")) {
					linkTv.add(tblSetListTv);
				}

			}

			// ListView may only be changed on the UI thread, so the adapter is built and set
			// there, wrapping the whole linkTv list.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter = new TVLoadAdapter(MainActivity.this, linkTv);
					lv.setAdapter(adapter);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Shows a short toast on the UI thread, from any thread. */
	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Logs the row through TblSetListTv.toString.
		Log.d("Tag", "" + lv.getAdapter().getItem(position));

		// The cast relies on the adapter holding only TblSetListTv rows, which
		// TVLoadAdapter.getItem returns by position.
		final TblSetListTv channel = (TblSetListTv) lv.getAdapter().getItem(position);

		channels_preloader.setVisibility(View.VISIBLE);
		player_play_logo.setVisibility(View.GONE);

		// Choosing a channel replaces the URI and every listener, with the same setup as the
		// play-logo handler.
		videoView.setVideoURI(Uri.parse(channel.getlinkTv()));
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				channels_preloader.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "Your connection is unstable", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		/** Percent Data **/

		videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				// The same 98 percent threshold as the play-logo path hides or updates the
				// buffering label.
				if (percent >= 98) {
					buffering_percent.setVisibility(View.GONE);

				} else {
					buffering_percent.setVisibility(View.VISIBLE);
					buffering_percent.setText("Loading " + percent + "%");
				}

			}

		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {

				channels_preloader.setVisibility(View.GONE);

				mediaPlayer.setPlaybackSpeed(1.0f);

				mediaPlayer.start();

				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

						Log.e("TAG", "Changed");

						channels_preloader.setVisibility(View.GONE);
					}
				});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						channels_preloader.setVisibility(View.GONE);
						Toast.makeText(MainActivity.this, "Your connection is unstable", 500).show();
						return true;
					}
				});

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action; any other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void displayInterstitial() {
		// When the ad has not loaded yet, nothing is shown.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Maps the four known AdRequest error codes to short text. Any other code returns an empty
	 * string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	/**
	 * Shows a non-cancelable dialog, then waits one second and loads the list off the UI thread.
	 * onPostExecute then dismisses the dialog.
	 */
	class LoadAllListTV extends AsyncTask<String, Void, Integer> {
		/**
		 * Holds the text of the exception caught in doInBackground, which the error dialog shows
		 * as its message.
		 */
		String error_info = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field pDialog so that onPostExecute can dismiss it.
			pDialog = new ProgressDialog(MainActivity.this, R.style.StyledDialog);
			pDialog.setMessage("loading data...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(String... args) {
			try {

				// wait needs the task's own monitor, which is why it is synchronized. Without the
				// monitor it would throw IllegalMonitorStateException into the catch below.
				synchronized (this) {
					/* Wait given period of time */
					wait(1000);
				}
				// fillData catches its own network and parse failures, so only the wait or an
				// unchecked exception reaches this catch.
				fillData();

			} catch (Exception e) {
				e.printStackTrace();
				checkError = false;
				error_info = e.toString();
			}
			checkError = true;
			responseCode = 1;
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {

			// Runs on the UI thread after doInBackground returns, closing the loading dialog and
			// showing the play logo.
			pDialog.dismiss();

			if (checkError) {

				pDialog.dismiss();

				player_play_logo.setVisibility(View.VISIBLE);

			} else {

				pDialog.dismiss();

				player_play_logo.setVisibility(View.VISIBLE);

				AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
				builder1.setTitle("Error Info");
				builder1.setMessage(error_info);
				builder1.setPositiveButton("OK", null);
				builder1.setCancelable(true);
				builder1.create().show();

			}
		}
	}
}
