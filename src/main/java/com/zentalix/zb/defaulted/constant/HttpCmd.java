package com.zentalix.zb.defaulted.constant;

/**
 * The back-end's commands. {@link #getValue()} is the name sent in the request's func header.
 */
public enum HttpCmd {
	advertise,
	aj_licenseinfo,
	backup_ab,
	bindimei,
	calltaxiinfo,
	cancelorder,
	cardrivenumberinfo,
	checkorder,
	configmygroup,
	devicelist,
	editpwd,
	findproductlist,
	findpwd,
	getbaseinfo,
	getgasstation,
	getparkinglot,
	getusernumber,
	getuserpassword,
	grouplist,
	illegalinfo,
	illegalorder,
	imeilogin,
	limitroadinfo,
	login,
	mediaserverList,
	mobileclientcfg,
	mydevicelist,
	non_business_users_req_checkcode,
	productlist,
	reguser,
	reportbits,
	sendsms_ab,
	submitadvertiseclickevent,
	sumbitadslaccount,
	trafficinfo,
	trafficinfocontent,
	userinfo,
	validcode,
	validcodelogin;

	public String getValue() {
		return name();
	}
}
