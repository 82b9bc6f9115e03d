/*
 * Composes a text message and sends it to contacts chosen on SelectContactsListPage. The chosen
 * contacts live in the static linkMans list, next to the static itemSelected map. Public static
 * getters expose both, so their contents outlive any one instance of this page. onCreate and
 * onResume both show the first contact's name and the count. The send button checks that contacts
 * and content are present. Then, depending on whether the TAG extra is LOCAL, it queues a
 * sendsms_ab task through sendSmsByBop or sendSmsByClound. Each task's MessageHandler dismisses
 * the progress dialog and reports the counts from the first response object, or passes a non-200
 * HTTP or XML status to the base class handlers.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.Sendsms_abReq;
import com.zentalix.zb.http.vo.Sendsms_abResp;
import com.zentalix.zb.http.vo.UserlinkInfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：发送信息
 * 
 */
public class SendSms extends SuperTopTitleActivity {
	Button Button_sendsms;
	/** 发送内容清空 */
	Button btn_content_clear;
	/** 联系人 清空 */
	Button btn_people_clear;
	EditText EditText_smsinfo;// 发送短信的内容
	ImageButton ImageButton_selectUserlink;
	EditText EditText_userlinkinfo;// 接收短信的联系人
	/** 用户 请求短信从哪里来 */
	private String from = "";
	/** 用户选择要发送短信的联系人 */
	private static List<UserlinkInfoResp> linkMans = new ArrayList<UserlinkInfoResp>();

	/**
	 * Returns the static list itself, so clearing or filling it affects every user of this getter.
	 */
	public static List<UserlinkInfoResp> getLinkMans() {
		return linkMans;
	}

	public static HashMap<Integer, Boolean> getItemSelected() {
		return itemSelected;
	}

	/**
	 * Keyed by Integer; the people-clear button empties it together with linkMans.
	 */
	private static HashMap<Integer, Boolean> itemSelected = new HashMap<Integer, Boolean>();

	/**
	 * 类描述：来源
	 * 
	 */
	public interface COME {
		String CLOUD = "CLOUD";
		String LOCAL = "LOCAL";
		String SCHOOL = "SCHOOL";
		String SELECTED = "SELECTED";
		String TAG = "TAG";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_activity_sendsms_r);
		super.initConfig("云端消息", true, "", false, "");
		// The launching intent must carry extras; if getExtras() returned null, this line would
		// throw.
		from = this.getIntent().getExtras().getString("from");
		initViews();
		initEvent();
	}

	@Override
	protected void onResume() {
		// Refreshes the contact summary when returning from the selection page. For example, three
		// contacts whose first is named A show "A等3位用户".
		if (this.getLinkMans() != null && !this.getLinkMans().isEmpty()) {
			UserlinkInfoResp one = this.getLinkMans().iterator().next();
			EditText_userlinkinfo.setText(one.getUsername() + "等" + this.getLinkMans().size() + "位用户");
		} else {
			EditText_userlinkinfo.setText("");
		}
		super.onResume();
	}

	public void initViews() {
		Button_sendsms = (Button) findViewById(R.id.Button_sendsms);
		btn_people_clear = (Button) findViewById(R.id.btn_people_clear);
		btn_content_clear = (Button) findViewById(R.id.btn_content_clear);
		EditText_smsinfo = (EditText) findViewById(R.id.EditText_smsinfo);
		ImageButton_selectUserlink = (ImageButton) findViewById(R.id.ImageButton_selectUserlink);
		EditText_userlinkinfo = (EditText) findViewById(R.id.EditText_userlinkinfo);
		// Display only: contacts change only through the selection page or the clear button.
		EditText_userlinkinfo.setEnabled(false);
		if (this.getLinkMans() != null && !this.getLinkMans().isEmpty()) {
			UserlinkInfoResp one = this.getLinkMans().iterator().next();
			EditText_userlinkinfo.setText(one.getUsername() + "等" + this.getLinkMans().size() + "位用户");
		} else {
			EditText_userlinkinfo.setText("");
		}
	}

	public void initEvent() {
		Button_sendsms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Contacts are checked before content. Each failed check shows a notice, vibrates,
				// marks the offending field and plays the error sound, and nothing is sent.
				if (SendSms.this.getLinkMans().isEmpty()) {
					SendSms.this.showToolTipText("发送信息用户不能为空!");
					VibratorManeger.getInstance().vibratorExecute(SendSms.this);
					ShowErrorViewManager.getInstance().showErrorView(SendSms.this.EditText_userlinkinfo);
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else if (SendSms.this.EditText_smsinfo.getText().toString() == null
						|| SendSms.this.EditText_smsinfo.getText().toString().equals("")) {
					SendSms.this.showToolTipText("发送信息内容不能为空!");
					VibratorManeger.getInstance().vibratorExecute(SendSms.this);
					ShowErrorViewManager.getInstance().showErrorView(SendSms.this.EditText_smsinfo);
					MusicManeger.getInstance().play(R.raw.error, 0);
				} else {
					// The source is read at click time from the TAG extra the page was opened
					// with.
					String source = SendSms.this.getIntent().getExtras().getString(COME.TAG);
					if (COME.LOCAL.equals(source))
						SendSms.this.sendSmsByBop();
					else
						sendSmsByClound();
				}

			}
		});

		btn_people_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empties the field and both static collections, so the selection state also
				// starts over.
				EditText_userlinkinfo.setText("");
				SendSms.this.getLinkMans().clear();
				SendSms.this.getItemSelected().clear();

			}
		});
		btn_content_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText_smsinfo.setText("");
			}
		});

		ImageButton_selectUserlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Passes LOCAL on unchanged; any other source becomes CLOUD for the selection
				// page.
				String source = SendSms.this.getIntent().getExtras().getString(COME.TAG);
				if (COME.LOCAL.equals(source)) {
					Bundle b = new Bundle();
					b.putString(COME.TAG, COME.LOCAL);
					IntentUtil.switchIntent(SendSms.this, SelectContactsListPage.class, b);
				} else {
					getIntent().getExtras().getString("from");
					Bundle b = new Bundle();
					b.putString(COME.TAG, COME.CLOUD);
					IntentUtil.switchIntent(SendSms.this, SelectContactsListPage.class, b);
				}
			}
		});
	}

	/**
	 * Sends through the cloud path with source type TRAFFIC, using the logged-in user's
	 * credentials and the BOP address from the base info. It returns once the task is queued; the
	 * result arrives in messageHandler.
	 */
	public void sendSmsByClound() {
		final User user = getApp().getLoginUser();
		final GetbaseinfoResp baseinfo = this.getApp().getBaseinfo();

		MessageHandler messageHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					SendSms.this.progressDialog.dismiss();
				} catch (Exception e1) {
				}
				// The XML status is checked only when the HTTP status is 200; each non-200 status
				// goes to its own base-class handler.
				switch (getHttpRespStatus()) {
				case 200: {
					switch (getXmlRespStatus()) {
					case 200: {
						// The first data item is taken as the send result, so a 200/200 reply is
						// expected to carry one.
						Sendsms_abResp abResp = (Sendsms_abResp) this.getDatas().get(0);
						// One success and no failure gets a plain success message. Otherwise the
						// success and failure counts are listed, so a send that reached no one says so.
						if (abResp.getSuccess_count() == 1 && abResp.getFail_count() == 0) {
							showAlertDialog("发送消息成功!");
						} else {
							showAlertDialog("发送消息成功:" + abResp.getSuccess_count() + ";失败:" + abResp.getFail_count());
						}
						Log.d(TAG, "---SelectCloundContactList---OK");
						break;
					}
					default: {
						SendSms.this.handleXmlNot200(getXmlRespStatus());
						Log.d(TAG, "---SelectCloundContactList---http200---!xml200");
						break;
					}
					}
					break;
				}
				default: {
					SendSms.this.handleHttpNot200(getHttpRespStatus());
					Log.d(TAG, "---SelectCloundContactList---!http200---!xml200");
					break;
				}
				}
			}
		};
		// The task carries the command, request, client and handler, and is put on the shared
		// HttpServices queue.
		Task task = new Task();
		task.setCmd(HttpCmd.sendsms_ab.getValue());
		Sendsms_abReq vo = new Sendsms_abReq();
		vo.setUsername(user.getUsername());
		vo.setPassword(user.getPassword());
		vo.setAccessUrl(baseinfo.getBopIp());
		vo.setContent(EditText_smsinfo.getText().toString());
		vo.setMobiles(getLinkMans());
		vo.setSource_type("TRAFFIC");
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		try {
			// The dialog is shown after queuing, and any exception from showing it is ignored.
			progressDialog.setMessage("正在提交信息,请稍候.");
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same request as sendSmsByClound but with source type SAFEPLUS. On success it always shows
	 * both counts as a tooltip and then empties linkMans.
	 */
	public void sendSmsByBop() {
		MessageHandler messageHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					SendSms.this.progressDialog.dismiss();
				} catch (Exception e1) {
				}
				switch (getHttpRespStatus()) {
				case 200: {
					switch (getXmlRespStatus()) {
					case 200: {
						Sendsms_abResp abResp = (Sendsms_abResp) this.getDatas().get(0);
						showToolTipText("发送消息成功:" + abResp.getSuccess_count() + ";失败:" + abResp.getFail_count());
						// Only linkMans is cleared here; the contact field keeps its text until
						// onResume runs again.
						SendSms.this.getLinkMans().clear();
						break;
					}
					default:
						SendSms.this.handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				}
				default:
					SendSms.this.handleHttpNot200(getHttpRespStatus());
					break;
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.sendsms_ab.getValue());
		Sendsms_abReq vo = new Sendsms_abReq();
		vo.setUsername(this.getApp().getLoginUser().getUsername());
		vo.setPassword(this.getApp().getLoginUser().getPassword());
		vo.setAccessUrl(this.getApp().getBaseinfo().getBopIp());
		vo.setContent(EditText_smsinfo.getText().toString());
		vo.setSource_type("SAFEPLUS");
		vo.setMobiles(getLinkMans());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		try {
			progressDialog.setMessage("正在提交信息,请稍候.");
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void topLeftClickHandler() {
		// The top-left button closes the page; the other two handlers do nothing.
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}
}
