/*
 * Holds the state of one RTSP exchange with a media server: the device data source, remote and
 * local addresses, the CSeq counter, session id, track and SPS/PPS strings, status, and the
 * RTP/RTCP port numbers for video and voice on the client, server and JNI sides. The constructor
 * parses the server address from the RTSP URL and picks random client port pairs; requests such as
 * DescribeRequest read the counter and data source while building their commands, and responses
 * can be kept in the rtspResponses map.
 */
package com.zentalix.rock.rtsp.cmd.udp;

import android.util.Log;

import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MediaServerUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Session {
	/**
	 * VERSION carries its own leading space and CRLF, so it can be appended straight after the URL
	 * to finish the request line.
	 */
	public static final String VERSION = " RTSP/1.0\r\n";
	public static final String RTSP_OK = "RTSP/1.0 200 OK";

	private Map<String, CommandResponse> rtspResponses=new HashMap<String, CommandResponse>();
	//设备信息
	private DataSource dataSource;
	
	// 远程流媒体服务器ip地址
	private InetSocketAddress remoteAddress;
	// 本机IP地址
	private InetSocketAddress localAddress;
	// 流id
	private String sessionid;
	// 命令的顺序号
	private int seq;
	// 流信息
	private String trackInfo;
	// rtsp状态
	private RtspStatus rtspStatus;
	private String type; 
	private String sps;//sps
	private String pps;//pps
	
	private int jniRtpPort;//接收视频
	private int jniRtcpPort;//接收视频
	
	private int voiceJniRtpPort;//接收音频
	private int voiceJniRtcpPort;//接收音频
	
	private int clientRtpPort;
	private int clientRtcpPort;
	private int serverRtpPort;
	private int serverRtcpPort;
	private long startSeq;
	private long startTimestemp;
	private int status;
	
	//语音
	private int voiceClientRtpPort;
	private int voiceClientRtcpPort;
	private int voiceServerRtpPort;
	private int voiceServerRtcpPort;
	
	public Session(DataSource dataSource) {
		this.dataSource=dataSource;
		String sip = MediaServerUtil.getRtspIpForUrl(dataSource.getRtspUrl());
		int sport = MediaServerUtil.getRtspPortForUrl(dataSource.getRtspUrl());
		Log.i("data", "sip:"+sip+",sport:"+sport);
		// createUnresolved stores the host name without a DNS lookup, so building a Session never
		// touches the network for the remote side.
		remoteAddress=InetSocketAddress.createUnresolved(sip, sport);
		LogUtil.info(getClass(), remoteAddress.getHostName());
		try {
			//设置本机ip
			localAddress=new InetSocketAddress(InetAddress.getByName("127.0.0.1"),0);
		} catch (Exception e) {
			// A lookup failure becomes an unchecked exception, so the constructor either completes
			// or throws.
			throw new RuntimeException("获取本地IP出错.");
		}
		sessionid="";
		// The counter starts at 1, so the first request built carries CSeq 1.
		seq=1;
		trackInfo="";
		rtspStatus=RtspStatus.init;
		
		// nextInt(45535) gives 0..45534, plus 10000 gives 10000..55534; odd values drop by one to
		// make the RTP port even, e.g. 23457 becomes 33457 then 33456, with RTCP on 33457.
		int temp = new Random().nextInt(45535);
		temp += 10000;
		if (temp % 2 != 0) {
			temp--;
		}
		
		if(temp<1024||temp>65535){
			temp=55554;
		}		
		clientRtpPort=temp;
		// RTCP always takes the odd port right after the even RTP port.
		clientRtcpPort=clientRtpPort+1;
		
		// The voice pair is drawn the same way with a new Random, independent of the video pair.
		temp = new Random().nextInt(45535);
		temp += 10000;
		if (temp % 2 != 0) {
			temp--;
		}
		
		if(temp<1024||temp>65535){
			temp=55552;
		}
		voiceClientRtpPort=temp;
		voiceClientRtcpPort=voiceClientRtpPort+1;

		// Unlike the pairs above, this port is not forced even and gets no partner, so it lies
		// anywhere in 10000..55534.
		temp = new Random().nextInt(45535);
		temp += 10000;
		if(temp<1024||temp>65535){
			temp=55550;
		}
		jniRtspPort=temp;
	}
	
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	public int getSeq() {
		return seq;
	}

	/**
	 * Post-increment: the old value is returned and the stored counter moves on, so getSeq
	 * afterwards reads one higher.
	 */
	public int addSeq() {
		return seq++;
	}

	public String getTrackInfo() {
		return trackInfo;
	}
	public void setTrackInfo(String trackInfo) {
		this.trackInfo = trackInfo;
	}
	public RtspStatus getRtspStatus() {
		return rtspStatus;
	}
	public void setRtspStatus(RtspStatus rtspStatus) {
		this.rtspStatus = rtspStatus;
	}
	public int getClientRtpPort() {
		return clientRtpPort;
	}

	public int getClientRtcpPort() {
		return clientRtcpPort;
	}

	public int getServerRtpPort() {
		return serverRtpPort;
	}

	/**
	 * Both server-port setters log the value they store.
	 */
	public void setServerRtpPort(int serverRtpPort) {
		LogUtil.info(getClass(), "设置流媒体RTP PORT:"+serverRtpPort);
		this.serverRtpPort = serverRtpPort;
	}

	public int getServerRtcpPort() {
		return serverRtcpPort;
	}

	public void setServerRtcpPort(int serverRtcpPort) {
		LogUtil.info(getClass(), "设置流媒体RTCP PORT:"+serverRtcpPort);
		this.serverRtcpPort = serverRtcpPort;
	}

	public long getStartSeq() {
		return startSeq;
	}

	public void setStartSeq(long startSeq) {
		this.startSeq = startSeq;
	}

	public long getStartTimestemp() {
		return startTimestemp;
	}

	public void setStartTimestemp(long startTimestemp) {
		this.startTimestemp = startTimestemp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(InetSocketAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public InetSocketAddress getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(InetSocketAddress localAddress) {
		this.localAddress = localAddress;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getPps() {
		return pps;
	}

	public void setPps(String pps) {
		this.pps = pps;
	}

	public String getSps() {
		return sps;
	}

	public void setSps(String sps) {
		this.sps = sps;
	}

	/**
	 * Returns the map itself, so changes by the caller show up in this session.
	 */
	public Map<String, CommandResponse> getRtspResponses() {
		return rtspResponses;
	}

	public void setRtspResponses(Map<String, CommandResponse> rtspResponses) {
		this.rtspResponses = rtspResponses;
	}

	public int getJniRtpPort() {
		return jniRtpPort;
	}

	public void setJniRtpPort(int jniRtpPort) {
		this.jniRtpPort = jniRtpPort;
	}

	public int getJniRtcpPort() {
		return jniRtcpPort;
	}

	public void setJniRtcpPort(int jniRtcpPort) {
		this.jniRtcpPort = jniRtcpPort;
	}

	public int getVoiceServerRtpPort() {
		return voiceServerRtpPort;
	}

	public void setVoiceServerRtpPort(int voiceServerRtpPort) {
		this.voiceServerRtpPort = voiceServerRtpPort;
	}

	public int getVoiceServerRtcpPort() {
		return voiceServerRtcpPort;
	}

	public void setVoiceServerRtcpPort(int voiceServerRtcpPort) {
		this.voiceServerRtcpPort = voiceServerRtcpPort;
	}

	public int getVoiceClientRtpPort() {
		return voiceClientRtpPort;
	}

	public void setVoiceClientRtpPort(int voiceClientRtpPort) {
		this.voiceClientRtpPort = voiceClientRtpPort;
	}

	public int getVoiceClientRtcpPort() {
		return voiceClientRtcpPort;
	}

	public void setVoiceClientRtcpPort(int voiceClientRtcpPort) {
		this.voiceClientRtcpPort = voiceClientRtcpPort;
	}

	public int getVoiceJniRtpPort() {
		return voiceJniRtpPort;
	}

	public void setVoiceJniRtpPort(int voiceJniRtpPort) {
		this.voiceJniRtpPort = voiceJniRtpPort;
	}

	public int getVoiceJniRtcpPort() {
		return voiceJniRtcpPort;
	}

	public void setVoiceJniRtcpPort(int voiceJniRtcpPort) {
		this.voiceJniRtcpPort = voiceJniRtcpPort;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Package-private field, already filled by the constructor with the random value above.
	 */
	int jniRtspPort;
	public int getJniRtspPort() {
		return jniRtspPort;
	}

	public void setJniRtspPort(int jniRtspPort) {
		this.jniRtspPort = jniRtspPort;
	}
	
	
}
