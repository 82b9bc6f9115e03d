/*
 * Holds one group of the grouplist reply: string id and name plus an int type, which reads 0 until
 * setType is called.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to grouplist.
 */
public class GrouplistResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
