// Stand-in for Vitamio's MediaPlayer: Vitamio is a native player that no registry serves. It decodes
// nothing and reports no size change or late error; start only logs which URI it plays.
package io.vov.vitamio;

import android.net.Uri;
import android.util.Log;

public class MediaPlayer {
	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public static final int MEDIA_ERROR_UNKNOWN = 1;

	private final Uri uri;

	public MediaPlayer(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Ignored here, unlike Vitamio, which changes the playback speed.
	 */
	public void setPlaybackSpeed(float speed) {
	}

	public void start() {
		Log.i("Vitamio", "playing " + uri);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
	}
}
