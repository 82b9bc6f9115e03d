/*
 * Builds the text of an RTSP DESCRIBE request from the session's data source: the request line, a
 * CSeq taken from the session counter, then headers carrying Base64-encoded credentials, device
 * type, channel, connection type and UID, ended by an empty line; getCommandBytes returns the same
 * text as bytes.
 */
package com.zentalix.rock.rtsp.cmd.udp;

import android.util.Log;

import com.zentalix.zb.util.Base64Util;

public class DescribeRequest extends CommandRequest {

	public DescribeRequest(Session rtspInfo) {
		super(rtspInfo);
	}

	@Override
	public String getCommand() {
		StringBuilder sb=new StringBuilder();
		sb.append("DESCRIBE ").append(rtspInfo.getDataSource().getRtspUrl()).append(Session.VERSION);
		// CSeq takes the current number and addSeq then bumps it, so each call of getCommand or
		// getCommandBytes uses up one sequence number.
		sb.append("CSeq: ").append(rtspInfo.getSeq()).append("\r\n");
		rtspInfo.addSeq();// 序号+1
		sb.append("Accept: application/sdp").append("\r\n");
		sb.append("User-Agent: Andriod").append("\r\n");
		sb.append("Language: zh-CN, zh, * ").append("\r\n");
        sb.append("RegionData: 0 ").append("\r\n");
		sb.append("Auth: "+Base64Util.getBASE64(rtspInfo.getDataSource().getUsername()+":"+rtspInfo.getDataSource().getPassword())).append("\r\n");
		sb.append("DeviceType: "+rtspInfo.getDataSource().getCpuType()).append("\r\n");
		// The extra credential header is only added when the second username is neither null nor
		// empty.
		if(rtspInfo.getDataSource().getAuth2_username()!=null&&!"".equals(rtspInfo.getDataSource().getAuth2_username()))
			sb.append("Auth2: "+Base64Util.getBASE64(rtspInfo.getDataSource().getAuth2_username()+":"+rtspInfo.getDataSource().getAuth2_password())).append("\r\n");
		sb.append("CH: "+rtspInfo.getDataSource().getCh()).append("\r\n");
		sb.append("Auth2: "+Base64Util.getBASE64(rtspInfo.getDataSource().getUseraccount()+":"+rtspInfo.getDataSource().getUserpassword())).append("\r\n");
		sb.append("AuthCode: ").append("\r\n");
		sb.append("ConnectType: "+rtspInfo.getDataSource().getConntype()).append("\r\n");
		sb.append("IotcUid: "+rtspInfo.getDataSource().getTutk_uid()).append("\r\n");
		// RTSP needs this empty line to mark the end of the headers.
		sb.append("\r\n");
		// the request carries credentials, so only its length is logged
		Log.i("data", "DescribeRequest: "+sb.length()+" chars");
		return sb.toString();
	}

	@Override
	public byte[] getCommandBytes() {
		return getCommand().getBytes();
	}

}
