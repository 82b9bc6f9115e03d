/*
 * Fetches device lists by logging in to a device server at a given URL, using a text protocol of
 * tab-separated fields and newline-separated lines. Each public method starts a thread that only
 * wraps a ResponseXmlHandler in a Response and hands it to the given MessageHandler. The login
 * requests run whenever getDatas is later called on that handler, not on the started thread.
 * handleLoginResp turns each reply into DevicelistResp entries.
 */
package com.zentalix.rock.gdtraffic.services;

import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.api.HttpClientV1;
import com.zentalix.zb.http.api.Response;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;
import com.zentalix.zb.util.Base64Util;
import com.zentalix.zb.util.LogUtil;

import java.util.Vector;

public class SupeyeKangjia {

    /**
     * Separates fields within a line, while lineSymbol ends a line, so a login body is "login",
     * tab, "2", newline, account, tab, password, newline.
     */
    private static String subSymbol="\t";
    private static String lineSymbol="\n";    
    
    
    /**
     * Merges the devices of the fixed account "10010" with those of the given user.
     */
    public static void getDevicelistResp(final String  username,final String password,final String accessUrl,final MessageHandler handler){
        new Thread(){
            @Override
            public void run() {
                final Response resp=new Response(null);
                ResponseXmlHandler xml=new ResponseXmlHandler(){
                    @Override
                    public Vector getDatas() {
                        Vector<DevicelistResp> allds=new Vector<DevicelistResp>();
                        //Admin
                        String login="login"+subSymbol+2+lineSymbol+"10010"+subSymbol+RockApplication.rockApp.getString(R.string.sykj_admin_password)+lineSymbol;
                        // The first argument to sendRequest is the Base64 of "account:password";
                        // the same password also goes into the login body.
                        String autho=Base64Util.getBASE64("10010:"+RockApplication.rockApp.getString(R.string.sykj_admin_password));      
                        LogUtil.info(SupeyeKangjia.class, "login"+subSymbol+2+lineSymbol+"10010");
                        HttpClientV1.V1Resp v1Resp=HttpClientV1.sendRequest(autho, login, accessUrl);
                        Vector<DevicelistResp> ds10010=null;
                        // On a non-200 HTTP status, or a reply handleLoginResp rejects, ds10010
                        // stays null and no admin devices are added.
                        if(v1Resp.httpStatus==200){
                            resp.setHttpRespStatus(200);
                            ds10010=handleLoginResp(v1Resp.responseStr);
                            if(ds10010!=null){
                                for (DevicelistResp d : ds10010) {
                                    // Every admin entry gets sequence id "-1" before it is merged.
                                    d.setSeqid("-1");
                                }
                            }
                            
                        }
                                              
                        //NomalUser
                        if(!username.equals("10010")&&!username.equalsIgnoreCase("test")){
                            // The user login runs only when the name is neither exactly "10010"
                            // nor "test" in any letter case, so those names get just the admin
                            // list.
                            String login2="login"+subSymbol+2+lineSymbol+username+subSymbol+password+lineSymbol;
                            String autho2=Base64Util.getBASE64(username+":"+password);
                            LogUtil.info(SupeyeKangjia.class, "login"+subSymbol+2+lineSymbol+username);
                            HttpClientV1.V1Resp v1Resp2=HttpClientV1.sendRequest(autho2, login2, accessUrl);
                            if(v1Resp2.httpStatus==200){
                                resp.setHttpRespStatus(200);
                                Vector<DevicelistResp> ds2=handleLoginResp(v1Resp2.responseStr);
                                // An empty reply or a non-200 protocol status makes getDatas
                                // return null, which drops the admin devices fetched above. An
                                // HTTP failure, by contrast, only leaves the user's part out.
                                if(ds2==null){
                                    return null;
                                }
                                allds.addAll(ds2);
                            }
                        }     
                        // User devices come first and admin devices after them: 2 user and 3 admin
                        // devices give a list of 5, with the last 3 marked "-1".
                        if(ds10010!=null){
                            allds.addAll(ds10010);
                            return allds;
                        }
                        return allds;
                    }

                
                };
                resp.setXmlHandler(xml);
                handler.callback(resp);   
            }
        }.start();          
    }
 
	/**
	 * 用用户名及密码登录并获取设备列表
	 * 
	 * @param username
	 * @param password
	 * @param accessUrl
	 * @param handler
	 */
    public static void getDevicelistRespCheckLogin(final String username,
            final String password, final String accessUrl,
            final MessageHandler handler) {
        new Thread() {
            @Override
            public void run() {
                final Response resp = new Response(null);
                ResponseXmlHandler xml = new ResponseXmlHandler() {
                    @Override
                    public Vector getDatas() {
                        Vector<DevicelistResp> allds = new Vector<DevicelistResp>();
                        // NomalUser
                        String login2 = "login" + subSymbol + 2 + lineSymbol
                                + username + subSymbol + password + lineSymbol;
                        String autho2 = Base64Util.getBASE64(username + ":"
                                + password);
                        LogUtil.info(SupeyeKangjia.class, "login" + subSymbol + 2 + lineSymbol
                                + username);
                        HttpClientV1.V1Resp v1Resp2 = HttpClientV1.sendRequest(
                                autho2, login2, accessUrl);
                        // Any failure, HTTP or protocol, leaves the list empty rather than null,
                        // so a failed login and an account with no devices give the same result.
                        if (v1Resp2.httpStatus == 200) {
                            resp.setHttpRespStatus(200);
                            Vector<DevicelistResp> ds2 = handleLoginResp(v1Resp2.responseStr);
                            if (ds2 != null) {
                                allds.addAll(ds2);
                            }
                        }
                        return allds;
                    }
                };
                resp.setXmlHandler(xml);
                handler.callback(resp);
            }
        }.start();
    }    
    /**
     * Expects a reply whose first line has the status as its third field; each later line holds
     * id, IP address, port, name and URL, in that order. Returns null for null or empty input or
     * for a status other than 200. A header "x\ty\t200" followed by "7\th\t80\tgate\tu" gives one
     * device with id "7" and port 80.
     */
    static Vector<DevicelistResp>  handleLoginResp(String data){
        LogUtil.info(SupeyeKangjia.class, "response string :"+data);
        Vector<DevicelistResp> ds=new Vector<DevicelistResp>();
        if(data==null||data.equals("")){
            return null;
        }
        // A trailing newline adds no empty line, because split drops trailing empty strings.
        String[] lines=data.split(lineSymbol);
        String line=lines[0];
        String[] items=line.split(subSymbol);    
        if(Integer.valueOf(items[2])!=200){
            return null;
        }
        for(int i=1;i<lines.length;i++){
            DevicelistResp resp=new DevicelistResp();
            // Each device line needs at least five fields, with an integer in the third.
            String[] item=lines[i].split(subSymbol);
            resp.setId(item[0]);
            resp.setIpaddress(item[1]);
            resp.setPort(Integer.parseInt(item[2]));
            resp.setName(item[3]);
            resp.setUrl(item[4]);
            ds.add(resp);
        }
        return ds;
    }   
    
}
