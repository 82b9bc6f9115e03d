/*
 * Lets the user pick a city from a list, then either saves it as the user's default city or
 * reloads the cached data for that city. A row click looks up the matching product and asks for
 * confirmation. From ConfigPage, confirming saves the per-user default-city setting and returns to
 * BottomMenuHomePage. Otherwise it runs initsGroup, initsDevice, initsGasStation and
 * initsParkinglot in turn through their service callbacks. These share the isConnect flag, the
 * static endCity and the selected product curfr. After the last step succeeds, initCityID looks up
 * the city ID in the citylist XML resource, and the name and ID are saved to settings.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.services.DeviceServices;
import com.zentalix.rock.gdtraffic.services.GasServices;
import com.zentalix.rock.gdtraffic.services.ParkinglotServices;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SwicthCityPage extends SuperTopTitleActivity {

	CornerListView cityListView;
	TextView curCityTV;
	/**
	 * Product of the clicked row; the confirm listener and initsParkinglot read it after the
	 * click, so it must stay set until the chain ends.
	 */
	FindproductlistResp curfr;
	private TextView chooseCity;
	/** 是否有网络链接 **/
	private boolean isConnect = true;
	/**
	 * 如果用户再次选择的城市与初始城市不相同，则需要重新按顺序请求（1.请求设备组，2.请求设备列表，3.请求加油站列表，4.请求车位列表）
	 * 
	 */
	public static String endCity;

	/**
	 * Class name of the launching screen, read from the "from" extra; when it equals ConfigPage's
	 * name the page works in default-city mode.
	 */
	private String from = "";

	String startCity; // 初始城市
	
	/**
	 * 当前城市名称
	 */
	private String curCityName;
	
	/**
	 * 当前城市ID.
	 */
	private String curCityId;
	
	String productCode = "";
	private List<FindproductlistResp> products = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.a_activity_swicth_city_page_l);
		super.initConfig("城市选择", true, "", true, "");

		// The launching intent must carry extras with a "from" string, because initData calls
		// equalsIgnoreCase on it.
		Bundle data = getIntent().getExtras();
		from = data.getString("from");

		curCityTV = (TextView) this.findViewById(R.id.cur_city);
		cityListView = (CornerListView) this.findViewById(R.id.city_list);
		chooseCity = (TextView) findViewById(R.id.choose_city);

		initData();
	}

	private void initData() {

		// The start city is the current product's city, falling back to the default product's city
		// when that is null or empty.
		startCity = DataCache.getInstance().getCurrentFindproductlistResp()
				.getCity();
		if (startCity == null || startCity.equalsIgnoreCase("")) {
			startCity = DataCache.getInstance().getDefautFindproductlistResp()
					.getCity();
		}
		
		// The settings key is "DEFULT_CIYT_" followed by the login username; with no stored value
		// the start city is used.
		curCityName = settings.getString("DEFULT_CIYT_"+getApp().getLoginUser().getUsername(), startCity);
		
		// From ConfigPage the label shows the login user's city; otherwise it shows the city of
		// the product the cached devices belong to. "市" is appended in both cases.
		if (from.equalsIgnoreCase(ConfigPage.class.getName())) {
			chooseCity.setText("已选择默认城市");
			curCityTV.setText(getApp().getLoginUser().getCity() + "市");
		} else {
			chooseCity.setText("已选择当前城市");
			String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
			curCityTV.setText(dataCity + "市");
		}

		// Rows display AppStaticData.cityNameList, but a click indexes products by the same
		// position, so both lists must share order and length.
		products = DataCache.getInstance().getProducts();
		SimpleAdapter adapter = new SimpleAdapter(// 有多少个Item,从这里拿
				SwicthCityPage.this, AppStaticData.cityNameList,
				R.layout.a_activity_swicth_city_item_l, new String[] { "city_name" },
				new int[] { R.id.city_name });
		cityListView.setAdapter(adapter);
		// 点击ListView项获取产品
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// endCity is static, so it outlives this instance, and the gas-station and
				// parking-lot queries read it later.
				curfr = products.get(position);
				endCity = curfr.getCity();

				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						progressDialog.setMessage("正在检查数据更新……");
						progressDialog.show();

						// Separately from the reload, a background thread posts message 0x1122 to
						// myHandler after 10 seconds; the code below starts at once without
						// waiting for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(10000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 0x1122;
								myHandler.sendMessage(msg);
							}
						}).start();
						
						FindproductlistResp currentProduct = DataCache.getInstance()
								.getCurrentFindproductlistResp();

						// Choosing the product that is already current only closes the dialog and
						// shows a notice; nothing is stored or reloaded.
						if (curfr.equals(currentProduct)) {
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							showToolTipText("当前数据即为该城市数据，无需更改！");
						
						} else {
							
								if (from
										.equalsIgnoreCase(ConfigPage.class.getName())) 
								{
									if(progressDialog.isShowing()){
										progressDialog.dismiss();
									}
									// Default-city mode saves the pick under the per-user key read
									// in initData, then returns to the home page with
									// FLAG_ACTIVITY_CLEAR_TOP, marking this page as the source.
									settings.edit().putString("DEFULT_CIYT_"+getApp().getLoginUser().getUsername(),endCity).commit();
										
									curCityName = endCity;	
									
									AppStaticData.isChangeCity = true;
										
									Bundle bundle = new Bundle();
									bundle.putString("from",
										SwicthCityPage.class.getName());
									Intent mIntent = new Intent(
										SwicthCityPage.this,
										BottomMenuHomePage.class);
									mIntent.putExtras(bundle);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mIntent);
	
									SwicthCityPage.this.finish();
	
								} else {
	
									// The reload runs as a chain: groups, then devices, then gas
									// stations, then parking lots. Each step starts from the
									// previous step's success callback. A failure of an
									// earlier attempt does not stop this one.
									isConnect = true;
									initsGroup(curfr);
	
								}
							}
						}
					};
				
					// Title and text differ by mode, but both dialogs run the same
					// confirmListener.
					if (from.equalsIgnoreCase(ConfigPage.class.getName())) {
						showConfirmDialog("设置默认城市", "设置默认城市为("
								+ endCity + "市),请重新加载相应数据.", confirmListener);
	
					} else {
						showConfirmDialog("设置数据所属城市", "设置当前数据所属城市为("
								+ endCity + "市),请重新加载相应数据.", confirmListener);
					}
			}
		});
	}

	/**
	 * First step: fetches product groups by product code. On success it stores them with their
	 * product in DataCache and starts initsDevice. On an HTTP failure it closes the progress
	 * dialog, clears isConnect and ends the chain. An XML-level failure does nothing here.
	 */
	public void initsGroup(final FindproductlistResp fr) {
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		String productCode = fr.getCode();

		DeviceServices ds = new DeviceServices();
		ds.setContext(this);
		ds.getProductGroupList(productCode, user, baseinfo,
				new ServicesCallBack() {

					@Override
					public void successCallback(Vector datas) {
						// Results are stored only while isConnect is true; it turns false only
						// after an HTTP failure callback.
						if (isConnect) {
							DataCache.getInstance().getGroups().setDatas(datas);
							DataCache.getInstance().getGroups()
									.setProduct(fr);

							initsDevice(fr);
							isConnect = true;
						}
					}

					@Override
					public void shandleXmlNot200(int xmlResult) {

					}

					@Override
					public void shandleHttpNot200(int statusCode) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}

						isConnect = false;
						showToolTipText("更新数据失败，请检查网络畅通性！");
					}
				});
	}

	/**
	 * Second step: fetches the device list for the same product code and stores it with the
	 * product without checking isConnect, then continues with initsGasStation. Either failure
	 * closes the progress dialog and the chain stops there.
	 */
	private void initsDevice(final FindproductlistResp fr) {
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		String productCode = fr.getCode();

		DeviceServices ds = new DeviceServices();
		ds.getProductDeviceList(productCode, user, baseinfo,
				new ServicesCallBack() {
					@Override
					public void successCallback(Vector datas) {

						DataCache.getInstance().getDevices().setProduct(fr);
						DataCache.getInstance().getDevices().setDatas(datas);

						initsGasStation(fr);
					}

					@Override
					public void shandleXmlNot200(int xmlResult) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}

						Log.d("my_tag", "http---200,xml---!200！");
					}

					@Override
					public void shandleHttpNot200(int statusCode) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						showToolTipText("更新数据失败，请检查网络畅通性！");
						isConnect = false;
					}
				});
	}

	/**
	 * Third step: gas stations are queried by the static endCity name, not by the product code.
	 */
	private void initsGasStation(final FindproductlistResp fr) {
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		GasServices gs = new GasServices();
		gs.getGasStationByCity(endCity, user, baseinfo, new ServicesCallBack() {

			@Override
			public void successCallback(Vector datas) {
				// Data is kept only when isConnect holds, but the chain moves on to parking lots
				// either way, with isConnect set back to true first.
				if (isConnect) {
					DataCache.getInstance().getGasstations().setProduct(fr);
					DataCache.getInstance().getGasstations().setDatas(datas);
				}
				isConnect = true;
				initsParkinglot(fr);
			}

			@Override
			public void shandleXmlNot200(int xmlResult) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}

				Log.d("my_tag", "http---200,xml---!200！");
			}

			@Override
			public void shandleHttpNot200(int statusCode) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}

				isConnect = false;
				showToolTipText("更新数据失败，请检查网络畅通性！2");
				Log.d("my_tag", "http---!200,xml---!200！");
			}
		});
	}

	/**
	 * Last step: also queried by endCity. A success always closes the dialog and finishes the
	 * activity. The cache, the current product and the city settings change only if isConnect is
	 * true.
	 */
	private void initsParkinglot(final FindproductlistResp fr) {
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();

		ParkinglotServices ps = new ParkinglotServices();
		ps.getParkinglotByCity(endCity, user, baseinfo, new ServicesCallBack() {

			@Override
			public void successCallback(Vector datas) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (isConnect) {

					DataCache.getInstance().getParkinglots().setProduct(fr);
					DataCache.getInstance().getParkinglots().setDatas(datas);

					// The selected product becomes the current one only here, so if an earlier
					// step fails the current product stays as it was.
					DataCache.getInstance().setCurrentFindproductlistResp(
							curfr);
					
					curCityName = endCity;
					
					// initCityID matches on curCityName, so the name has to be set first.
					initCityID();
				

					AppStaticData.isChangeCity = true;

					// curCityId falls back to 101280401 if citylist has no entry for the new
					// name.
					settings.edit().putString("USER_CITY", curCityName).putString("USER_CITY_ID", curCityId).commit();
						
					isConnect = true;

					Intent intent = getIntent();
					// The caller receives RESULT_CANCELED together with the launching intent.
					setResult(RESULT_CANCELED, intent);

				}

				SwicthCityPage.this.finish();
			}

			@Override
			public void shandleXmlNot200(int xmlResult) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Log.d("my_tag", "http---200,xml---!200！");
			}

			@Override
			public void shandleHttpNot200(int statusCode) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				isConnect = false;
				showToolTipText("更新数据失败，请检查网络畅通性！3");
				Log.d("my_tag", "http---!200,xml---!200！");
			}
		});
	}
	
	/**
	 * 初始化City ID.
	 */
	private void initCityID() {
		
		 // Reads the resource as key/string pairs: each key's text is remembered, and the first
		 // string tag after a key equal to curCityName supplies curCityId. For example,
		 // <key>A</key><string>X</string> sets curCityId to X when curCityName is A.
		 XmlResourceParser  xrp = getResources().getXml(R.xml.citylist);  
		
		 // Any exception while parsing is caught and ignored, leaving curCityId as it was before
		 // the call.
		 try {
			   String tempCityName = "";
			   
		    while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
		        if (xrp.getEventType() == XmlResourceParser.START_TAG) {
		            String tagName = xrp.getName();
		            if (tagName.equals("key")) {
		            	tempCityName = xrp.nextText();
		            } else if (tagName.equals("string")
		            		&& tempCityName.equals(curCityName)) {
		            	
		            	curCityId = xrp.nextText();

		            	break;
		            }
		         }
		    	// nextText leaves the parser on the end tag, so next() moves to the following
		    	// event.
		    	xrp.next();
		    }
		    
		    
		    // A match breaks out with tempCityName equal to curCityName. Without a match,
		    // tempCityName holds the last key read, and the fallback applies when that is not the
		    // current name.
		    if(!tempCityName.equals(curCityName)){
		    	curCityId = "101280401";
		    }
		    
		   } 
		   catch (Exception e) {  
		   }
		
	}
	
	@Override
	public void topLeftClickHandler() {
		this.finish();
	}

	@Override
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}
}
