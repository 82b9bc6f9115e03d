/*
 * Shows a three-day forecast and a block of daily indexes for a saved city. initDatas reads the
 * city name and id from settings, binds three WeatherItem slots to their image and text views,
 * shows a cancelable progress dialog and starts a background thread running showWeather.
 * showWeather uses the JSON object held by HomePage when its city matches, and otherwise fetches
 * one by city id. It then builds one text block and two icon ids per slot and posts them to the UI
 * thread. initDatas runs from onCreate, from every onResume, and when the city picker opened by
 * the top right button returns canceled.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.util.JSONUtil;
import com.zentalix.rock.gdtraffic.vo.WeatherItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherPage extends SuperTopTitleActivity {

	private static final String BASE_URL_HEAD = "http://m.weather.com.cn/data/";
	private static final String BASE_URL_TAIL = ".html";
	/**
	 * Three slots, one per day starting today; each pairs two icon views and a text view with the
	 * text built for it.
	 */
	private WeatherItem[] weatherItems;
	private String curCityName;
	private TextView currentCityNameTv;
	private TextView currentWeatherIdeaTv;
	private String curCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_weather_page_l);
		initDatas();
	}

	public void initDatas() {
		Bundle extras = getIntent().getExtras();
		// from is read only for the log line; the intent must carry extras, or getExtras returns
		// null and this line throws.
		String from = extras.getString("from");
		Log.d("my_tag", "---WeatherPage---from---"+from+"---");
		
		// Saved values are reread on every call, so a city stored in settings since the last call
		// takes effect; the defaults apply when nothing has been saved.
		curCityName = settings.getString("USER_CITY", "梅州");
		curCityId = settings.getString("USER_CITY_ID", "101280401");
		
        super.initConfig("天气详细", true, "", true, "");
        top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle);
		try {
			progressDialog.setCancelable(true);
			progressDialog.setMessage("正在获取天气数据.请稍等...");
			progressDialog.show();

			// Slot order is day order: index 0 is today, 1 is tomorrow and 2 is the day after,
			// matching the date offsets and JSON key numbers in showWeather.
			weatherItems = new WeatherItem[3];
			for (int i = 0; i < weatherItems.length; i++) {
				weatherItems[i] = new WeatherItem();
			}
			weatherItems[0].setWeatherIcon1((ImageView) findViewById(R.id.weather_icon_01));
			weatherItems[0].setWeatherIcon2((ImageView) findViewById(R.id.weather_icon_02));
			weatherItems[0].setWeatherDescribeTv((TextView) findViewById(R.id.weather_describe_0));
			weatherItems[1].setWeatherIcon1((ImageView) findViewById(R.id.weather_icon_11));
			weatherItems[1].setWeatherIcon2((ImageView) findViewById(R.id.weather_icon_12));
			weatherItems[1].setWeatherDescribeTv((TextView) findViewById(R.id.weather_describe_1));
			weatherItems[2].setWeatherIcon1((ImageView) findViewById(R.id.weather_icon_21));
			weatherItems[2].setWeatherIcon2((ImageView) findViewById(R.id.weather_icon_22));
			weatherItems[2].setWeatherDescribeTv((TextView) findViewById(R.id.weather_describe_2));
			currentCityNameTv = (TextView) findViewById(R.id.cur_city_name);
			currentWeatherIdeaTv = (TextView) findViewById(R.id.weather_today_idea);
		} catch (Exception e) {

		}
		// The forecast may be fetched over the network, which is not allowed on the UI thread.
		new Thread() {
			public void run() {
				showWeather(curCityName);
			}
		}.start();
	}

	private void showWeather(String city) {
		try {
			JSONObject weatherInfoJSONO;
			// The home page's object is used when it holds this city's weather.
			if (HomePage.tempJsonObject != null && curCityName.equals(HomePage.tempJsonObject.optString("city"))) {
				weatherInfoJSONO = HomePage.tempJsonObject;
			} else {
				// The URL joins the base, the city id and ".html". The check above compares by
				// name while this fetch uses the id, so both settings keys must describe the same
				// city for the cached object to be reused.
				weatherInfoJSONO = JSONUtil.getJSON(BASE_URL_HEAD+ curCityId + BASE_URL_TAIL).getJSONObject("weatherinfo");
			}

			// Both arrays have room for six days, but only the first weatherItems.length entries,
			// three, are filled and read.
			String[] dateStrs = new String[6];

			int[][] weather_icons = new int[6][2];

			String curWeatherStr = "今天：";
			String curWeatherTemp = "气温：";
			String curWeatherWindir = "风力：";
			String nextWeather = "日期：";
			String nextTemp = "气温：";
			String nextWindir = "风力：";
			String curWeatherIdeaStr;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// 获取当前时间
			Date currentTime = new Date();

			dateStrs[0] = formatter.format(currentTime);
			

			int itemsLengh = weatherItems.length;
			for (int i = 1; i < itemsLengh; i++) {
				// Day i is the current time plus i times 86,400,000 ms, formatted as yyyy-MM-dd;
				// for i = 2 the offset is 172,800,000 ms. The product is int arithmetic and stays
				// below the int limit only while i is under 25.
				dateStrs[i] = formatter.format(new Date(currentTime.getTime() + (1000 * 60 * 60 * 24) * i));
			}

			// 01
			curWeatherTemp += weatherInfoJSONO.getString("temp1");
			// Slot k reads the keys tempk, weatherk, windk and flk, plus img_title(2k-1) and
			// img_title(2k) for its two icons; here k is 1, so img_title1 and img_title2 are used.
			curWeatherStr += dateStrs[0] + "\n天气：" + weatherInfoJSONO.getString("weather1");
			curWeatherWindir += weatherInfoJSONO.getString("wind1") + "-"
					+ weatherInfoJSONO.getString("fl1");
			weatherItems[0].setWeatherDescribeStr(curWeatherStr + "\n" + curWeatherTemp
					+ "\n" + curWeatherWindir);
			weather_icons[0][0] = parseIcon(weatherInfoJSONO.getString("img_title1"));
			weather_icons[0][1] = parseIcon(weatherInfoJSONO.getString("img_title2"));

			// 02
			nextTemp += weatherInfoJSONO.getString("temp2");
			nextWeather += dateStrs[1] + "\n天气：" + weatherInfoJSONO.getString("weather2");
			nextWindir += weatherInfoJSONO.getString("wind2") + "-"
					+ weatherInfoJSONO.getString("fl2");
			weatherItems[1].setWeatherDescribeStr(nextWeather + "\n" + nextTemp
					+ "\n" + nextWindir);
			weather_icons[1][0] = parseIcon(weatherInfoJSONO.getString("img_title3"));
			weather_icons[1][1] = parseIcon(weatherInfoJSONO.getString("img_title4"));

			// 03
			nextTemp = "气温：";
			// The three prefixes are reset, nextTemp on the line above, because they still hold
			// day two's text, which would otherwise be repeated in day three's block.
			nextWeather = "日期：";
			nextWindir = "风力：";
			nextTemp += weatherInfoJSONO.getString("temp3");
			nextWeather += dateStrs[2] + "\n天气：" + weatherInfoJSONO.getString("weather3");
			nextWindir += weatherInfoJSONO.getString("wind3") + "-"
					+ weatherInfoJSONO.getString("fl3");
			weatherItems[2].setWeatherDescribeStr(nextWeather + "\n" + nextTemp
					+ "\n" + nextWindir);
			weather_icons[2][0] = parseIcon(weatherInfoJSONO.getString("img_title5"));
			weather_icons[2][1] = parseIcon(weatherInfoJSONO.getString("img_title6"));

			// index_d is appended on its own line, with no label, after the six labelled indexes.
			curWeatherIdeaStr = "舒适指数  :  " + weatherInfoJSONO.getString("index_co")
					+ "\n旅        游  :  " + weatherInfoJSONO.getString("index_tr")
					+ "\n洗        车  :  " + weatherInfoJSONO.getString("index_xc")
					+ "\n晨        练  :  " + weatherInfoJSONO.getString("index_cl")
					+ "\n晾        晒  :  " + weatherInfoJSONO.getString("index_ls")
					+ "\n过敏指数  :  " + weatherInfoJSONO.getString("index_ag") + "\n"
					+ weatherInfoJSONO.getString("index_d");

			// Reached only if every key was present. Otherwise the catch runs and the dialog stays
			// up; it was made cancelable in initDatas. The views are set on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.dismiss();
					currentCityNameTv.setText(curCityName);
					// The runnable only reads strings and icon ids already built on the worker
					// thread; no JSON is parsed on the UI thread.
					for (int i = 0; i < itemsLengh; i++) {
						weatherItems[i].getWeatherDescribeTv().setText(weatherItems[i].getWeatherDescribeStr());
						weatherItems[i].getWeatherIcon1().setImageResource(weather_icons[i][0]);
						weatherItems[i].getWeatherIcon2().setImageResource(weather_icons[i][1]);
					}

					currentWeatherIdeaTv.setText(curWeatherIdeaStr);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a condition name to a drawable id by exact match. Null gives -1, and any text not
	 * listed keeps the starting value, the same icon as "晴". The "到" forms share icons with the
	 * dash forms; for example, "小到中雨" and "小雨-中雨" both give h_21.
	 */
	private int parseIcon(String strIcon) {
		int result = R.drawable.h_00;
		if (strIcon == null) {
			result = -1;
		} else if ("晴".equals(strIcon)) {
			result = R.drawable.h_00;
		} else if ("多云".equals(strIcon)) {
			result = R.drawable.h_01;
		} else if ("阴".equals(strIcon)) {
			result = R.drawable.h_02;
		} else if ("阵雨".equals(strIcon)) {
			result = R.drawable.h_03;
		} else if ("雷阵雨".equals(strIcon)) {
			result = R.drawable.h_04;
		} else if ("雷阵雨并伴有冰雹".equals(strIcon)) {
			result = R.drawable.h_05;
		} else if ("雨夹雪".equals(strIcon)) {
			result = R.drawable.h_06;
		} else if ("小雨".equals(strIcon)) {
			result = R.drawable.h_07;
		} else if ("中雨".equals(strIcon)) {
			result = R.drawable.h_08;
		} else if ("大雨".equals(strIcon)) {
			result = R.drawable.h_09;
		} else if ("暴雨".equals(strIcon)) {
			result = R.drawable.h_10;
		} else if ("大暴雨".equals(strIcon)) {
			result = R.drawable.h_11;
		} else if ("特大暴雨".equals(strIcon)) {
			result = R.drawable.h_12;
		} else if ("阵雪".equals(strIcon)) {
			result = R.drawable.h_13;
		} else if ("小雪".equals(strIcon)) {
			result = R.drawable.h_14;
		} else if ("中雪".equals(strIcon)) {
			result = R.drawable.h_15;
		} else if ("大雪".equals(strIcon)) {
			result = R.drawable.h_16;
		} else if ("暴雪".equals(strIcon)) {
			result = R.drawable.h_17;
		} else if ("雾".equals(strIcon)) {
			result = R.drawable.h_18;
		} else if ("冻雨".equals(strIcon)) {
			result = R.drawable.h_19;
		} else if ("沙尘暴".equals(strIcon)) {
			result = R.drawable.h_20;
		} else if ("小雨-中雨".equals(strIcon)) {
			result = R.drawable.h_21;
		} else if ("中雨-大雨".equals(strIcon)) {
			result = R.drawable.h_22;
		} else if ("大雨-暴雨".equals(strIcon)) {
			result = R.drawable.h_23;
		} else if ("暴雨-大暴雨".equals(strIcon)) {
			result = R.drawable.h_24;
		} else if ("大暴雨-特大暴雨".equals(strIcon)) {
			result = R.drawable.h_25;
		} else if ("小雪-中雪".equals(strIcon)) {
			result = R.drawable.h_26;
		} else if ("中雪-大雪".equals(strIcon)) {
			result = R.drawable.h_27;
		} else if ("大雪-暴雪".equals(strIcon)) {
			result = R.drawable.h_28;
		} else if ("浮尘".equals(strIcon)) {
			result = R.drawable.h_29;
		} else if ("扬沙".equals(strIcon)) {
			result = R.drawable.h_30;
		} else if ("强沙尘暴".equals(strIcon)) {
			result = R.drawable.h_31;
		} else if ("小到中雨".equals(strIcon)) {
			result = R.drawable.h_21;
		} else if ("中到大雨".equals(strIcon)) {
			result = R.drawable.h_22;
		} else if ("大到暴雨".equals(strIcon)) {
			result = R.drawable.h_23;
		} else if ("小到中雪".equals(strIcon)) {
			result = R.drawable.h_26;
		} else if ("中到大雪".equals(strIcon)) {
			result = R.drawable.h_27;
		} else if ("大到暴雪".equals(strIcon)) {
			result = R.drawable.h_28;
		}
		return result;
	}

	@Override
	protected void onResume() {
		// initDatas runs before super.onResume. Because Android calls onResume right after
		// onCreate, the first display runs initDatas twice and starts two fetch threads.
		initDatas();
		super.onResume();
	}

	@Override
	public void topLeftClickHandler() {
		this.finish();// 结束此Activity
	}

	@Override
	public void topRightClickHandler() {
		Bundle bundle = new Bundle();
		bundle.putString("from", WeatherPage.class.getName());
		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		// Request code 0 is the one onActivityResult checks.
		startActivityForResult(intent, 0);
	}

	@Override
	public void topTitleClickHandler() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a canceled result triggers a reload. Android delivers the result before onResume,
		// which calls initDatas as well.
		if(requestCode == 0 && resultCode == RESULT_CANCELED){
			initDatas();
		}
	}
}
