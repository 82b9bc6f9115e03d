/*
 * Receives the value a popup hands back when the user confirms.
 */
package com.zentalix.rock.gdtraffic.subview;

public interface PopCallback {
	public void callback(Object value);
}
