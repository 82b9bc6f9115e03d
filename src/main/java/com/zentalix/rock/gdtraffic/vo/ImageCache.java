package com.zentalix.rock.gdtraffic.vo;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的图片缓存：图片地址 → 图片。
 */
public class ImageCache {
	private static ImageCache instance;

	private final Map<String, Bitmap> cacheBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private ImageCache() {
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Map<String, Bitmap> getCacheBitmaps() {
		return cacheBitmaps;
	}
}
