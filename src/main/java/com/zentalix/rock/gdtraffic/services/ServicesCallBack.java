/*
 * Receives the outcome of a service request; only success must be implemented, and both failure
 * hooks do nothing by default.
 */
package com.zentalix.rock.gdtraffic.services;

import java.util.Vector;

public abstract class ServicesCallBack {
    public abstract void successCallback(Vector  vector);

    /**
     * 用户的XML返回值不是200
     */
    public void  shandleXmlNot200(int xmlStatus){};
    /**
     * 用户的HTTP返回值不是200
     */
    public void shandleHttpNot200(int httpStatus) {
        
    };

}
