/*
 * Groups the two icon views and the text view of one weather display with its description text, so
 * a caller can fill them together.
 */
package com.zentalix.rock.gdtraffic.vo;

import android.widget.ImageView;
import android.widget.TextView;

public class WeatherItem {
	private ImageView weatherIcon1;
	private ImageView weatherIcon2;
	private TextView weatherDescribeTv;

	/**
	 * The description string is stored apart from the TextView; nothing here writes it into the
	 * view, so the caller must do that.
	 */
	private String weatherDescribeStr;

	public ImageView getWeatherIcon1() {
		return weatherIcon1;
	}

	public void setWeatherIcon1(ImageView weatherIcon1) {
		this.weatherIcon1 = weatherIcon1;
	}

	public ImageView getWeatherIcon2() {
		return weatherIcon2;
	}

	public void setWeatherIcon2(ImageView weatherIcon2) {
		this.weatherIcon2 = weatherIcon2;
	}

	public TextView getWeatherDescribeTv() {
		return weatherDescribeTv;
	}

	public void setWeatherDescribeTv(TextView weatherDescribeTv) {
		this.weatherDescribeTv = weatherDescribeTv;
	}

	public String getWeatherDescribeStr() {
		return weatherDescribeStr;
	}

	public void setWeatherDescribeStr(String weatherDescribeStr) {
		this.weatherDescribeStr = weatherDescribeStr;
	}

}
