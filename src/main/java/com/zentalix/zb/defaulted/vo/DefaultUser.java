/*
 * Holds a login pair with chainable setters and tells whether the account is one of the built-in
 * users.
 */
package com.zentalix.zb.defaulted.vo;

import java.io.Serializable;

/**
 * A user's account and password. The trial accounts TEST and 10010 are the default users.
 */
public class DefaultUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	/**
	 * Returns this so that calls chain, as in new DefaultUser().setUsername(u).setPassword(p).
	 */
	public DefaultUser setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public DefaultUser setPassword(String password) {
		this.password = password;
		return this;
	}

	public boolean isDefaultUser() {
		// A null username gives false. "test" matches, because TEST is compared ignoring case,
		// while 10010 must match exactly.
		return "TEST".equalsIgnoreCase(username) || "10010".equals(username);
	}
}
