/*
 * Lets callers cancel a service's pending replies and give it an Android context.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.Context;

public interface ServicesI {

    public void cancel();

    public void setContext(Context context);
}
