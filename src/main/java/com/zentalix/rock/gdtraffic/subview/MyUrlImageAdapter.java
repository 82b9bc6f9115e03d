package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.util.AdImageUtil;
import com.zentalix.rock.gdtraffic.vo.ImageCache;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter that also shows the image at the row's "image_url" in the row's childImageView,
 * when the row layout has one. Images are fetched off the UI thread and kept in ImageCache.
 */
public class MyUrlImageAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> data;
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyUrlImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imageView = (ImageView) view.findViewById(R.id.childImageView);
		Object url = data.get(position).get("image_url");
		if (imageView != null) {
			imageView.setTag(url);
			imageView.setImageBitmap(null);
			if (url != null && !"".equals(url.toString())) {
				showImage(imageView, url.toString());
			}
		}
		return view;
	}

	private void showImage(final ImageView imageView, final String url) {
		final Map<String, Bitmap> cache = ImageCache.getInstance().getCacheBitmaps();
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread() {
			public void run() {
				try {
					byte[] bytes = AdImageUtil.getImage(url);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							// The row may have been reused for another url meanwhile.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
