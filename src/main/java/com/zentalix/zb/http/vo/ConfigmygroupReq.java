/*
 * Holds the login, a group name and the list of ipcamids for one configmygroup request.
 */
package com.zentalix.zb.http.vo;

import java.util.List;

/**
 * Request of the command configmygroup: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ConfigmygroupReq extends Req {

	private String username;
	private String password;
	private String groupname;
	/**
	 * The caller's list is kept, not copied.
	 */
	private List<String> ipcamids;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setIpcamids(List<String> ipcamids) {
		this.ipcamids = ipcamids;
	}
}
