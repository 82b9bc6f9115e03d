/*
 * Application subclass that publishes itself through a static field, sets up the map manager when
 * the process starts, and routes the login user, base info and interface URL through the DataCache
 * singleton. startApplication and destroyApplication are ordinary methods rather than framework
 * callbacks, so they run only when called. startApplication resets the cache and starts network
 * services. It then sets up error views, sound and vibration from saved preferences, and finally
 * stores the interface URL in the cache. destroyApplication stops the services, clears both caches
 * and kills background processes for two package names.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.ImageCache;
import com.zentalix.rock.gdtraffic.vo.SystemId;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.manager.MusicManeger;
import com.zentalix.zb.manager.ShowErrorViewManager;
import com.zentalix.zb.manager.VibratorManeger;
import com.zentalix.zb.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class RockApplication extends Application {
    /**
     * Assigned in onCreate and null before it; the static listener reaches the application through
     * this field.
     */
    public static RockApplication rockApp;  //全局唯一

    private SharedPreferences settings;

    public String mStrKey;
    // 确认百度的key
    boolean m_bKeyRight = true;
    /**
     * Static so every component shares one manager; onTerminate destroys it and sets it back to
     * null.
     */
    public static BMapManager mBMapMan = null;


    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; getSystemidList hands out this same list.
     */
    List systemidList = Arrays.asList(    //systemid和名字对象列表
            new SystemId("GDUN-TRFC", "广东"),
            new SystemId("HLJ1-TRFC", "黑龙江"),
            new SystemId("FJUN-TRFC", "福建"),
            new SystemId("CMYN-TRFC", "云南"),
            new SystemId("CMHN-TRFC", "湖南"),
            new SystemId("LNUN-TRFC", "辽宁"),
            new SystemId("GZUN-TRFC", "贵州"),
            new SystemId("XJUN-TRFC", "新疆"),
            new SystemId("JXUN-TRFC", "江西"),
            new SystemId("NCUN-TRFC", "南昌")
    );


    @Override
    public void onCreate() {
        LogUtil.info(RockApplication.class, "onCreate application...");

        // Set before the map manager is created so that listener callbacks fired during init can
        // already use rockApp.
        rockApp = this;
        //读取百度地图的授权Key
        mStrKey = getString(R.string.BMAP_APPKEY);
        //创建BMapMan对象
        mBMapMan = new BMapManager(this);

        // 用mStrKey进行初始化，并设置通用事件回调对象
        boolean isSuccess = mBMapMan.init(mStrKey, new MyGeneralListener());

        // The notify parameters are applied only when init reports success.
        if (isSuccess) {
            // 设置定位的通知参数
            mBMapMan.getLocationManager().setNotifyInternal(10, 5);
        }
        super.onCreate();
    }


    /**
     * Compares the application label against fixed names and returns the text for the one that
     * matches, with two labels mapped to a back-navigation text instead of themselves; a label
     * matching none returns an empty string.
     */
    public String getHomePageText() {
        String HOME_PAGE_TEXT = "";
        if (getString(getApplicationInfo().labelRes).equals("掌上交通")) {
            HOME_PAGE_TEXT = "掌上交通";
        }
        if (getString(getApplicationInfo().labelRes).equals("交通在沃")) {
            HOME_PAGE_TEXT = "交通在沃";
        }
        if (getString(getApplicationInfo().labelRes).equals("G3看路况")) {
            HOME_PAGE_TEXT = "返回上级";
        }
        if (getString(getApplicationInfo().labelRes).equals("移动大眼睛")) {
            HOME_PAGE_TEXT = "返回上级";
        }
        if (getString(getApplicationInfo().labelRes).equals("掌看交通")) {
            HOME_PAGE_TEXT = "掌看交通";
        }
        if (getString(getApplicationInfo().labelRes).equals("福建路况")) {
            HOME_PAGE_TEXT = "福建路况";
        }
        if (getString(getApplicationInfo().labelRes).equals("江西路况")) {
            HOME_PAGE_TEXT = "江西路况";
        }
        if (getString(getApplicationInfo().labelRes).equals("南昌路况")) {
            HOME_PAGE_TEXT = "南昌路况";
        }
        if (getString(getApplicationInfo().labelRes).equals("掌沃交通")) {
            HOME_PAGE_TEXT = "掌沃交通";
        }
        return HOME_PAGE_TEXT;
    }

    public void startApplication() {
        LogUtil.info(RockApplication.class, "onStart application...");

        // 初始化读取本地设置
        settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);

        DataCache.getInstance().reset();
        //1.开启网络服务
        HttpServices.getInstance().startServices();

        //2.初始化错误弹出窗口
        ShowErrorViewManager.getInstance().inits(this);


        //3.初始化音效设置
        MusicManeger.getInstance().inits(this);
        //4.初始化震动设置
        VibratorManeger.getInstance().inits(this);

        //加载用户设置
        MusicManeger.getInstance().setMusicAble(settings.getBoolean("ABLE_MUSIC", false));
        VibratorManeger.getInstance().setVibratorAble(settings.getBoolean("ABLE_VIBRATOR", false));

        //加载音效文件
        MusicManeger.getInstance().loadSfx(RockApplication.this, R.raw.login, R.raw.login);
        MusicManeger.getInstance().loadSfx(RockApplication.this, R.raw.logout, R.raw.logout);
        MusicManeger.getInstance().loadSfx(RockApplication.this, R.raw.error, R.raw.error);

        //从资源读取接口地址
        initsApplicationUrlInfo();
    }

    public void initsApplicationUrlInfo() {
        String applicationIdUrl = getString(R.string.app_interface_url);
        setApplicationIdUrl(applicationIdUrl);
    }

    public void destroyApplication() {
        LogUtil.info(RockApplication.class, "onDestroy application...");

        //1.关闭网络服务
        HttpServices.getInstance().stopServices();

        //2.清空缓存数据
        DataCache.getInstance().reset();

        //3.清空图片缓存数据
        ImageCache.getInstance().getCacheBitmaps().clear();

        // killBackgroundProcesses affects only processes of the named packages that are in the
        // background, and needs the KILL_BACKGROUND_PROCESSES permission.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        manager.killBackgroundProcesses("com.zentalix.rock.gdtraffic.activity");
        manager.killBackgroundProcesses("com.zentalix.rock.gdtraffic.activity.business");
    }

    /**
     * This accessor and the ones below it delegate to DataCache, so their values are cleared by
     * every DataCache reset.
     */
    public GetbaseinfoResp getBaseinfo() {
        return DataCache.getInstance().getBaseinfo();
    }

    public void setBaseinfo(GetbaseinfoResp baseinfo) {
        DataCache.getInstance().setBaseinfo(baseinfo);
    }

    public String getApplicationIdUrl() {
        return DataCache.getInstance().getApplicationIdUrl();
    }

    public void setApplicationIdUrl(String applicationIdUrl) {
        DataCache.getInstance().setApplicationIdUrl(applicationIdUrl);
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }

    /**
     * Opens the preferences lazily, so callers get a valid object even before startApplication has
     * run.
     */
    public SharedPreferences getSettings() {
        if (settings == null) {
            settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
        }
        return settings;
    }

    public User getLoginUser() {
        return DataCache.getInstance().getLoginUser();
    }

    public void setLoginUser(User loginUser) {
        DataCache.getInstance().setLoginUser(loginUser);
    }

    public List getSystemidList() {
        return systemidList;
    }

    @Override
    public void onTerminate() {
        // 退出时销毁mapman
        if (mBMapMan != null) {
            // Nulling the static field after destroy keeps later code from reusing a destroyed
            // manager.
            mBMapMan.destroy();
            mBMapMan = null;
        }
        super.onTerminate();
    }


    /**
     * Static nested class, so it reaches the application only through rockApp.
     */
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Shows the same toast whatever iError holds.
            Toast.makeText(rockApp.getApplicationContext(), "您的网络出错啦！",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onGetPermissionState(int iError) {
            Log.d("MyGeneralListener", "onGetPermissionState error is " + iError);
            // Only code 300 changes state; any other code is only logged.
            if (iError == 300) {
                // 授权Key错误：
                Toast.makeText(rockApp.getApplicationContext(),
                        "请在  文件  输入正确的授权Key！", Toast.LENGTH_LONG).show();
                rockApp.m_bKeyRight = false;
            }
        }

    }

}
