package com.zentalix.rock.gdtraffic.vo;

/**
 * 应用标识（systemid）及其省份名称、运营商，如 GDUN-TRFC / 广东。
 */
public class SystemId {
	private String id;
	private String name;
	private String opeartors;

	public SystemId(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOpeartors() {
		return opeartors;
	}

	public void setOpeartors(String opeartors) {
		this.opeartors = opeartors;
	}
}
