/*
 * Chooses the credentials used for login: a fixed default account, the last account saved in the
 * private preferences file, or an account fetched from the server in two chained requests.
 * setContext or setMenuContext must be called first, because they create the preferences handle
 * that the load and save methods read. getUser also needs the SuperActivity overload of
 * setContext, since it reads base info through context.getApp(). Server results reach the caller
 * as Handler messages, which user2message and message2user convert to and from a User.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.BottomMenuHomePage;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GetmyinfoResp;
import com.zentalix.zb.http.vo.GetphonenumberResp;

import java.util.Vector;

public class LoginUserManager {
	public static final int LOGIN_TYPE_TEST_USER = 0;
	public static final int LOGIN_TYPE_LAST_USER = 1;
	public static final int LOGIN_TYPE_PHONE_USER = 2;
	private SuperActivity context;
	private BottomMenuHomePage menuContext;
	private SharedPreferences settings;

	/**
	 * Returns a new User with fixed credentials on each call; getLastLoginUser falls back to it.
	 */
	public User getDefaultLoginUser() {
		User user = new User();
		user.setUsername("TEST");
		user.setPassword("TEST");
		return user;
	}

	public User getLastLoginUser() {
		String username = settings.getString("USERNAME", "");
		String password = settings.getString("PASSWORD", "");
		// Guards against a null username so that the equals check below cannot throw.
		username = username == null ? "" : username;
		User user = null;
		// Only an empty username triggers the fallback; a saved username with an empty password is
		// returned as saved.
		if (username.equals("")) {
			user = this.getDefaultLoginUser();
		} else {
			user = new User();
			user.setUsername(username);
			user.setPassword(password);
		}
		return user;
	}

	public void saveLastLoginUser(User user) {
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		settings.edit().putString("USERNAME", user.getUsername())
				.putString("PASSWORD", user.getPassword()).commit();
	}

	/**
	 * Runs two requests in sequence: the phone number lookup, then the password lookup for that
	 * number started from inside the first success callback. The outcome is delivered to the
	 * handler as what 300 with the credentials bundled, or as an empty message with what -200.
	 */
	public void getUser(final Handler handler) {
		RockApplication app = context.getApp();
		final GetbaseinfoResp baseinfo = app.getBaseinfo();
		GetUserNumberServices getUserNumberServices = new GetUserNumberServices();
		// First fetch the phone number, then the password for that number
		getUserNumberServices.getUserNumber(baseinfo,
				new ServicesCallBack() {
					@Override
					public void successCallback(Vector datas) {
						// Assumes the success data holds at least one element, with the phone
						// number response first.
						final GetphonenumberResp phoneResp = (GetphonenumberResp) datas
								.get(0);
						GetUserPasswordServices getUserPasswordServices = new GetUserPasswordServices();
						getUserPasswordServices.getUserPassword(
								phoneResp.getPhone(), baseinfo,
								new ServicesCallBack() {
									@Override
									public void successCallback(Vector datas) {
										GetmyinfoResp myinfoResp = (GetmyinfoResp) datas
												.get(0);
										// The phone number itself becomes the username, paired
										// with the password from the second response.
										String username = phoneResp.getPhone();
										String password = myinfoResp
												.getPassword();
										User user = new User();
										user.setUsername(username);
										user.setPassword(password);
										handler.sendMessage(LoginUserManager.this
												.user2message(user, 300));
									}
			
									@Override
									public void shandleXmlNot200(int status) {
										// Failures at either stage and of either kind all become
										// the same -200 message, so the caller cannot tell which
										// status caused them.
										handler.sendEmptyMessage(-200);
									}
			
									@Override
									public void shandleHttpNot200(int status) {
										handler.sendEmptyMessage(-200);
									}
			
								});
					}
	
					@Override
					public void shandleXmlNot200(int status) {
						handler.sendEmptyMessage(-200);
					}
	
					@Override
					public void shandleHttpNot200(int status) {
						handler.sendEmptyMessage(-200);
					}
	
				});
	}

	/**
	 * Uses the same USERNAME and PASSWORD keys as the preferences, so message2user can read the
	 * bundle back.
	 */
	public Message user2message(User u, int what) {
		Message message = new Message();
		message.what = what;

		Bundle bundle = new Bundle();

		bundle.putString("USERNAME", u.getUsername());
		bundle.putString("PASSWORD", u.getPassword());
		message.setData(bundle);
		return message;

	}

	/**
	 * For a -200 message, which carries no bundle entries, the returned User has null username and
	 * password.
	 */
	public User message2user(Message message) {
		Bundle bundle = message.getData();
		User u = new User();
		u.setUsername(bundle.getString("USERNAME"));
		u.setPassword(bundle.getString("PASSWORD"));
		return u;
	}

	public SuperActivity getContext() {
		return context;
	}

	public void setContext(SuperActivity context) {
		this.context = context;
		// Both context setters open the same preferences file, so saved credentials are shared
		// whichever screen set up the manager.
		settings = this.context.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
	}


	public BottomMenuHomePage getMenuContext() {
		return menuContext;
	}

	public void setMenuContext(BottomMenuHomePage menuContext) {
		this.menuContext = menuContext;
		settings = menuContext.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
	}

	/**
	 * Behaves the same as setMenuContext; which setContext overload runs depends on the argument's
	 * static type, and this one leaves context unset, so getUser cannot be used afterwards.
	 */
	public void setContext(BottomMenuHomePage menuContext) {
		this.menuContext = menuContext;
		settings = menuContext.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
	}

}
