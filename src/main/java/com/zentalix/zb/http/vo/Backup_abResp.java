/*
 * Adds no fields of its own; only the serialization version is fixed.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to backup_ab.
 */
public class Backup_abResp extends Resp {

	private static final long serialVersionUID = 1L;
}
