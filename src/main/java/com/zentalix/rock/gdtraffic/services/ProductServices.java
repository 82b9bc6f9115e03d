/*
 * Requests the product list for a user and delivers the asynchronous reply to a ServicesCallBack.
 * findProductlist fills a request with the user's credentials and the base info's province,
 * operators and mobile URL, then puts the task on the shared HttpServices queue. A MessageHandler
 * later checks the reply's HTTP status first and its XML status second. The handler shares the
 * cancel flag with this object: once the flag is set, no later reply reaches the callback.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.FindproductlistReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.Resp;

import java.util.Vector;

public class ProductServices implements ServicesI {

    Context context;
    /**
     * Set by cancel and never cleared here, so one call silences every later reply for this
     * instance, including requests already queued; the requests themselves still run.
     */
    boolean cancel = false;

    public void cancel() {
        cancel = true;
    }

    /**
     * Returns as soon as the task is queued; the callback fires later, from the handler.
     */
    public void findProductlist(DefaultUser user, GetbaseinfoResp baseinfo,
            final ServicesCallBack callback) {

        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only HTTP 200 together with XML 200 counts as success. HTTP 200 with XML 500
                // goes to shandleXmlNot200(500), and HTTP 404 goes to shandleHttpNot200(404)
                // without the XML status being read.
                switch (getHttpRespStatus()) {
                case 200: {
                    switch (getXmlRespStatus()) {
                    case 200: {
                        Log.i("PRODUCT ", "PRODUCT LIST 成功"
                                + getDatas().size()+" "+this.getRespCmd());
                        Vector<Resp> vector= getDatas();
                        if(!cancel){
                            callback.successCallback(vector);
                        }                   
                        break;
                    }
                    default:{
                        if(!cancel){
                            callback.shandleXmlNot200(getXmlRespStatus());
                        }                       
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

        Task task = new Task();
        task.setCmd(HttpCmd.findproductlist.getValue());
        FindproductlistReq vo = new FindproductlistReq();
        vo.setUsername(user.getUsername());
        vo.setPassword(user.getPassword());
        vo.setProvince(baseinfo.getProvince());
        vo.setOperators(baseinfo.getOperators());
        vo.setAccessUrl(baseinfo.getMobileUrl());
        task.setReqVo(vo);
        task.setHttpClient(HttpClient.getInstance());
        task.setHandler(messageHandler);
        HttpServices.getInstance().tasksQueues.put(task);

    }

    public void setContext(Context context) {
        this.context = context;
    }

}
