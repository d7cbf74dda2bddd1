/*
 * Drives MainActivity under Robolectric against a local HTTP server that records each request as
 * "METHOD host+path body" and answers through a handler each test may swap in. AsyncTasks go to a
 * paused executor, so the channel-list task runs only when a test calls runAll, directly or
 * through open(). Playback reads the stream on its own thread and posts back to the main looper,
 * so tests that tap a row or the play logo poll with waitFor until the view state they expect
 * appears.
 */
package com.norsavo.ddut.krennew;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs MainActivity against a server on port 80 that answers for api.example and media.example. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Three channels, two with remark "dangdut"; the listing test expects only those two, in this
	 * order, so "Indo News" is the row left out.
	 */
	private static final String CHANNELS = "[{\"nama_tv\":\"Dangdut One\",\"link_tv\":\"http://media.example/one\",\"remark\":\"dangdut\"},"
			+ "{\"nama_tv\":\"Indo News\",\"link_tv\":\"http://media.example/news\",\"remark\":\"indonesia\"},"
			+ "{\"nama_tv\":\"Dangdut Two\",\"link_tv\":\"http://media.example/two\",\"remark\":\"dangdut\"}]";

	/**
	 * Holds queued AsyncTask work until runAll, which lets a test inspect requests before any
	 * result reaches the main thread.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * The server thread appends while the test thread reads, hence a copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	/**
	 * Read on every request, so reassigning it mid-test takes effect on the next request; tests
	 * that set nothing get 404 "none".
	 */
	private HttpHandler handler = answer(404, "none");

	@Before
	public void startServer() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Port 80 lets plain http URLs with no port reach this server; backlog 0 asks for the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// The body is read before handling so a POST's form data lands in the log, e.g.
			// "dangdut=dangdut".
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
					+ exchange.getRequestURI() + " " + body);
			handler.handle(exchange);
		});
		server.start();
	}

	@After
	public void stopServer() {
		// stop(0) closes at once so the next test's @Before can bind port 80 again; shutdownNow
		// drops any task still queued.
		server.stop(0);
		executor.shutdownNow();
	}

	private static HttpHandler answer(int status, String body) {
		return exchange -> {
			byte[] bytes = body.getBytes(UTF_8);
			// The length is in bytes, so "none" is sent with a length of 4.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		};
	}

	/** Answers the channel list to the POST and the given handler to each media GET. */
	private static HttpHandler channelsAnd(HttpHandler media) {
		HttpHandler channels = answer(200, CHANNELS);
		// The channel list is the only POST, so every other method is treated as a media fetch.
		return exchange -> (exchange.getRequestMethod().equals("POST") ? channels : media).handle(exchange);
	}

	/** Opens MainActivity and runs its list task to the end. */
	private MainActivity open() {
		return finishLoading(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private MainActivity finishLoading(MainActivity activity) {
		// runAll runs the task's background work; idling then delivers what it posted to the main
		// thread.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 seconds; idling each round runs the posts from the
		// reader thread, and the final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void listsOnlyTheDangdutChannelsInOrder() {
		handler = answer(200, CHANNELS);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before the task runs, the action bar is hidden and a loading dialog is showing.
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		executor.runAll();
		// Exactly one request is expected, the form POST for the list.
		assertEquals(List.of("POST api.example/tv/new/dangdut.php dangdut=dangdut"), requests);
		finishLoading(activity);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_play_logo).getVisibility());
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dangdut One", ((TblSetListTv) list.getAdapter().getItem(0)).getnamaTv());
		assertEquals("Dangdut Two", ((TblSetListTv) list.getAdapter().getItem(1)).getnamaTv());

		open();
		// A second activity loads its own list, yet the first list's rows must still take the
		// first activity as their context.
		assertSame(activity, list.getAdapter().getView(0, null, list).getContext());
	}

	@Test
	public void badAnswersLeaveTheListWithoutRows() {
		handler = answer(500, "[]");
		MainActivity activity = open();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server Not Responding"));
		assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());

		// A 200 answer whose row has no link_tv also leaves the list without an adapter.
		handler = answer(200, "[{\"nama_tv\":\"Dangdut One\",\"remark\":\"dangdut\"}]");
		activity = open();
		assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void tappingARowPlaysItsLinkWhileShowingTheBufferedPercent() throws Exception {
		CountDownLatch rest = new CountDownLatch(1);
		// Declares 200 bytes but sends 100 and then blocks on the latch, so reading stops at 100 *
		// 100 / 200 = 50 percent until the latch opens.
		handler = channelsAnd(exchange -> {
			exchange.sendResponseHeaders(200, 200);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[100]);
			out.flush();
			try {
				rest.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.write(new byte[100]);
			exchange.close();
		});
		MainActivity activity = open();
		View spinner = activity.findViewById(R.id.channels_preloader);
		TextView label = activity.findViewById(R.id.textView1);

		ListView list = activity.findViewById(android.R.id.list);
		// Position 1 is "Dangdut Two", the second dangdut row, so the media GET goes to /two.
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.player_play_logo).getVisibility());
		waitFor(() -> label.getVisibility() == View.VISIBLE);
		assertEquals("Loading 50%", label.getText().toString());

		// Releasing the last 100 bytes lets reading end, so prepared is posted and the spinner
		// hides.
		rest.countDown();
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals(View.GONE, label.getVisibility());
		// Index 0 is the list POST, so index 1 is the first media request.
		assertTrue(requests.get(1).startsWith("GET media.example/two "));
		assertTrue(logged("Vitamio", "playing http://media.example/two"));
	}

	@Test
	public void playLogoPlaysTheFixedVideo() throws Exception {
		handler = channelsAnd(answer(200, "video"));
		MainActivity activity = open();
		View spinner = activity.findViewById(R.id.channels_preloader);

		activity.findViewById(R.id.player_play_logo).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.GONE);
		// The play logo fetches this fixed path whatever the list holds.
		String video = "media.example/video/koplo/CANDOLENG_DOLENG_HOT_PART.mp4";
		assertTrue(requests.get(1).startsWith("GET " + video + " "));
		assertTrue(logged("Vitamio", "playing http://" + video));
	}

	@Test
	public void deadLinkHidesTheSpinnerAndWarns() throws Exception {
		// A 404 makes the reader report an error instead of prepared, which should hide the
		// spinner and show the warning toast.
		handler = channelsAnd(answer(404, "none"));
		MainActivity activity = open();
		View spinner = activity.findViewById(R.id.channels_preloader);

		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals("Your connection is unstable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expandThenMinimize() {
		MainActivity activity = open();
		View expand = activity.findViewById(R.id.player_expand_collapse_btn);
		View minimize = activity.findViewById(R.id.player_expand_minimize_btn);
		int[] hidden = { R.id.listing_holder, R.id.adLayout, R.id.main_header };

		expand.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		for (int id : hidden) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, expand.getVisibility());
		assertEquals(View.VISIBLE, minimize.getVisibility());

		minimize.performClick();
		// Minimizing restores the three views expand hid plus bottom_write_bar, while the
		// requested orientation stays landscape.
		for (int id : new int[] { R.id.listing_holder, R.id.bottom_write_bar, R.id.adLayout, R.id.main_header }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, expand.getVisibility());
		assertEquals(View.GONE, minimize.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void bannerSitsInAdLayoutAndTheInterstitialFailsWithNoFill() {
		MainActivity activity = open();
		FrameLayout adLayout = activity.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// The interstitial's no-fill answer is posted to the main looper, so the idle in open()
		// delivers it before this check.
		assertTrue(logged("LOG_TAG", "onAdFailed"));
	}

	@Test
	public void settingsItemIsHandled() {
		MainActivity activity = open();
		// RoboMenu is Robolectric's fake menu, into which the activity inflates its items.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
