/*
 * Shows remote images in ImageViews: CallBack checks a caller-owned cache, otherwise draws a text
 * placeholder, downloads on its own thread and posts the result back to the main thread, where it
 * is cached and shown.
 */
package com.zentalix.zb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ImageUtil {

	/**
	 * Loads the image at a URL into an ImageView, through a shared URL-to-Bitmap cache. While the
	 * image loads the view shows the first text, and the second one when none can be had.
	 */
	public static class CallBack {
		private final ImageView imageView;
		private final String imageUrl;
		/**
		 * Raw map from URL to Bitmap, owned by the caller and shared between loads; it is read on
		 * the calling thread and written only on the main thread.
		 */
		private final Map cache;
		/**
		 * Needs at least two entries: [0] is shown while loading and [1] on failure.
		 */
		private final String[] msgs;
		private final Handler handler = new Handler(Looper.getMainLooper());

		public CallBack(ImageView imageView, String imageUrl, Map cache, String[] msgs) {
			this.imageView = imageView;
			this.imageUrl = imageUrl;
			this.cache = cache;
			this.msgs = msgs;
		}

		public void setImage() {
			// Call this from the main thread, since the view is touched directly here.
			Bitmap cached = (Bitmap) cache.get(imageUrl);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
			showText(msgs[0]);
			// Each uncached call starts its own thread, so two calls for one URL both download.
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = load(imageUrl);
					handler.post(new Runnable() {
						@Override
						@SuppressWarnings("unchecked")
						public void run() {
							if (bitmap == null) {
								showText(msgs[1]);
							} else {
								cache.put(imageUrl, bitmap);
								imageView.setImageBitmap(bitmap);
								imageView.setContentDescription(null);
							}
						}
					});
				}
			}.start();
		}

		private static Bitmap load(String url) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try {
					// Any status other than 200 counts as no image; decodeStream also gives null
					// for data it cannot decode.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = connection.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				LogUtil.info(ImageUtil.class, "image " + url + ": " + e);
				return null;
			}
		}

		/** Draws the text in place of the image. */
		private void showText(String text) {
			float density = imageView.getResources().getDisplayMetrics().density;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(16 * density);
			int padding = (int) (8 * density);
			int width = (int) paint.measureText(text) + 2 * padding;
			// The height is 1.5 line heights plus padding: at density 2 the text is 32 px and the
			// padding 16 px, so the bitmap is 48 + 32 = 80 px high.
			int height = (int) (paint.getTextSize() * 1.5f) + 2 * padding;
			// The width is at least 1, because createBitmap rejects a zero width.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.LTGRAY);
			canvas.drawText(text, padding, padding + paint.getTextSize(), paint);
			imageView.setImageBitmap(bitmap);
			imageView.setContentDescription(text);
		}
	}
}
