/*
 * Copies device records field by field between the two HTTP response shapes; only the fields named
 * in each method move across.
 */
package com.zentalix.rock.gdtraffic.vo;

import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.MydevicelistResp;

public class VoUtil {

	public static DevicelistResp mydevicelistResp2DevicelistResp(MydevicelistResp m) {
		DevicelistResp d = new DevicelistResp();
		d.setId(m.getId());
		d.setName(m.getName());
		d.setType(m.getType());
		d.setIpaddress(m.getIpaddress());
		d.setPort(m.getPort());
		d.setStatus(m.getStatus());
		d.setRtsp_server(m.getRtsp_server());
		d.setRtsp_port(m.getRtsp_port());
		d.setUrl(m.getUrl());
		d.setCh(m.getCh());
		d.setEncode_type(m.getEncode_type());
		d.setGroupid(m.getGroupid());
		d.setImgurl(m.getImgurl());
		d.setDevice_username(m.getDevice_username());
		d.setDevice_password(m.getDevice_password());

		// Angle and seqid are not read from m but fixed, so every converted record gets angle 0.0
		// and seqid "-1".
		d.setAngle(0.0F);
		
		d.setSeqid("-1");
		
		return d;
	}

	/**
	 * The reverse copy drops ipaddress, port, status, rtsp_server, rtsp_port, angle and seqid, so
	 * a round trip through both methods loses those values.
	 */
	public static MydevicelistResp devicelistResp2MydevicelistResp(DevicelistResp d) {
		MydevicelistResp m = new MydevicelistResp();
		m.setId(d.getId());
		m.setName(d.getName());
		m.setType(d.getType());
		m.setUrl(d.getUrl());
		m.setCh(d.getCh());
		m.setEncode_type(d.getEncode_type());
		m.setGroupid(d.getGroupid());
		m.setImgurl(d.getImgurl());
		m.setDevice_username(d.getDevice_username());
		m.setDevice_password(d.getDevice_password());
		return m;
	}
    
}
