/*
 * Adds no fields or methods to Resp beyond its serialVersionUID.
 */
package com.zentalix.zb.http.vo;

/**
 * A record kept in the local cache tables.
 */
public class QuerycardResp extends Resp {

	private static final long serialVersionUID = 1L;
}
