/*
 * Holds the app's cached session data in one shared object and persists it to a file on external
 * storage so it survives restarts. getInstance hands out the live object, and readFromFile
 * replaces it with the stored copy only when no usable cache is in memory. writeToFile saves it,
 * and createCacheFile and deleteCacheFile manage the file. reset and resetFPGP clear different
 * subsets of state; both keep baseinfo, applicationIdUrl, loginUser and the two advertisement
 * responses. Every field that is not transient is written with the object, so anything stored
 * here, including the contents of the lists and maps, must itself be Serializable or writeToFile
 * fails.
 */
package com.zentalix.rock.gdtraffic.vo;

import android.os.Environment;
import android.util.Log;

import com.zentalix.zb.http.vo.AdvertiseResp;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GetgasstationResp;
import com.zentalix.zb.http.vo.GetparkinglotResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.UserInfoResp;
import com.zentalix.zb.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One process-wide instance serves as the cache; callers read and replace its fields through the
 * getters and setters, which hand back live references rather than copies.
 */
public class DataCache implements Serializable{

	// 数据缓存类
	private static DataCache instance;

	/**
	 * Kept fixed so a stored file still matches this class after recompiling; if it changes, old
	 * files fail to read and readFromFile falls back to a fresh, reset cache.
	 */
	private static final long serialVersionUID = 1;
	//基本系统信息
	private GetbaseinfoResp baseinfo = null;
	private String applicationIdUrl;
	/**
	 * Starts non-null, and neither reset nor resetFPGP replaces it, so the login survives both.
	 */
	public User loginUser = new User();
	
	//产品列表
	private List<FindproductlistResp> products = new ArrayList<FindproductlistResp>();
	//云镜列表
	private List<DevicelistResp> deviceList = new ArrayList<DevicelistResp>();// 云镜设备列表
	/**
	 * A raw list, so element types are not checked here; whatever is put in must be Serializable
	 * for writeToFile to succeed.
	 */
	private List myDevices = new ArrayList();
	
	// 加油站或停车场所有城市的组织树
	private CityDatas groups;
	/**
	 * Like groups, these CityDatas fields stay null on a newly constructed instance until reset,
	 * resetFPGP or a setter fills them.
	 */
	private CityDatas gasstations;
	private CityDatas parkinglots;
	private CityDatas callTaxiInfos;
	private CityDatas devices;
	private List notifys = new ArrayList();
	
	private UserInfoResp currentUserInfoResp;
	private DevicelistResp currentPalyDevice;
	private GetgasstationResp currentGasstationResp;
	private GetparkinglotResp currentParkinglotResp;
	/**
	 * These three maps are read loosely by key; the traffic map's "title" entry is only used for
	 * logging.
	 */
	private Map<String,Object> currentTrafficInfo;
	private Map<String,Object> currentCallTaxiInfo;
	private Map<String,Object> currentLimitRoadInfo;
	private GrouplistResp currentGroup;
	//当前加油站组名
	private String currentGasStationGroupName;
	//当前停车场组名
	private String currentParkinglotGroupName;
	
	private FindproductlistResp defautFindproductlistResp;
	private FindproductlistResp currentFindproductlistResp;
	
	private AdvertiseResp homeAdResp;
	private AdvertiseResp playViewAdeResp;
	//视频源
	private Map<String, Vector<MediaServerlistResp>> currentAccoutMediaServers = new HashMap<String, Vector<MediaServerlistResp>>();
	/**
	 * Transient, so it is never written to the file; after deserialization it would be null, which
	 * is why readFromFile recreates it.
	 */
	private transient ByteArrayOutputStream outStream;
	
	/**
	 * Private so other classes obtain the cache only through getInstance or readFromFile.
	 */
	private DataCache(){
	}
	
	/**
	 * Creates the instance lazily on first call; its CityDatas fields are still null until reset
	 * or readFromFile has run.
	 */
	public static DataCache getInstance(){
		if(instance == null){
			instance=new DataCache();
		}
		return instance;
	}
	
	/**
	 * Full clear used when the session data must start over: it also drops products, media
	 * servers, the current user info and the current product. It replaces collections with new
	 * objects instead of clearing them, so lists a caller already holds keep their old contents.
	 */
	public void reset(){
		this.currentAccoutMediaServers = new HashMap<String, Vector<MediaServerlistResp>>();
		products = new ArrayList<FindproductlistResp>();
		myDevices = new ArrayList();
		groups = new CityDatas();
		devices = new CityDatas();
		
		notifys = new ArrayList();
		
		gasstations = new CityDatas();
		parkinglots = new CityDatas();
		callTaxiInfos = new CityDatas();
		this.currentUserInfoResp = null;
		this.currentPalyDevice = null;
		this.currentGasstationResp = null;
		this.currentParkinglotResp = null;
		this.currentTrafficInfo = null;
		this.currentCallTaxiInfo = null;
		this.currentLimitRoadInfo = null;
		this.currentGroup = null;
		this.currentGasStationGroupName = null;
		this.currentParkinglotGroupName = null;
		this.defautFindproductlistResp = null;
		this.currentFindproductlistResp = null;
		outStream = new ByteArrayOutputStream();
	}
	
	/**
	 * Lighter clear than reset: products, currentAccoutMediaServers, currentUserInfoResp and
	 * currentFindproductlistResp are kept, while device, group, station, parking and taxi data are
	 * dropped.
	 */
	public void resetFPGP(){
		myDevices = new ArrayList();
		groups = new CityDatas();
		devices = new CityDatas();
		
		notifys = new ArrayList();
		
		gasstations = new CityDatas();
		parkinglots = new CityDatas();
		callTaxiInfos = new CityDatas();
		this.currentPalyDevice = null;
		this.currentGasstationResp = null;
		this.currentParkinglotResp = null;
		this.currentTrafficInfo = null;
		this.currentCallTaxiInfo = null;
		this.currentLimitRoadInfo = null;
		this.currentGroup = null;
		this.currentGasStationGroupName = null;
		this.currentParkinglotGroupName = null;
		// Only the default product is cleared, so getCurrentFindproductlistResp keeps returning
		// the current product if one was set.
		this.defautFindproductlistResp = null;
		outStream = new ByteArrayOutputStream();
	}

	



	public GetbaseinfoResp getBaseinfo() {
		return baseinfo;
	}

	public void setBaseinfo(GetbaseinfoResp baseinfo) {
		this.baseinfo = baseinfo;
	}

	public String getApplicationIdUrl() {
		return applicationIdUrl;
	}

	public void setApplicationIdUrl(String applicationIdUrl) {
		this.applicationIdUrl = applicationIdUrl;
	}

	
	public User getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(User loginUser) {
		this.loginUser = loginUser;
	}

	public List<FindproductlistResp> getProducts() {
		return products;
	}

	public void setProducts(List<FindproductlistResp> products) {
		this.products = products;
	}

	public List getMyDevices() {
		return myDevices;
	}

	public void setMyDevices(List myDevices) {
		this.myDevices = myDevices;
	}

	public UserInfoResp getCurrentUserInfoResp() {
		return currentUserInfoResp;
	}

	public void setCurrentUserInfoResp(UserInfoResp currentUserInfoResp) {
		this.currentUserInfoResp = currentUserInfoResp;
	}

	public DevicelistResp getCurrentPalyDevice() {
		return currentPalyDevice;
	}

	public void setCurrentPalyDevice(DevicelistResp currentPalyDevice) {
		this.currentPalyDevice = currentPalyDevice;
	}

	public Map<String, Vector<MediaServerlistResp>> getCurrentAccoutMediaServers() {
		return currentAccoutMediaServers;
	}

	public void setCurrentAccoutMediaServers(Map<String, Vector<MediaServerlistResp>> currentAccoutMediaServers) {
		this.currentAccoutMediaServers = currentAccoutMediaServers;
	}

	public GrouplistResp getCurrentGroup() {
		return currentGroup;
	}

	public void setCurrentGroup(GrouplistResp currentGroup) {
		this.currentGroup = currentGroup;
	}

	public String getCurrentGasStationGroupName() {
		return currentGasStationGroupName;
	}

	public void setCurrentGasStationGroupName(String currentGasStationGroupName) {
		this.currentGasStationGroupName = currentGasStationGroupName;
	}

	public String getCurrentParkinglotGroupName() {
		return currentParkinglotGroupName;
	}

	public void setCurrentParkinglotGroupName(String currentParkinglotGroupName) {
		this.currentParkinglotGroupName = currentParkinglotGroupName;
	}

	public FindproductlistResp getCurrentFindproductlistResp() {
		// Returns the explicitly chosen product, falling back to the default when none is set; if
		// both are null the caller gets null.
		if(currentFindproductlistResp==null||currentFindproductlistResp.equals("")){
			return defautFindproductlistResp;
		}
		return currentFindproductlistResp;
	}

	public void setCurrentFindproductlistResp(FindproductlistResp currentFindproductlistResp) {
		this.currentFindproductlistResp = currentFindproductlistResp;
	}

	public FindproductlistResp getDefautFindproductlistResp() {
		return defautFindproductlistResp;
	}

	public void setDefautFindproductlistResp(FindproductlistResp defautFindproductlistResp) {
		this.defautFindproductlistResp = defautFindproductlistResp;
	}

	public GetgasstationResp getCurrentGasstationResp() {
		return currentGasstationResp;
	}

	public void setCurrentGasstationResp(GetgasstationResp currentGasstationResp) {
		this.currentGasstationResp = currentGasstationResp;
	}

	public GetparkinglotResp getCurrentParkinglotResp() {
		return currentParkinglotResp;
	}

	public void setCurrentParkinglotResp(GetparkinglotResp currentParkinglotResp) {
		this.currentParkinglotResp = currentParkinglotResp;
	}

	public List getNotifys() {
		return notifys;
	}

	public void setNotifys(List notifys) {
		this.notifys = notifys;
	}

	public Map<String, Object> getCurrentTrafficInfo() {
		// Logs only the "title" entry, or null when no map is set, so the whole map is not written
		// to the log.
		Log.i("data", "currentTrafficInfo:" + (currentTrafficInfo == null ? null : currentTrafficInfo.get("title")));
		return currentTrafficInfo;
	}

	public void setCurrentTrafficInfo(Map<String, Object> currentTrafficInfo) {
		this.currentTrafficInfo = currentTrafficInfo;
		Log.i("data", "this.currentTrafficInfo:" + (this.currentTrafficInfo == null ? null : this.currentTrafficInfo.get("title")));
	}

	public Map<String, Object> getCurrentCallTaxiInfo() {
		return currentCallTaxiInfo;
	}

	public void setCurrentCallTaxiInfo(Map<String, Object> currentCallTaxiInfo) {
		this.currentCallTaxiInfo = currentCallTaxiInfo;
	}

	public Map<String, Object> getCurrentLimitRoadInfo() {
		return currentLimitRoadInfo;
	}

	public void setCurrentLimitRoadInfo(Map<String, Object> currentLimitRoadInfo) {
		this.currentLimitRoadInfo = currentLimitRoadInfo;
	}

	public CityDatas getGroups() {
		return groups;
	}

	public void setGroups(CityDatas groups) {
		this.groups = groups;
	}

	public CityDatas getGasstations() {
		return gasstations;
	}

	public void setGasstations(CityDatas gasstations) {
		this.gasstations = gasstations;
	}

	public CityDatas getParkinglots() {
		return parkinglots;
	}

	public void setParkinglots(CityDatas parkinglots) {
		this.parkinglots = parkinglots;
	}

	public CityDatas getCallTaxiInfos() {
		return callTaxiInfos;
	}

	public void setCallTaxiInfos(CityDatas callTaxiInfos) {
		this.callTaxiInfos = callTaxiInfos;
	}

	public CityDatas getDevices() {
		return this.devices;
	}

	public void setDevices(CityDatas devices) {
		this.devices = devices;
	}

	/**
	 * Per-category container pairing a raw list of entries with the product it belongs to. Being a
	 * non-static inner class, each instance holds a hidden reference to its enclosing DataCache,
	 * which serialization writes along with it.
	 */
	public class CityDatas implements Serializable {
		private List datas = new ArrayList();
		/**
		 * Starts as an empty product object rather than null, so getProduct on a fresh CityDatas
		 * does not return null.
		 */
		private FindproductlistResp product = new FindproductlistResp();

		public List getDatas() {
			return datas;
		}

		public void setDatas(List datas) {
			this.datas = datas;
		}

		public FindproductlistResp getProduct() {
			return product;
		}

		public void setProduct(FindproductlistResp product) {
			this.product = product;
		}
	}

	public AdvertiseResp getHomeAdResp() {
		return homeAdResp;
	}

	public void setHomeAdResp(AdvertiseResp homeAdResp) {
		this.homeAdResp = homeAdResp;
	}

	public AdvertiseResp getPlayViewAdeResp() {
		return playViewAdeResp;
	}

	public void setPlayViewAdeResp(AdvertiseResp playViewAdeResp) {
		this.playViewAdeResp = playViewAdeResp;
	}
	
	public ByteArrayOutputStream getOutStream() {
		return outStream;
	}

	public void setOutStream(ByteArrayOutputStream outStream) {
		this.outStream = outStream;
	}

	
	/**
	 * 反序列化对象
	 */
	public static void readFromFile(){
		// The file is read only when nothing usable is in memory; an instance that already has
		// baseinfo is never overwritten by the stored copy.
		if(instance==null||instance.getBaseinfo() == null){
			ObjectInputStream ois= null;
			try {
				ois = new ObjectInputStream(new FileInputStream(Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin")) {
					// The file lies on shared storage, so only the classes a cache holds are read:
					// the app's own, java.lang and java.util ones, and arrays of these or of primitives.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Strips array markers so arrays are checked by their element type:
						// "[Ljava.lang.String;" becomes "java.lang.String;", and a primitive array
						// such as "[[B" becomes "B".
						String name = desc.getName().replaceFirst("^\\[+L?", "");
						// The length check lets one-letter primitive array codes through, while
						// every other name must fall under one of the three allowed prefixes.
						if (name.length() > 1 && !name.startsWith("com.zentalix.") && !name.startsWith("java.lang.")
								&& !name.startsWith("java.util.")) {
							throw new InvalidClassException(desc.getName(), "not a cache class");
						}
						return super.resolveClass(desc);
					}
				};
				// A file holding a different type ends in a ClassCastException, which lands in the
				// catch below like any other read failure.
				instance = (DataCache) ois.readObject();
				// Needed because outStream is transient and comes back null from readObject.
				instance.outStream = new ByteArrayOutputStream();
				try {
					ois.close();
				} catch (Exception e) {
				}
				
				LogUtil.info(DataCache.class,"-----------------------------反序列化对象成功-----------------------------");
			} catch (Exception e) {
				// Any failure, whether a missing file, an empty file from createCacheFile, a
				// rejected class or corrupt data, leaves a fresh cache after reset instead of an
				// exception for the caller.
				instance= new DataCache();
				instance.reset();
				LogUtil.info(DataCache.class,"反序列化对象失败");
			}
		}else{
			LogUtil.info(DataCache.class,"-----------------------------内存中存在,不需反序列化对象-----------------------------");
		}
		
	}
	
	/**
	 * 序列化对象
	 */
	public static void writeToFile(){
		try {

			// FileOutputStream cannot create missing folders, so createCacheFile (which calls
			// mkdirs) must have run at least once for this to succeed.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin"));
			// Writes whatever instance currently holds, together with the whole graph of objects
			// it references.
			oos.writeObject(instance);
		    oos.flush();
		    try {
		    	oos.close();
			} catch (Exception e) {
			}
			LogUtil.info(DataCache.class,"++++++++++++++++++++++++++++++++++序列化对象成功++++++++++++++++++++++++++++++++++");
		} catch (Exception e) {
			// Failures are only logged; the caller is not told the cache was not saved.
			LogUtil.info(DataCache.class,"序列文件失败");
		}
	}
	
	/**
	 * 删除序列化文件
	 */
	public static void deleteCacheFile(){
		
		try {
			// Uses the same path that readFromFile and writeToFile use, so after this the next
			// readFromFile without an in-memory cache falls back to a fresh, reset instance.
			File file = new File(Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin");
			if(file.exists()){
				file.delete();
			}
			
			LogUtil.info(DataCache.class,"删除"+Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin成功");
		} catch (Exception e) {
			LogUtil.info(DataCache.class,"删除序列文件");
		}
		
	}
	
	public static void createCacheFile(){
		try {

			// Builds the same path the other methods use, split into folder and name so
			// getParentFile gives the folder to create.
			File f = new File(Environment.getExternalStorageDirectory()+"/netviom/serializable/", "trafficinpad.bin");
			// An existing file is deleted so createNewFile below leaves an empty file; otherwise
			// the folders are created first so the file can be made.
			if (f.exists()) {
				//删除文件重新创建
				f.delete();
			} else {
				//创建文件夹
				f.getParentFile().mkdirs();
			}
			try {
				// Failure here is ignored and the success message below is still logged.
				f.createNewFile();
			} catch (IOException e) {
			}
			LogUtil.info(DataCache.class,"创建"+Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin成功");
		} catch (Exception e) {
			LogUtil.info(DataCache.class,"创建"+Environment.getExternalStorageDirectory()+"/netviom/serializable/trafficinpad.bin失败");
		}
	}
	
	/**
	 * A debugging string that covers only some fields: callTaxiInfos, the taxi and limit-road
	 * maps, the group names and the advertisements are left out.
	 */
	public String print(){
		return "DataCache [baseinfo=" + baseinfo + ", applicationIdUrl=" + applicationIdUrl + ", loginUser="
				+ loginUser + ", products=" + products + ", myDevices=" + myDevices + ", groups=" + groups
				+ ", gasstations=" + gasstations + ", parkinglots=" + parkinglots + ", devices=" + devices
				+ ", notifys=" + notifys + ", currentUserInfoResp=" + currentUserInfoResp + ", currentPalyDevice="
				+ currentPalyDevice + ", currentGasstationResp=" + currentGasstationResp
				+ ", currentParkinglotResp=" + currentParkinglotResp + ", currentTrafficinfo=" + currentTrafficInfo
				+ ", currentGroup=" + currentGroup + ", defautFindproductlistResp=" + defautFindproductlistResp
				+ ", currentFindproductlistResp=" + currentFindproductlistResp + ", currentAccoutMediaServers="
				+ currentAccoutMediaServers + "]";
	}

	
}
