/*
 * Holds one device of the mydevicelist reply as a flat bean of fifteen values. Text fields and
 * ints are stored by their setters and returned exactly as given; this class builds no address,
 * opens no connection and checks no value.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to mydevicelist.
 */
public class MydevicelistResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String ipaddress;
	/**
	 * port, status, rtsp_port and ch are primitive ints, so each reads 0 until set; an unset port
	 * cannot be told from port 0.
	 */
	private int port;
	private int status;
	/**
	 * rtsp_server and rtsp_port form a second host and port pair beside ipaddress and port; the
	 * class keeps them apart and combines neither into url.
	 */
	private String rtsp_server;
	private int rtsp_port;
	private String url;
	private int ch;
	private String encode_type;
	private String groupid;
	private String imgurl;
	/**
	 * device_username and device_password are returned exactly as stored; the getters apply no
	 * masking or encoding.
	 */
	private String device_username;
	private String device_password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRtsp_server() {
		return rtsp_server;
	}

	public void setRtsp_server(String rtsp_server) {
		this.rtsp_server = rtsp_server;
	}

	public int getRtsp_port() {
		return rtsp_port;
	}

	public void setRtsp_port(int rtsp_port) {
		this.rtsp_port = rtsp_port;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCh() {
		return ch;
	}

	public void setCh(int ch) {
		this.ch = ch;
	}

	public String getEncode_type() {
		return encode_type;
	}

	public void setEncode_type(String encode_type) {
		this.encode_type = encode_type;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDevice_username() {
		return device_username;
	}

	public void setDevice_username(String device_username) {
		this.device_username = device_username;
	}

	public String getDevice_password() {
		return device_password;
	}

	public void setDevice_password(String device_password) {
		this.device_password = device_password;
	}
}
