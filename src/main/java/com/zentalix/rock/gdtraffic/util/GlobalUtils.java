package com.zentalix.rock.gdtraffic.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 全局屏幕信息。构造时登记为唯一实例，getInstance() 在第一次构造前返回 null。
 */
public class GlobalUtils {
	private static GlobalUtils instance;

	private int screenWidth;

	public GlobalUtils(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		instance = this;
	}

	public static GlobalUtils getInstance() {
		return instance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
}
