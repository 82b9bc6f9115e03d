/*
 * Base type required of reply records: the parser builds an element's class only when that class
 * extends Resp.
 */
package com.zentalix.zb.http.vo;

import java.io.Serializable;

/**
 * Base of every reply record. The reply parser creates the subclass named by a record's element
 * through its no-arg constructor and fills it through its setters.
 */
public class Resp implements Serializable {

	private static final long serialVersionUID = 1L;
}
