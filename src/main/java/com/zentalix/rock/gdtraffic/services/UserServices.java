/*
 * Logs users in, logs in with a device identifier, loads user info, binds a device and records a
 * login locally. Each network method fills a request with the credentials and the base info's
 * mobile URL, attaches a MessageHandler and hands the task to HttpServices. The handler later
 * checks the HTTP status first and the XML status second. setContext must be called before the
 * methods that read preferences, the database or the device id, and imeilogin also needs that
 * context to be a SuperActivity. One cancel flag is shared by all handlers of an instance.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.BindimeiReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.ImeiloginReq;
import com.zentalix.zb.http.vo.ImeiloginResp;
import com.zentalix.zb.http.vo.LoginReq;
import com.zentalix.zb.http.vo.UserInfoReq;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.PhoneUtil;
import com.zentalix.zb.util.UUIDUtil;

import java.util.Date;
import java.util.Map;

public class UserServices implements ServicesI {

	Context context; 
	/**
	 * Set by cancel and never cleared, so it affects every request made through this instance,
	 * queued ones included. The login and imeilogin handlers test it before every callback,
	 * bindImei tests it only on failure, and initsUserInfo does not test it.
	 */
	boolean cancel=false;
	public void cancel(){
	    cancel = true;
	}
    
    /**
     * Success needs HTTP 200 and XML 200. Any other XML status is reported as an authorization
     * failure, and any other HTTP status as a network failure, each with the status code.
     */
    public void login(DefaultUser user,GetbaseinfoResp baseinfo,final LoginServicesCallBack callback){
        LogUtil.info(UserServices.class, "onCreate login...");
        MessageHandler messageHandler=new MessageHandler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (getHttpRespStatus()) {
                case 200: {
                    switch (getXmlRespStatus()) {
                    case 200: {
                        // The reply items are only counted for the log; a successful login passes
                        // no data to the callback.
                        LogUtil.info(this.getClass(), getDatas().size()+"");
                        if(!cancel)
                            callback.successLoginCallback();
                        break;
                    }
                    default:{
                        if(!cancel)
                            callback.authoUserFailureCallback(getXmlRespStatus());
                        break;
                    }
                    }
                    break;
                }
                default: {
                    if(!cancel)
                        callback.accessNetworkFailureCallback(getHttpRespStatus());
                    break;
                }
                }  
    
            }
        };   
        Task task=new Task();
        task.setCmd(HttpCmd.login.getValue());
        // Carries only username, password and mobile URL; unlike the product list request, it
        // sends no province or operators.
        LoginReq vo=new LoginReq();
        vo.setUsername(user.getUsername());
        vo.setPassword(user.getPassword());
        vo.setAccessUrl(baseinfo.getMobileUrl());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        HttpServices.getInstance().tasksQueues.put(task);     
    }
    
  public void imeilogin(final User user,GetbaseinfoResp baseinfo,final ServicesCallBack callback){   
      MessageHandler messageHandler=new MessageHandler(){
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              switch (getHttpRespStatus()) {
              case 200: {
                  switch (getXmlRespStatus()) {
                  case 200: {
                      LogUtil.info(this.getClass(), getDatas().size()+"");
                      // Reads only the first reply item, as an ImeiloginResp; the cast on the next
                      // line requires context to be a SuperActivity.
                      ImeiloginResp loginResp=(ImeiloginResp) getDatas().get(0);
                      SuperActivity activity=(SuperActivity)context;
                      activity.getApp().getLoginUser().setPassword(user.getPassword());
                      activity.getApp().getLoginUser().setUsername(user.getUsername());
                      // The default city is kept per user under "DEFULT_CIYT_" plus the username
                      // and is written only when none is stored. A city saved earlier is kept, so
                      // the server's city applies only on that user's first login.
                      String setCity=activity.settings.getString("DEFULT_CIYT"+"_"+user.getUsername(), "");
                      if(setCity==null||setCity.equals("")){
                          activity.getApp().getLoginUser().setCity(loginResp.getCity());
                          activity.settings.edit().
                          putString("DEFULT_CIYT"+"_"+user.getUsername(), loginResp.getCity()).
                          commit();
                      }
                      
                      // Credentials are saved before the cancel check, so they are stored even
                      // when the callback is suppressed.
                      activity.settings.edit()
                      .putString("USERNAME",user.getUsername())
                      .putString("PASSWORD", user.getPassword()).commit();
                      if(!cancel)
                          callback.successCallback(getDatas());
                      break;
                  }
                  default:{
                      if(!cancel)
                          callback.shandleXmlNot200(getXmlRespStatus());
                      break;
                  }
                  }
                  break;
              }
              default: {
                  if(!cancel){
                      callback.shandleHttpNot200(getHttpRespStatus());
                  }
                  break;
              }
              } 
        
          }
      };
      Task task=new Task();
      task.setCmd(HttpCmd.imeilogin.getValue());
      ImeiloginReq vo=new ImeiloginReq();
      vo.setAccount(user.getUsername());
      vo.setPassword(user.getPassword());
      
        // Without an IMSI, a UUID is generated once and kept under "IMSI_NUMBER" in
        // "SETTING_Infos", so later calls send the same identifier.
        String imsi = PhoneUtil.getPhoneImsiWillNull(context);
        if(imsi==null||imsi.equals("")){
            SharedPreferences settings=context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
            String setuuid=settings.getString("IMSI_NUMBER", "");
            if(setuuid==null||setuuid.equals("")){
                setuuid=UUIDUtil.uuid_Format();
                settings.edit().putString("IMSI_NUMBER", setuuid).commit();
            }
            imsi=setuuid;
        }
        vo.setImei(imsi);
      vo.setAccessUrl(baseinfo.getMobileUrl());
      task.setReqVo(vo);
      task.setHttpClient(HttpClient.getInstance());
      task.setHandler(messageHandler);
      HttpServices.getInstance().tasksQueues.put(task);   
  }
     
    /**
     * Sends the request only while DataCache holds no user info. On success the first reply item
     * is cached and no callback is made, so any call after that does nothing. The task goes
     * through execTaskByOneThread rather than the shared queue.
     */
    public void initsUserInfo(DefaultUser user,GetbaseinfoResp baseinfo,final ServicesCallBack servicesCallBack){
        if(DataCache.getInstance().getCurrentUserInfoResp()==null){
            MessageHandler messageHandler=new MessageHandler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg); 
                    switch (getHttpRespStatus()) {
                    case 200: {
                        switch (getXmlRespStatus()) {
                        case 200: {
                            UserInfoResp r=(UserInfoResp) getDatas().get(0);
                            LogUtil.info(this.getClass(), " r.getIsptz()"+r.getIsptz());
                            DataCache.getInstance().setCurrentUserInfoResp(r);
                            break;
                        }
                        default:{
                            // Failures reach the callback regardless of the cancel flag and leave
                            // the cache empty, so the next call sends the request again.
                            servicesCallBack.shandleXmlNot200(getXmlRespStatus());
                            break;
                        }
                        }
                        break;
                    }
                    default: {
                        servicesCallBack.shandleHttpNot200(getHttpRespStatus());
                        break;
                    }
                    } 
                }
            };
            Task task=new Task();
            task.setCmd(HttpCmd.userinfo.getValue());
            UserInfoReq vo=new UserInfoReq();
            vo.setUsername(user.getUsername());
            vo.setPassword(user.getPassword());
            vo.setAccessUrl(baseinfo.getMobileUrl());
            task.setReqVo(vo);
            task.setHttpClient(HttpClient.getInstance());
            task.setHandler(messageHandler);
            HttpServices.getInstance().execTaskByOneThread(task);    
        }     
    }
    
  public void bindImei(final User user,String newpassword,GetbaseinfoResp baseinfo,final ServicesCallBack callback){   
      MessageHandler messageHandler=new MessageHandler(){
          @Override
          public void handleMessage(Message msg) {
              super.handleMessage(msg);
              switch (getHttpRespStatus()) {
              case 200: {
                  switch (getXmlRespStatus()) {
                  case 200: {
                      callback.successCallback(getDatas());
                      break;
                  }
                  default:{
                      if(!cancel)
                          callback.shandleXmlNot200(getXmlRespStatus());
                      break;
                  }
                  }
                  break;
              }
              default: {
                  if(!cancel)
                      callback.shandleHttpNot200(getHttpRespStatus());
                  break;
              }
              } 
        
          }
      };
      Task task=new Task();
      task.setCmd(HttpCmd.bindimei.getValue());
      BindimeiReq vo=new BindimeiReq();
      vo.setUsername(user.getUsername());
      vo.setPassword(user.getPassword());
      vo.setNewpassword(newpassword);
      // Uses the same IMSI-or-stored-UUID fallback as imeilogin, so both requests carry the same
      // identifier for this device.
      String imsi = PhoneUtil.getPhoneImsiWillNull(context);
      if(imsi==null||imsi.equals("")){
          SharedPreferences settings=context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
          String setuuid=settings.getString("IMSI_NUMBER", "");
          if(setuuid==null||setuuid.equals("")){
              setuuid=UUIDUtil.uuid_Format();
              settings.edit().putString("IMSI_NUMBER", setuuid).commit();
          }
          imsi=setuuid;
      }
      vo.setImei(imsi);
      vo.setAccessUrl(baseinfo.getMobileUrl());
      task.setReqVo(vo);
      task.setHttpClient(HttpClient.getInstance());
      task.setHandler(messageHandler);
      HttpServices.getInstance().tasksQueues.put(task);   
  }
        
    /**
     * Records a successful login: updates lastTime and password on the USERLOGIN row for this
     * account, or inserts a row when none matches. It then saves the credentials in
     * "SETTING_Infos" and copies them into loginUser.
     */
    public void loginUserUpdateLocalDatabase(String username,String password,User loginUser){
        Map<String,Object> map=DBUtil.bopDB(context).queryOne("SELECT * FROM USERLOGIN WHERE ACCOUNT = ? ", new String[] {username});
        // A null or empty map means no row matched, and both lead to the insert branch.
        if(map!=null&&!map.isEmpty()){//修改
            ContentValues cv = new ContentValues();
            // lastTime is set on both branches, from the current time formatted by DateUtil.
            cv.put("lastTime", DateUtil.getFormatString(new Date()));
            cv.put("password",password);
            String where = " account = ?  ";
            String[] whereValue = {username};
            DBUtil.bopDB(context).update("USERLOGIN", cv, where, whereValue);
        }else{
            ContentValues cv = new ContentValues();
            cv.put("account",username);
            cv.put("password",password);
            cv.put("lastTime", DateUtil.getFormatString(new Date()));
            DBUtil.bopDB(context).insert("USERLOGIN", cv);	
        }
        SharedPreferences settings=context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
        settings.edit()
        .putString("USERNAME",username)
        .putString("PASSWORD", password)
        .commit();
        loginUser.setPassword(password);
        loginUser.setUsername(username);
    }
    
    

    /**
     * Login outcomes: success, rejection by the server (XML status) and network failure (HTTP
     * status); all three must be implemented.
     */
    public  static abstract class LoginServicesCallBack {
        public abstract void successLoginCallback();
        public abstract void authoUserFailureCallback(int xmlStatus);
        public abstract void accessNetworkFailureCallback(int httpStatus);
    }

    /**
     * Must be called before imeilogin, bindImei or loginUserUpdateLocalDatabase, which all read
     * this context.
     */
    public void setContext(Context context){
    	this.context=context;
    }
}
