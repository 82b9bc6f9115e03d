package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.LimitroadinfoResp;

import java.util.Map;

/**
 * Shows the odd/even plate restriction rule that LimitRoadInfoList put in DataCache as current.
 */
public class ShowLimitroadinfo extends SuperTopTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_show_limitroadinfo_r);
		super.initConfig("单双号限行", true, "", false, "");

		Map<String, Object> item = DataCache.getInstance().getCurrentLimitRoadInfo();
		LimitroadinfoResp vo = (LimitroadinfoResp) item.get("obj");
		((TextView) findViewById(R.id.text_title)).setText(text(vo.getTitle()));
		((TextView) findViewById(R.id.limit_area)).setText("限行区域：" + text(vo.getArea()));
		((TextView) findViewById(R.id.limit_card)).setText("限行车辆：" + text(vo.getCartype()));
		((TextView) findViewById(R.id.limit_timearea)).setText("限行时间：" + text(vo.getTimearea()));
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
	}

	@Override
	public void topTitleClickHandler() {
	}
}
