/*
 * Builds a new DB helper on each call instead of caching one.
 */
package com.zentalix.rock.gdtraffic.sqllite;

import android.content.Context;

public class DBUtil {
	
	public static DB bopDB(Context context){
		return new DB(context);
	}
	
}
