/*
 * Screen for looking up traffic violations, or checking orders, by plate number plus either a
 * frame number or an engine number. On creation it loads cached past queries newest first,
 * prefills the form from the newest one and wires the listeners. Typing the first two plate
 * characters asks the server which identifier it needs and how many trailing characters, and the
 * answer sets inputType. The search button validates the input, then puts either a violation query
 * or an order check on the shared HttpServices task queue with a MessageHandler callback. Each
 * callback bundles the results and opens IllegalListview, or shows a tooltip on empty or failed
 * responses.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.IllegalListview;
import com.zentalix.rock.gdtraffic.sqllite.DBUtil;
import com.zentalix.rock.gdtraffic.subview.PoPWindownUserlogin;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.CheckorderRep;
import com.zentalix.zb.http.vo.CheckorderResp;
import com.zentalix.zb.http.vo.IllegalinfoReq;
import com.zentalix.zb.http.vo.IllegalinfoResp;
import com.zentalix.zb.http.vo.OrderidinfoResp;
import com.zentalix.zb.http.vo.OrderstatusResp;
import com.zentalix.zb.http.vo.PricedetailResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.http.vo.cardrivenumberinfoRep;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 违章查询
 *
 */
public class IllegalQueryPage extends SuperTopTitleActivity {
	ListView searchInfo;
	List<Map<String,Object>> dbIllegalList;
	private Button search_illegal;
	private EditText edit_carnumber,edit_carcode,edit_enginenumber;
	private ImageButton showCarcode;
	/**
	 * Query mode set by the radio group; while still empty, a search runs the violation query,
	 * since only "checkOrder" selects the order check.
	 */
	private String type="";
	String carnumber;
	String enginenumber;
	String carcode;
	RadioGroup illegal_select_parent;//选择：查询违章，还是查询较验单
	TextView edit_carCode_t;//车架号或者发动机号的标题
	/**
	 * Decides how the single edit_carcode field is read: "carCode" treats it as a frame number,
	 * and any other value, including the initial empty string, as an engine number.
	 */
	String inputType = "";
	View contentView ;
	
    /**
     * Cache table names are this prefix plus an upper-cased request class simple name, e.g.
     * T_CACHE_ILLEGALINFOREQ.
     */
    public static final String TABLE_NAME_PREFIX = "T_CACHE_";
    
    ArrayList<HashMap<String , Object>> listItem = new ArrayList<HashMap<String , Object>>(); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_illegal_query_r);
		super.initConfig("违章查询", true, "", false, "");
		String tablename = IllegalinfoReq.class.getSimpleName().toUpperCase();
        // Newest cached query comes first, so index 0 in regListener is the latest; this load has
        // to precede regListener, which reads the list.
        dbIllegalList = DBUtil.bopDB(this).query(
                "SELECT * FROM "+TABLE_NAME_PREFIX+tablename+" ORDER BY lastTime DESC ", null);
		// regListener looks up edit_carnumber, so it must run before initListener attaches the
		// text watcher to it.
		regListener();
		initListener();
	}
	public void regListener(){
        
        search_illegal=(Button)findViewById(R.id.search_illegal);
        edit_carnumber=(EditText)findViewById(R.id.edit_carnumber);
        illegal_select_parent = (RadioGroup)findViewById(R.id.illegal_select_parent);
        edit_carcode=(EditText)findViewById(R.id.edit_carCode);
        edit_carCode_t=(TextView)findViewById(R.id.edit_carCode_t);
        
        // Frame number wins over engine number when the cached row has both; if both are empty,
        // inputType keeps its current value and the field stays blank.
        if(dbIllegalList.size()>=1){//有历史记录是，默认填入第一条记仪录
        	Map<String,Object> map = dbIllegalList.get(0);
	        carnumber = MapUtil.getString(map, "CARNUMBER");
	        enginenumber = MapUtil.getString(map, "ENGINENUMBER");
	        carcode = MapUtil.getString(map, "CARCODE");
	        edit_carnumber.setText(carnumber);
	        Log.i("data", "inputType:"+inputType);
	        if(!carcode.equals("")){
        		edit_carcode.setText(carcode);
        		edit_carCode_t.setText("车架号：");
        		inputType = "carCode";
        	}else if(!enginenumber.equals("")){
        		edit_carcode.setText(enginenumber);
        		edit_carCode_t.setText("发动机号：");
        		inputType = "carEngineLen";
        	}
        }
        showCarcode=(ImageButton)findViewById(R.id.showCarcode);
        
        illegal_select_parent.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener() {  
            
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) { 
            	// Only the check_illegal button maps to the violation query; any other checked id
            	// selects the order check.
            	if(checkedId == R.id.check_illegal){
            		type = "serachIllegal";
            	} else {//checkOrder
            		type = "checkOrder";
            	}
            }  
        });  
        
        //查询违章-----------------------------------------------------------------
        search_illegal.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	carnumber  = edit_carnumber.getText().toString();
            	if (carnumber.equals("") || carnumber ==null){//车票号不能为空
            		showToolTipText("请输入车票号！");
            		return;
            	}
            	
            	// Only one of carcode and enginenumber is sent non-empty; the other is cleared so
            	// a value left over from prefill or an earlier search is not sent with it.
            	if(inputType.equals("carCode")){
            		carcode =edit_carcode.getText().toString();
                	if (carcode.equals("") || carcode ==null){//车架号不能为空
                		showToolTipText("请输入车架号！");
                		return;
                	}else{
                		enginenumber = "";
                	}
            	}else{
	            	enginenumber =edit_carcode.getText().toString();
	            	if (enginenumber.equals("") || enginenumber ==null){//发动机号不能为空
	            		showToolTipText("请输入发动机号！");
	            		return;
	            	}else{
	            		carcode = "";
	            	}
            	}
            	// The fields are read and validated the same way for both modes; only the request
            	// sent differs.
            	if(type.equals("checkOrder")){
            		checkOrder(carnumber,carcode,enginenumber);
            	}else{
            		illegalQuery(carnumber,carcode,enginenumber);
            	}
            }
        });
        //车牌历史记录
        showCarcode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The popup gets the same cached list that was loaded in onCreate.
            	PoPWindownUserlogin historyPopup =new PoPWindownUserlogin(IllegalQueryPage.this, dbIllegalList);
            	historyPopup.showPopWindows();
            }
        });
	}

	/**
	 * Builds an illegalinfo request from the logged-in user's credentials, the mobile URL and the
	 * vehicle fields, puts it on the queue, then shows the progress dialog; the handler defined
	 * first runs when the task completes.
	 */
	private void illegalQuery(final String carnumber, final String carcode, final String enginenumber) {
		progressDialog.setMessage("正在提交数据.请稍候...");
	
		MessageHandler messageHandler=new MessageHandler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before any status check, so every response path, failed ones included,
				// clears the dialog.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Two-level check: transport status first, then the status parsed from the XML
				// body; only 200 and 200 lead to the result screen, while a non-200 HTTP status is
				// only logged.
				switch(this.getHttpRespStatus()){
					case 200:
					{
						switch(this.getXmlRespStatus()){
							case 200:{
								Vector<Resp> datas = this.getDatas();
								// A 200 response with no records is treated as bad input rather
								// than as a clean record.
								if(datas.size()>0){
									
										// Each response field goes into its own array, all indexed
										// by result position, so entry i of every array describes
										// the same violation; e.g. three results give arrays of
										// length 3, and time[1] pairs with fine[1].
										String[] time = new String[datas.size()];
										String[] location = new String[datas.size()];
										String[] reason = new String[datas.size()];
										int[] fine = new int[datas.size()];
										int[] status = new int[datas.size()];
										String[] department = new String[datas.size()];
										int[] degree = new int[datas.size()];
										String[] code = new String[datas.size()];
										String[] archive = new String[datas.size()];
										String[] telephone = new String[datas.size()];
										String[] excutelocation = new String[datas.size()];
										String[] excutedepartment = new String[datas.size()];
										int[] latefine = new int[datas .size()];
										String[] category = new String[datas .size()];
										String[] punishmentaccording = new String[datas .size()];
										String[] illegalentry = new String[datas .size()];
										String[] poundage = new String[datas .size()];
										String[] canProcess = new String[datas .size()];
										String[] netviom_poundage = new String[datas .size()];
										
										int i = 0;
										String[] record = new String[datas.size()];
								    	for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
								    		// Every element is cast to IllegalinfoResp; any other
								    		// Resp type in the vector would throw
								    		// ClassCastException.
								    		IllegalinfoResp vo= (IllegalinfoResp)iterator.next();
								    		record[i] = vo.getRecord();
								    		time[i] = vo.getTime();
								    		location[i] = vo.getLocation();
								    		reason[i] = vo.getReason();
								    		fine[i] = vo.getFine();
								    		status[i] = vo.getStatus();
								    		department[i] = vo.getDepartment();
								    		degree[i] = vo.getDegree();
								    		code[i] = vo.getCode();
								    		archive[i] = vo.getArchive();
								    		telephone[i] = vo.getTelephone();
								    		excutelocation[i] = vo.getExcutelocation();
								    		excutedepartment[i] = vo.getExcutedepartment();
								    		category[i] = vo.getCategory();
								    		punishmentaccording[i] = vo.getPunishmentaccording();
								    		illegalentry[i] = vo.getIllegalentry();
								    		poundage[i] = vo.getPoundage();
								    		canProcess[i] = vo.getCanProcess();
								    		latefine[i] = vo.getLatefine();
								    		netviom_poundage[i] = vo.getNetviom_poundage();
								    		i++;
								    	}
							    		Bundle bundle = new Bundle();
				  						bundle.putString("from", IllegalQueryPage.class.getName());
				  						bundle.putString("carnumber", carnumber);
				  						bundle.putString("enginenumber", enginenumber);
				  						bundle.putString("carcode", carcode);
				  						bundle.putStringArray("record", record);
				  						bundle.putStringArray("time", time);
				  						bundle.putStringArray("location", location);
				  						bundle.putStringArray("reason", reason);
				  						bundle.putIntArray("fine", fine);
				  						bundle.putIntArray("status", status);
				  						bundle.putStringArray("department", department);
				  						bundle.putIntArray("degree", degree);
				  						bundle.putStringArray("code", code);
				  						bundle.putStringArray("archive", archive);
				  						bundle.putStringArray("telephone", telephone);
				  						bundle.putStringArray("excutelocation", excutelocation);
				  						bundle.putStringArray("excutedepartment", excutedepartment);
				  						bundle.putStringArray("category", category);
				  						bundle.putStringArray("punishmentaccording",punishmentaccording);
				  						bundle.putStringArray("illegalentry", illegalentry);
				  						bundle.putStringArray("poundage", poundage);
				  						bundle.putStringArray("canProcess", canProcess);
				  						bundle.putIntArray("latefine", latefine);
				  						bundle.putStringArray("netviom_poundage", netviom_poundage);
				  					
				  						// The "checkIllegal" tag and the field-name keys are what
				  						// the list screen receives, so a renamed key must change
				  						// wherever this bundle is read.
				  						bundle.putString("type", "checkIllegal");
				  						IntentUtil.switchIntent(IllegalQueryPage.this, IllegalListview.class,bundle);
								}else{
									showToolTipText("查询有误，请输入正确的信息！");
								}
								Log.d("my_tag","OK!");
							}
							break;
							default:
								showToolTipText("查询有误，请检查输入信息是否正确！");
								Log.d("my_tag","http---200,xml---!200！");
						};
					};
					break;
						
					default:
						Log.d("my_tag","http---!200,xml---!200！");
						
				}				
			}			
		};
		
		Task task=new Task();
		task.setCmd(HttpCmd.illegalinfo.getValue());
		IllegalinfoReq vo=new IllegalinfoReq();
		vo.setUsername(getApp().getLoginUser().getUsername());
		vo.setPassword(getApp().getLoginUser().getPassword());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		vo.setCarnumber(carnumber);
		vo.setEnginenumber(enginenumber);
		vo.setCarcode(carcode);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		progressDialog.show();
	}
	//输入车票title后，提示车架号或发动机号
	public void initListener(){
		edit_carnumber.addTextChangedListener(new TextWatcher() {
        	
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                  int count) {
                  
            }
  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                  int after) {
                  
            }
  
            @Override
            public void afterTextChanged(Editable s) {
            	// The lookup fires each time the text becomes exactly two characters long,
            	// including after deleting back to two; typing a third character does not repeat
            	// it.
            	carnumber  = edit_carnumber.getText().toString();
            	if(carnumber.length()==2){
            		// Clears the frame/engine field so a value typed for an earlier plate is not
            		// sent with the new one.
            		edit_carcode.setText("");
	            	progressDialog.setMessage("正在提交数据.请稍候...");
	            	MessageHandler messageHandler=new MessageHandler(){

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							
							// Only the XML status is checked here, not the HTTP status.
							switch(this.getXmlRespStatus()){
							case 200:{
								// Both lengths arrive as strings; a non-numeric value makes
								// parseInt throw NumberFormatException.
								int carEngineLen = Integer.parseInt(this.getCarEngineLen());
								int carCodeLen = Integer.parseInt(this.getCarCodeLen());
								// 99 selects the full-number hint, 1 to 98 asks for that many
								// trailing characters, and 0 or less leaves the label, hint and
								// inputType unchanged.
								if(carEngineLen==99){
									edit_carCode_t.setText("发动机号：");
									edit_carcode.setHint("请输入完整的发动机号");
									showToolTipText("需输入完整的发动机号！");
									inputType = "carEngineLen";
								}else if(carEngineLen>0 && carEngineLen <= 98){
									edit_carCode_t.setText("发动机号：");
									edit_carcode.setHint("请输入发动机号的后"+carEngineLen+"位");
									showToolTipText("需输入发动机号的后"+carEngineLen+"位！");
									inputType = "carEngineLen";
								}
								// Evaluated after the engine check, so when both lengths are
								// positive the frame number settings overwrite the engine ones and
								// inputType ends as carCode; e.g. carEngineLen 6 and carCodeLen 99
								// asks for the full frame number.
								if(carCodeLen==99){
									edit_carCode_t.setText("车架号：");
									edit_carcode.setHint("请输入完整的车架号");
									showToolTipText("需输入完整的车架号！");
									inputType = "carCode";
								}else if(carCodeLen>0 && carCodeLen <= 98){
									edit_carCode_t.setText("车架号:");
									edit_carcode.setHint("请输入车架号的后"+carCodeLen+"位");
									showToolTipText("需输入车架号的后"+carCodeLen+"位！");
									inputType = "carCode";
								}
								
							}
								break;
							default:
								showToolTipText("请输入正确的车牌信息！");
							}
						}
	            		
	            	};
							
					// Sent through the same task queue as the searches, but without showing the
					// progress dialog.
					Task task=new Task();
					task.setCmd(HttpCmd.cardrivenumberinfo.getValue());
					cardrivenumberinfoRep vo=new cardrivenumberinfoRep();
					vo.setUsername(getApp().getLoginUser().getUsername());
					vo.setPassword(getApp().getLoginUser().getPassword());
					vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
					vo.setCarnumber(carnumber);
					task.setReqVo(vo);
					task.setHttpClient(HttpClient.getInstance());
					task.setHandler(messageHandler);
					HttpServices.getInstance().tasksQueues.put(task);
            	}
            }
        });
	}
	
	/**
	 * Same request pattern as illegalQuery but with the checkorder command; the engine number is
	 * sent in the carengine field.
	 */
	public void checkOrder(final String carnumber, final String carcode, final String enginenumber){
		progressDialog.setMessage("正在提交数据.请稍候...");
		
		MessageHandler messageHandler=new MessageHandler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only the XML status decides the outcome here; the HTTP status is not read.
				if(this.getXmlRespStatus()==200){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Vector<Resp> vo = this.getDatas();
					if(vo.size()>=1){
						Bundle b = new Bundle();
						for(int i=0;i<vo.size();i++){
							// Exact class-name comparison, so subclasses do not match and elements
							// of other types are skipped. Keys take the element's position as
							// suffix, e.g. [OrderstatusResp, PricedetailResp, PricedetailResp]
							// gives Orderstatus0, Pricedetail1 and Pricedetail2, so the numbers
							// under one prefix can have gaps.
							if(vo.get(i).getClass().getName().equals(OrderstatusResp.class.getName())){
								OrderstatusResp v = (OrderstatusResp)vo.get(i);
								b.putSerializable("Orderstatus"+i,v);
							}else if(vo.get(i).getClass().getName().equals(PricedetailResp.class.getName())){
								PricedetailResp v = (PricedetailResp)vo.get(i);
								b.putSerializable("Pricedetail"+i,v);
							}else if(vo.get(i).getClass().getName().equals(CheckorderResp.class.getName())){
								CheckorderResp v = (CheckorderResp)vo.get(i);
								b.putSerializable("Checkorder"+i,v);
							}else if(vo.get(i).getClass().getName().equals(OrderidinfoResp.class.getName())){
								OrderidinfoResp v = (OrderidinfoResp)vo.get(i);
								b.putSerializable("Orderidinfo"+i,v);
							}
						}
						
						// The vehicle fields travel with the orders so the list screen gets the
						// same plate and identifier that were queried.
						b.putString("type", "checkOrders");			
						b.putString("carnumber", carnumber);
						b.putString("carcode", carcode);
						b.putString("enginenumber", enginenumber);
						IntentUtil.switchIntent(IllegalQueryPage.this, IllegalListview.class,b);
					}else{
						showToolTipText("未查询到订单！");
					}
				}else{
					// Any non-200 XML status is reported as no order found.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					showToolTipText("抱歉！未查询到订单。");
				}
			}			
		};
		
		Task task=new Task();
		task.setCmd(HttpCmd.checkorder.getValue());
		CheckorderRep vo=new CheckorderRep();
		vo.setUsername(getApp().getLoginUser().getUsername());
		vo.setPassword(getApp().getLoginUser().getPassword());
		vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
		vo.setCarnumber(carnumber);
		vo.setCarcode(carcode);
		vo.setCarengine(enginenumber);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
		progressDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back dismisses a visible progress dialog, then closes the screen through the same path
		// as the top-left button, and returns true so the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			topLeftClickHandler();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void topLeftClickHandler() {
		finish();
	}
	/**
	 * This screen has no top-right button action and no title action.
	 */
	@Override
	public void topRightClickHandler() {
		
	}
	@Override
	public void topTitleClickHandler() {
		
	}
	/**
	 * Exposes the cached history, the form fields and the label so other objects can read or fill
	 * the form.
	 */
	public List<Map<String, Object>> getDbIllegalList() {
		return dbIllegalList;
	}


	public EditText getEdit_carnumber() {
		return edit_carnumber;
	}


	public EditText getEdit_enginenumber() {
		return edit_enginenumber;
	}


	public EditText getEdit_carcode() {
		return edit_carcode;
	}


	public TextView getEdit_carCode_t() {
		return edit_carCode_t;
	}


	public void setEdit_carCode_t(TextView edit_carCode_t) {
		this.edit_carCode_t = edit_carCode_t;
	}

	public String getType() {
		return type;
	}

	/**
	 * Overrides the radio-group choice; only "checkOrder" switches the search to the order check.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Any value other than "carCode" makes the search treat the shared field as an engine number.
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

}
