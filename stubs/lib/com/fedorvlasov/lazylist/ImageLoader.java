/*
 * Stand-in for the lazy image loading library the app was written against, which no registry
 * serves: only the members the app calls. DisplayImage fetches the image's bytes on a worker
 * thread, keeps them by URL, and shows the decoded bitmap on the view unless the view has been
 * handed another URL meanwhile.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private final Map<String, byte[]> cache = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is ignored here. The library's loader uses it to keep a file cache on disk,
	 * whereas this stub keeps fetched bytes in memory only.
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		byte[] bytes = cache.get(url);
		if (bytes != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final byte[] fetched = fetch(url);
				if (fetched == null)
					return;
				cache.put(url, fetched);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(fetched, 0, fetched.length);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static byte[] fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
