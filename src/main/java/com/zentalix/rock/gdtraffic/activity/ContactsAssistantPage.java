/*
 * Shows a four-tile contacts screen and runs each tile's action: back up the device's contacts to
 * a server, open the full contact list, open cloud messages, or create a contact in the system
 * editor. onCreate restores cached base info if the app has lost it, then myregListener builds one
 * HomePageModule per tile. It wires each tile's button and parent layout to a shared click and
 * long-click listener and a gesture detector. A backup is confirmed in a dialog, read on a worker
 * thread through getLocalLinkInfos, handed back to the UI thread through myHandler, and queued by
 * sycLinkmanByBop. A reply of 200 at both levels sets the HAS_BACK_UP flag that the cloud-message
 * tile checks.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.abs.HomePageModule;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.ContactsListPage;
import com.zentalix.rock.gdtraffic.activity.business.SendSms;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.Backup_abReq;
import com.zentalix.zb.http.vo.Backup_abResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhoneUtil;
import com.zentalix.zb.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles go into actionList in this order: backup, list, cloud messages, new contact. That order is
 * the index used both for contactsPageModuleImgIds and, through MyOnTouchListener, for detectors.
 */
public class ContactsAssistantPage extends SuperTopTitleActivity {

    /**
     * Capacity four matches the four tiles added in myregListener. Its indexes line up with
     * detectors because both are appended in the same loop.
     */
    List<HomePageModule> actionList = new ArrayList<HomePageModule>(4);
    /**
     * Filled in onCreate before myregListener runs, since the tile constructors read entries 0 to
     * 3 from it.
     */
    private Integer[] contactsPageModuleImgIds;

    /**
     * Class name of the calling activity, read from the launching intent. topLeftClickHandler
     * compares it with HomePage to decide whether to finish.
     */
    String from = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_activity_contacts_assistant_page_r);
        AppStaticData.curClassName = ContactsAssistantPage.class.getName();
        contactsPageModuleImgIds = new Integer[]{R.drawable.a_xml_contacts_backup, R.drawable.a_xml_contacts_list, R.drawable.a_xml_contacts_cloud, R.drawable.a_xml_contacts_new};

        super.initConfig(
                "通讯助手",
                true,
                "",
                false,
                "");
        // Runs before the listeners are wired, so base info is in place before a backup can reach
        // sycLinkmanByBop, which reads its BOP address.
        resetBaseinfo();
        this.myregListener();

        // The launching intent must carry extras, because getExtras() is dereferenced directly
        // here.
        from = this.getIntent().getExtras().getString("from");
    }


    /**
     * When the application holds no base info, reloads the cached data from file and restarts the
     * HTTP service. Any exception is printed and swallowed, so the page still opens with whatever
     * state remains.
     */
    private void resetBaseinfo() {
        //如果baseinfo为空，重新初始化一下baseinfo即可
        LogUtil.info(getClass(), DataCache.getInstance().print());
        if (this.getApp().getBaseinfo() == null) {
            LogUtil.info(getClass(), "s重新设置BESEINFO");
            try {
                DataCache.getInstance();
                DataCache.readFromFile();
                HttpServices.getInstance().startServices();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info(getClass(), "s2:" + DataCache.getInstance().print());
        } else {
            LogUtil.info(getClass(), "s未重新设置BESEINFO");

        }
    }

    /**
     * Builds the four tile modules with their actions. Every tile button then gets its background
     * image, a gesture detector fed through MyOnTouchListener, and one listener object that both
     * the button and its parent layout use for click and long click.
     */
    private void myregListener() {
        View contacts_btn1 = this.findViewById(R.id.contacts_btn1);
        View contacts_btn2 = this.findViewById(R.id.contacts_btn2);
        View contacts_btn3 = this.findViewById(R.id.contacts_btn3);
        View contacts_btn4 = this.findViewById(R.id.contacts_btn4);

        actionList.add(new HomePageModule(contacts_btn1, contactsPageModuleImgIds[0], "备份通讯录") {
            @Override
            public void doClickAction() {
                // Accounts with either of these two usernames only get a notice and cannot start a
                // backup.
                if (getApp().getLoginUser().getUsername().equals("TEST") || getApp().getLoginUser().getUsername().equals("10010")) {
                    showToolTipText("体验用户暂时没有开放此功能!");
                } else {
                    // Runs only after the user confirms the dialog shown below.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                progressDialog.setMessage("正在提交信息,请稍候……");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                // A fresh handler is made for each confirmed backup. It is created
                                // on the UI thread, so handleMessage, and therefore
                                // sycLinkmanByBop, runs there too.
                                myHandler = new Handler() {
                                    public void handleMessage(Message msg) {
                                        // Only this what code is acted on; any other message is
                                        // ignored.
                                        if (msg.what == GET_CONTACT_OK) {
                                            // Stores the finished read in the field that
                                            // sycLinkmanByBop sends.
                                            mobiles = (List<Backup_abReq.LocalLinkInfo>) msg.obj;
                                            sycLinkmanByBop();
                                        }
                                    }
                                };
                                // Contacts are read off the UI thread, into a list of this backup's
                                // own, so a backup started while it runs fills another. The message
                                // is sent only after getLocalLinkInfos returns, so the request sees
                                // the filled list.
                                final List<Backup_abReq.LocalLinkInfo> read = new ArrayList<Backup_abReq.LocalLinkInfo>();
                                new Thread(new Runnable() {
                                    public void run() {
                                        getLocalLinkInfos(read);
                                        Message msg = new Message();
                                        msg.what = GET_CONTACT_OK;
                                        msg.obj = read;
                                        myHandler.sendMessage(msg);
                                    }
                                }).start();
                            } catch (Exception e) {
                            }
                        }
                    };
                    ContactsAssistantPage.this.showConfirmDialog("备份通讯录", "你确定要备份通讯录程序吗?", listener);
                }
            }
        });
        // Opens ContactsListPage, passing this page's class name under from, the same key this
        // page reads in onCreate.
        actionList.add(new HomePageModule(contacts_btn2, contactsPageModuleImgIds[1], "全部联系人") {
            @Override
            public void doClickAction() {
                Bundle bundle = new Bundle();
                bundle.putString("from", ContactsAssistantPage.class.getName());
                IntentUtil.switchIntent(ContactsAssistantPage.this, ContactsListPage.class, bundle);
            }
        });
        actionList.add(new HomePageModule(contacts_btn3, contactsPageModuleImgIds[2], "云端消息") {
            @Override
            public void doClickAction() {
                if (getApp().getLoginUser().getUsername().equals("TEST") || getApp().getLoginUser().getUsername().equals("10010")) {
                    showToolTipText("体验用户暂时没有开放此功能");
                } else {
                    // HAS_BACK_UP becomes true only after a successful reply in sycLinkmanByBop.
                    // Until then the default false leads to the alert asking for a backup first.
                    Boolean hasBackUp = settings.getBoolean(HAS_BACK_UP, false);
                    if (hasBackUp) {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", ContactsAssistantPage.class.getName());
                        IntentUtil.switchIntent(ContactsAssistantPage.this, SendSms.class, bundle);
                    } else {
                        ContactsAssistantPage.this.showAlertDialog("本手机首次使用此功能，暂未备份，请先更新通讯录备份！");
                    }
                }
            }
        });
        actionList.add(new HomePageModule(contacts_btn4, contactsPageModuleImgIds[3], "新建联系人") {
            @Override
            public void doClickAction() {
                int requestCode = 1008;
                // ACTION_INSERT on the contacts URI opens the system editor for a new contact;
                // requestCode is only passed along to startActivityForResult.
                Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
                //插入
                Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
                startActivityForResult(intent, requestCode);
            }
        });

        //添加手势
        Log.d(ContactsAssistantPage.class.getName(), "1");
        // Each pass appends exactly one detector, so index i means the same tile in actionList and
        // detectors; MyOnTouchListener(i) relies on that match.
        for (int i = 0; i < actionList.size(); i++) {
            Log.d(HomePage.class.getName(), "2");
            HomePageModule module = actionList.get(i);
            // Each tile button must sit directly in a RelativeLayout or this cast fails. The
            // parent receives the same listener so that a tap anywhere on the tile behaves alike.
            RelativeLayout parent = (RelativeLayout) module.getModuleButton().getParent();
            module.getModuleButton().setBackgroundResource(module.getModuleImage());
            MySimpleOnGestureListener gestureListener = new MySimpleOnGestureListener((Button) module.getModuleButton());
            GestureDetector detector = new GestureDetector(gestureListener);
            // With long press off, the detector reports no long presses; long clicks reach
            // onLongClick of the shared listener instead.
            detector.setIsLongpressEnabled(false);
            detectors.add(detector);
            module.getModuleButton().setOnTouchListener(new MyOnTouchListener(i));
            //添加事件
            MyHomePageOnClickListener clickListener = new MyHomePageOnClickListener(actionList.get(i));
            module.getModuleButton().setOnClickListener(clickListener);
            module.getModuleButton().setOnLongClickListener(clickListener);
            parent.setOnClickListener(clickListener);
            parent.setOnLongClickListener(clickListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled exactly like the top-left button and always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.topLeftClickHandler();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void topLeftClickHandler() {
        // Finishes only when opened from HomePage. In every case the tab host is then switched to
        // its first tab.
        if (from.equals(HomePage.class.getName())) {
            this.finish();
        }
        BottomMenuHomePage.mTabHost.setCurrentTab(0);
    }

    /**
     * This page reacts to neither the title nor the top-right button.
     */
    @Override
    public void topTitleClickHandler() {

    }

    @Override
    public void topRightClickHandler() {

    }




    /**
     * 手势识别
     */
    class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The tile button whose parent layout shows the pressed look.
         */
        Button button;

        public MySimpleOnGestureListener(Button button) {
            this.button = button;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Pressed state goes on the parent layout rather than the button, so the whole tile
            // shows as pressed.
            LogUtil.info(getClass(), "onDown:");
            ((RelativeLayout) button.getParent()).setPressed(true);
            return false;   //交给监听器处理
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll means the touch is no longer a tap, so the pressed look is cleared.
            // Returning true makes the detector, and therefore MyOnTouchListener, report the move
            // as consumed.
            LogUtil.info(getClass(), "onScroll:");
            ((RelativeLayout) button.getParent()).setPressed(false);
            return true;
        }
    }

    /**
     * Routes touches on tile buttons to the detector at the same index.
     */
    class MyOnTouchListener implements View.OnTouchListener {
        int index = -1;

        MyOnTouchListener(int index) {
            this.index = index;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only Buttons go through their detector. For any other view this returns false, so
            // normal touch handling runs.
            return v instanceof Button ? detectors.get(index).onTouchEvent(event) : false;
        }
    }

    /**
     * Filled in myregListener in actionList order. Field initializers run at construction, before
     * onCreate, so the list exists by then.
     */
    final List<GestureDetector> detectors = new ArrayList();

    /**
     * One instance per tile serves both the button and its parent, so a tap on either runs the
     * same module action.
     */
    class MyHomePageOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        HomePageModule action;

        MyHomePageOnClickListener(HomePageModule action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // When the module reports its operation as disabled, disableAction runs instead of the
            // click action. Either way the tile's pressed look is cleared afterwards.
            if (action.isDisableModuleOpera()) {
                LogUtil.info(getClass(), "onClick isDisableModuleOpera:");
                action.disableAction();
                RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
                parent.setPressed(false);
            } else {

                if (action != null) {
                    action.doClickAction();
                    RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
                    parent.setPressed(false);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // The disabled path always consumes the long click.
            if (action.isDisableModuleOpera()) {
                action.disableAction();
                LogUtil.info(getClass(), "onLongClick isDisableModuleOpera:");
                RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
                parent.setPressed(false);
                return true;
            } else {
                if (action != null) {
                    LogUtil.info(getClass(), "onLongClick action is not null:");
                    // The module decides the result. True consumes the long click and clears the
                    // pressed look; false leaves the touch to the view, which can still deliver it
                    // as a click.
                    boolean flag = action.doLongClickAction();
                    if (flag) {
                        RelativeLayout parent = (RelativeLayout) action.getModuleButton().getParent();
                        parent.setPressed(false);
                    }
                    return flag;
                }
            }
            return false;
        }

    }

    /**
     * Set by myHandler when a read finishes and sent by sycLinkmanByBop. The field is replaced
     * rather than appended to, so each request carries one read's result.
     */
    private List<Backup_abReq.LocalLinkInfo> mobiles = new ArrayList<Backup_abReq.LocalLinkInfo>();
    /**
     * Message code that the reading thread posts and myHandler checks.
     */
    private final int GET_CONTACT_OK = 273;
    /**
     * Preference key marking that this device has completed a backup.
     */
    private final String HAS_BACK_UP = "HAS_BACK_UP";

    private Handler myHandler;

    /**
     * Builds a backup_ab request from the logged-in user, the base info's BOP address, a client id
     * and the contact list, then queues it on HttpServices; the reply arrives in mh. It needs
     * getBaseinfo() to be non-null, which resetBaseinfo tries to ensure in onCreate.
     */
    public void sycLinkmanByBop() {
        User user = this.getApp().getLoginUser();
        GetbaseinfoResp baseinfo = this.getApp().getBaseinfo();
        MessageHandler mh = new MessageHandler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The progress dialog opened on confirmation is closed for every reply, success or
                // error.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The HTTP status is checked first, then the status inside the response body. Only
                // 200 at both levels counts as success and records HAS_BACK_UP.
                switch (this.getHttpRespStatus()) {
                    case 200:
                        switch (this.getXmlRespStatus()) {
                            case 200:
                                Backup_abResp resp = (Backup_abResp) this.getDatas().get(0);
                                settings.edit().putBoolean(HAS_BACK_UP, true).commit();
                                showToolTipText("同步成功");
                                Log.d("my_tag", "---ContactsAssistantPage---http200---xml200");
                                break;
                            default:
                                Log.d("my_tag", "---ContactsAssistantPage---http200---xml!200");
                                handleXmlNot200(this.getXmlRespStatus());

                        }
                        break;
                    default:
                        Log.d("my_tag", "---ContactsAssistantPage---http!200");
                        handleHttpNot200(this.getHttpRespStatus());
                }
            }
        };
        Task task = new Task();
        task.setCmd(HttpCmd.backup_ab.getValue());
        Backup_abReq vo = new Backup_abReq();
        vo.setUsername(user.getUsername());
        vo.setPassword(user.getPassword());
        vo.setAccessUrl(baseinfo.getBopIp());
        vo.setSource_type("TRAFFIC");
        // The client id is the SIM's IMSI when one is available. Otherwise a UUID is made once and
        // kept under IMSI_NUMBER. Example: with no SIM and nothing stored, a new UUID is saved;
        // the next backup reads back the same value.
        String imsi = PhoneUtil.getPhoneImsiWillNull(this);
        if (imsi == null || imsi.equals("")) {
            // This local settings names the SETTING_Infos file and shadows the inherited settings
            // field inside this block.
            SharedPreferences settings = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
            String setuuid = settings.getString("IMSI_NUMBER", "");
            if (setuuid == null || setuuid.equals("")) {
                setuuid = UUIDUtil.uuid_Format();
                settings.edit().putString("IMSI_NUMBER", setuuid).commit();
            }
            imsi = setuuid;
        }
        vo.setClientid(imsi);
        // Sends the list that getLocalLinkInfos filled for this backup.
        vo.setMobiles(mobiles);
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(mh);
        // The task is only queued here; sending it and calling back into mh happen through
        // HttpServices.
        HttpServices.getInstance().tasksQueues.put(task);
    }


    /**
     * 读取本地通讯录数据
     */

    public void getLocalLinkInfos(List<Backup_abReq.LocalLinkInfo> mobiles) {
        mobiles.clear();
        // Called on the reading thread: the dialog is changed on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setMessage("正在备份到云端……");
            }
        });
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // An empty contact table skips the loop and leaves the list empty, and that empty list is
        // still sent by sycLinkmanByBop.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Backup_abReq.LocalLinkInfo linkinfo = new Backup_abReq.LocalLinkInfo();
                // The entry is added before its fields are set. The same object is filled
                // afterwards, so the list ends up holding complete entries.
                mobiles.add(linkinfo);
                linkinfo.setRecordid(id);
                linkinfo.setName(name);
                Log.d("my_tag", "ContactsAssistantPage---name" + name);
                //以下是获取公司
                String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
                String[] orgWhereParams = new String[]{id};
                Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
                // Only the first organization row is used when a contact has several.
                if (orgCur.moveToFirst()) {
                    String orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    String job = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                    linkinfo.setCompany(orgName);
                    linkinfo.setJob(job);
                    Log.d("my_tag", "ContactsAssistantPage---orgName" + orgName);

                }
                orgCur.close();
                //以下是获取Email
                String emailWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
                String[] emailWhereParams = new String[]{id};
                Cursor emailCur = cr.query(ContactsContract.Data.CONTENT_URI, null, emailWhere, emailWhereParams, null);
                // Only the first email row is kept, sent with type 3.
                if (emailCur.moveToFirst()) {
                    Backup_abReq.LocalLinkInfoNumber number = new Backup_abReq.LocalLinkInfoNumber();
                    number.setNote("邮件地址");
                    number.setType(3);
                    number.setValue(emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    linkinfo.getLocalLinkInfoNumbers().add(number);
                }
                emailCur.close();
                //获取电话
                String phoneWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
                String[] phoneWhereParams = new String[]{id};
                Cursor phoneCur = cr.query(ContactsContract.Data.CONTENT_URI, null, phoneWhere, phoneWhereParams, null);
                if (phoneCur.moveToFirst()) {
                    Backup_abReq.LocalLinkInfoNumber number = new Backup_abReq.LocalLinkInfoNumber();
                    //移动电话
                    if (phoneCur.getInt(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        number.setNote("移动电话");
                        number.setType(1);
                        number.setValue(phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA)));
                    } else {
                        number.setNote("住宅电话");
                        number.setType(0);
                        number.setValue(phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA)));
                    }
                    linkinfo.getLocalLinkInfoNumbers().add(number);
                }
                phoneCur.close();
            }
        }
        // The outer cursor is closed once the loop ends; each inner cursor is closed within its
        // own pass.
        cur.close();
    }
}
