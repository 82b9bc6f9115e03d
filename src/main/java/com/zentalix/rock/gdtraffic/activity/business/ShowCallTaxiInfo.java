/*
 * Shows the details of one taxi-call company, read from DataCache under the "obj" entry of the
 * current call-taxi info: its name, update time, count, call and complaint numbers, and its note
 * with markup tags removed. Each number has a button that asks for confirmation and then dials it
 * with ACTION_CALL. A button whose number is null or empty is made invisible.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.CalltaxiinfoResp;

import java.text.SimpleDateFormat;

public class ShowCallTaxiInfo extends SuperTopTitleActivity {
	public Context mContex;
	private String tousu_phone, dianzhao_phone;
	private Button btn_tousu_phone, btn_dianzhao_phone;
	String note[];
	String content[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_activity_show_calltaxiinfo_r);
		super.initConfig("详情", true, "", false, "");
		mContex = this;
		// The cached entry must be present and be a CalltaxiinfoResp, or the cast or the calls
		// below fail.
		CalltaxiinfoResp vo = (CalltaxiinfoResp) DataCache.getInstance().getCurrentCallTaxiInfo().get("obj");
		dianzhao_phone = vo.getPhone();
		tousu_phone = vo.getBringcomplaintstel();
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(vo.getCompanyname());

		// Update time shown as year-month-day hours:minutes:seconds, 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tempTime = formatter.format(vo.getUpdatetime());

		TextView text_time = (TextView) findViewById(R.id.text_time);
		text_time.setText(tempTime);

		TextView text_count = (TextView) findViewById(R.id.text_count);
		text_count.setText(vo.getHotcount());

		TextView text_dianzhao_phone = (TextView) findViewById(R.id.dianzhao_phone);
		text_dianzhao_phone.setText(vo.getPhone());

		TextView text_tousu_phone = (TextView) findViewById(R.id.tousu_phone);
		text_tousu_phone.setText(vo.getBringcomplaintstel());

		// 取出备注中标签之外的正文
		// Every text run between tags is kept, in order. A note of tags alone leaves content null,
		// and the text view keeps what the layout gives it.
		note = vo.getNote().split(">");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < note.length; i++) {
			// For example, "<p>Hi</p>" splits on ">" into "<p" and "Hi</p". The first starts with
			// "<" and is skipped; the second splits on "<" into "Hi" and "/p", so "Hi" is kept.
			if (!note[i].startsWith("<")) {
				content = note[i].split("<");
				text.append(content[0]);
			}
		}
		Log.i("data", "的士店招详情：" + text);
		if (content != null) {
			TextView text_content = (TextView) findViewById(R.id.text_content);
			text_content.setText(text);
		}
		btn_dianzhao_phone = (Button) findViewById(R.id.btn_dianzhao_phone);
		if (dianzhao_phone == null || "".equals(dianzhao_phone)) {
			// INVISIBLE hides the button but keeps its space in the layout.
			btn_dianzhao_phone.setVisibility(View.INVISIBLE);
		}
		btn_dianzhao_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listenerCall = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 电招
						Uri uri = Uri.parse("tel:" + dianzhao_phone);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						ShowCallTaxiInfo.this.startActivity(it);
					}
				};
				ShowCallTaxiInfo.this.showConfirmDialog("温馨提示", "是否呼叫电招(" + dianzhao_phone + ")?", listenerCall);

			}
		});

		btn_tousu_phone = (Button) findViewById(R.id.btn_tousu_phone);
		if (tousu_phone == null || "".equals(tousu_phone)) {
			btn_tousu_phone.setVisibility(View.INVISIBLE);
		}
		btn_tousu_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listenerCall = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same confirmation-then-dial flow as the call button, using the complaint
						// number.
						Uri uri = Uri.parse("tel:" + tousu_phone);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
					}
				};
				ShowCallTaxiInfo.this.showConfirmDialog("温馨提示", "是否呼叫投诉电话(" + tousu_phone + ")?",
						listenerCall);
			}
		});
	}

	@Override
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topLeftClickHandler() {
		// The top-left button closes the page; the other two handlers do nothing.
		finish();
	}
}
