/*
 * Carries what a player needs to open one camera stream: the cpu type, credentials, channel, RTSP
 * URL, the RTSP servers and whether to stream over TCP. It also holds account and connection-type
 * strings. It is a mutable bean with no logic, and it stores values exactly as given.
 */
package com.zentalix.zb.defaulted.vo;

import java.net.InetSocketAddress;

/**
 * A camera stream to play: the device, its credentials, its RTSP URL and the media servers to
 * reach it through.
 */
public class DataSource {
	private String cpuType;
	private String username;
	private String password;
	/**
	 * Channel number; 0 until set.
	 */
	private int ch;
	private String rtspUrl;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show here, and
	 * the getter hands out that same array.
	 */
	private InetSocketAddress[] rtspServers;
	/**
	 * false by default, so a DataSource not told otherwise does not ask for TCP.
	 */
	private boolean streamUsingTCP;
	private String auth2_username;
	private String auth2_password;
	private String useraccount;
	private String userpassword;
	private String conntype;
	private String tutk_uid;

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCh() {
		return ch;
	}

	public void setCh(int ch) {
		this.ch = ch;
	}

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public InetSocketAddress[] getRtspServers() {
		return rtspServers;
	}

	public void setRtspServers(InetSocketAddress[] rtspServers) {
		this.rtspServers = rtspServers;
	}

	public boolean isStreamUsingTCP() {
		return streamUsingTCP;
	}

	public void setStreamUsingTCP(boolean streamUsingTCP) {
		this.streamUsingTCP = streamUsingTCP;
	}

	public String getAuth2_username() {
		return auth2_username;
	}

	public String getAuth2_password() {
		return auth2_password;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public String getUserpassword() {
		return userpassword;
	}

	public String getConntype() {
		return conntype;
	}

	public String getTutk_uid() {
		return tutk_uid;
	}
}
