/*
 * Holds per-user settings on top of DefaultUser: a city, a token and two PTZ flags, each read and
 * written through plain accessors.
 */
package com.zentalix.rock.gdtraffic.vo;

import com.zentalix.zb.defaulted.vo.DefaultUser;

public class User extends DefaultUser {
	private String city;
	private String token;
	
	/**
	 * Defaults differ: ptzRtsp starts true and enablePtz starts false until a setter changes them.
	 */
	private boolean ptzRtsp = true;
	private boolean enablePtz = false;

	public boolean isEnablePtz() {
		return enablePtz;
	}

	public void setEnablePtz(boolean enablePtz) {
		this.enablePtz = enablePtz;
	}

	public boolean isPtzRtsp() {
		return ptzRtsp;
	}

	public void setPtzRtsp(boolean ptzRtsp) {
		this.ptzRtsp = ptzRtsp;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getToken() {
		return null;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
