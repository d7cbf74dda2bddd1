// Stand-in for Vitamio's VideoView: Vitamio is a native player that no registry serves. It decodes
// nothing: it reads the stream off the main thread and reports on the main thread, through the
// listeners set when each report is delivered, the percent read so far, then prepared, or an error
// when the stream can't be opened.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(final Uri uri) {
		final MediaPlayer player = new MediaPlayer(uri);
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				long length = connection.getContentLengthLong();
				long read = 0;
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						read += n;
						// Bytes read over Content-Length: 100 of 200 gives 50.
						final int percent = (int) (100 * read / length);
						mainHandler.post(() -> {
							if (onBufferingUpdateListener != null) {
								onBufferingUpdateListener.onBufferingUpdate(player, percent);
							}
						});
					}
				}
				mainHandler.post(() -> {
					if (onPreparedListener != null) {
						onPreparedListener.onPrepared(player);
					}
				});
			} catch (IOException e) {
				mainHandler.post(() -> {
					if (onErrorListener != null) {
						onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				});
			}
		}).start();
	}

	/**
	 * The controller is ignored here, unlike Vitamio, which attaches it.
	 */
	public void setMediaController(MediaController controller) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}
}
