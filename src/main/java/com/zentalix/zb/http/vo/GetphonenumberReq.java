package com.zentalix.zb.http.vo;

/**
 * Request of the command getusernumber: sent as its XML (see {@link Req#getReqXml()}).
 */
public class GetphonenumberReq extends Req {
}
