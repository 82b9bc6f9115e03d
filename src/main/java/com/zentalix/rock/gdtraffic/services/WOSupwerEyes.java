/*
 * Fetches device lists from a remote service over HTTP for a given account and hands them back
 * through a MessageHandler. Each public method starts a thread whose run only attaches a
 * ResponseXmlHandler to a new Response and calls handler.callback. The login requests sit inside
 * getDatas, so they are sent only when the receiver calls getDatas, and on the receiver's thread.
 * Both methods pass each reply to handleLoginResp, which turns tab- and newline-separated text
 * into DevicelistResp objects.
 */
package com.zentalix.rock.gdtraffic.services;

import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.api.HttpClientV1;
import com.zentalix.zb.http.api.Response;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;
import com.zentalix.zb.util.Base64Util;
import com.zentalix.zb.util.LogUtil;

import java.util.Vector;

public class WOSupwerEyes {
	/**
	 * Separates fields within a record of the request and reply text; lineSymbol ends each record.
	 */
	private static String subSymbol = "\t";
	private static String lineSymbol = "\n";
	
	
	/**
	 * Logs in with the fixed account first, then also with the caller's account unless it equals
	 * "test" or "zwjtwsy" ignoring case; username must not be null or equalsIgnoreCase throws.
	 */
	public static void getDevicelistResp(final String username,final String password,final String accessUrl,final MessageHandler handler){
		Thread thread = new Thread(){
			@Override
			public void run(){
				// Declared final so getDatas, running later inside the anonymous handler, can set
				// its HTTP status.
				final Response resp=new Response(null);
				resp.setXmlHandler(new ResponseXmlHandler() {

					@Override
					public Vector getDatas() {
						Vector<DevicelistResp> allds=new Vector<DevicelistResp>();
							// 先请求默认10010用户
							String login = "login"+subSymbol+"2"+lineSymbol+"zwjtwsy"+subSymbol+"DEFAULT_PASSWORD"+lineSymbol;
							String autho = Base64Util.getBASE64("zwjtwsy:DEFAULT_PASSWORD");
							// 日志中不记录密码
							LogUtil.info(WOSupwerEyes.class, "login"+subSymbol+"2"+lineSymbol+"zwjtwsy");
							HttpClientV1.V1Resp v1Resp = HttpClientV1.sendRequest(autho, login, accessUrl);
							// A non-200 status skips parsing, leaves allds empty and leaves the
							// status on resp unset.
							if(v1Resp.httpStatus==200){
								resp.setHttpRespStatus(200);
								Vector<DevicelistResp> defaultDs=handleLoginResp(v1Resp.responseStr);
								// When the fixed-account reply parses to null, getDatas returns
								// null at once and the caller's own login is never sent.
								if(defaultDs==null){
									return null;
								}else{
									allds.addAll(defaultDs);
								}
							}
							
							
						// 默认用户或测试用户不再重复登录
						if (username.equalsIgnoreCase("test")||username.equalsIgnoreCase("zwjtwsy")) {
							
							return allds;
						}
						else{
							// 该用户登陆
							String login2 = "login"+subSymbol+"2"+lineSymbol+username+subSymbol+password+lineSymbol;
							String autho2 = Base64Util.getBASE64(username+":"+password);
							// 日志中不记录密码
							LogUtil.info(WOSupwerEyes.class, "login"+subSymbol+"2"+lineSymbol+username);
							HttpClientV1.V1Resp v1Resp2 = HttpClientV1.sendRequest(autho2, login2, accessUrl);
							if(v1Resp2.httpStatus==200){
								resp.setHttpRespStatus(200);
								Vector<DevicelistResp> ds2=handleLoginResp(v1Resp2.responseStr);
								if(ds2!=null){
									allds.addAll(ds2);
								}else{
									// A rejected user login throws away the fixed-account devices
									// too, so getDatas returns null rather than a partial list.
									allds=null;
								}
								
							}
							
							return allds;
						}
					}
					
				});
				handler.callback(resp);
			}
		};
		thread.start();
	}
	
	
	/**
	 * Sends a single login: the fixed account for "test" or "zwjtwsy", the caller's credentials
	 * otherwise. Unlike getDevicelistResp, a failed parse here gives an empty list, not null.
	 */
	public static void getDevicelistRespCheckLogin(final String username,final String password,final String accessUrl,final MessageHandler handler){
		Thread thread = new Thread(){
			@Override
			public void run(){
				final Response resp=new Response(null);
				resp.setXmlHandler(new ResponseXmlHandler() {

					@Override
					public Vector getDatas() {
						Vector<DevicelistResp> allds=new Vector<DevicelistResp>();
							String login2;
							String autho2;
							// 默认用户或测试用户使用默认账号登录
							if (username.equalsIgnoreCase("test")||username.equalsIgnoreCase("zwjtwsy")) {
								login2 = "login"+subSymbol+"2"+lineSymbol+"zwjtwsy"+subSymbol+"DEFAULT_PASSWORD"+lineSymbol;
								autho2 = Base64Util.getBASE64("zwjtwsy:DEFAULT_PASSWORD");
							}
							else {
								login2 = "login"+subSymbol+"2"+lineSymbol+username+subSymbol+password+lineSymbol;
								autho2 = Base64Util.getBASE64(username+":"+password);
							}
							
							// 日志中不记录密码
							LogUtil.info(SupeyeKangjia.class, login2.substring(0, login2.indexOf(subSymbol, login2.indexOf(lineSymbol))));
							// The log call just above cuts login2 at the first tab after the first
							// newline, which drops the password: "login\t2\nbob\tpw\n" is logged
							// as "login\t2\nbob".
							HttpClientV1.V1Resp v1Resp2 = HttpClientV1.sendRequest(autho2, login2, accessUrl);
							if(v1Resp2.httpStatus==200){
								resp.setHttpRespStatus(200);
								Vector<DevicelistResp> ds2=handleLoginResp(v1Resp2.responseStr);
								if(ds2!=null){
									allds.addAll(ds2);
								}
							}
						return allds;
					}
					
				});
				handler.callback(resp);
			}
		};
		thread.start();
	}
	
	/**
	 * Returns null for null or empty input or for a header status other than 200; otherwise
	 * returns one DevicelistResp per line after the header.
	 */
	static Vector<DevicelistResp> handleLoginResp(String data){
		LogUtil.info(WOSupwerEyes.class,"response string :"+data);
		Vector<DevicelistResp> ds=new Vector<DevicelistResp>();
		if(data==null || data.equals("")){
			return null;
		}else{
			String[] lines=data.split(lineSymbol);
			// The header's third tab-separated field holds the status; a header with fewer than
			// three fields throws.
			String[] items=lines[0].split(subSymbol);
			if(Integer.valueOf(items[2])==200){
				for(int i=1;i<lines.length;i++){
					DevicelistResp resp=new DevicelistResp();
					// Each device line must hold id, host, port, name and url in that order:
					// "d1\thost\t8080\tGate\tu" gives port 8080, and a non-numeric port throws
					// NumberFormatException.
					String[] item=lines[i].split("\t");
					resp.setId(item[0]);
					resp.setIpaddress(item[1]);
					resp.setPort(Integer.parseInt(item[2]));
					resp.setName(item[3]);
					resp.setUrl(item[4]);
					ds.add(resp);
				}
			}else{
				ds=null;
			}
		}
		return ds;
	}
}
