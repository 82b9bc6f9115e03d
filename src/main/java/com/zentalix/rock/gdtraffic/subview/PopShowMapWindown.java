package com.zentalix.rock.gdtraffic.subview;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.ImageCache;
import com.zentalix.zb.util.ImageUtil;
import com.zentalix.zb.util.PhoneUtil;

/**
 * 点击某设备后,查看该设备的地图
 *
 */
public class PopShowMapWindown {

	PopupWindow showMapWindown;// 弹出框

	SuperActivity activity;

	String imageUrl;
	
	GestureDetector detector;

	Thread flash;
	
	int parentResouse;
	String ipcamOsd;
	
	private ImageView device_image;
	
	private TextView t_ipcamOsd;

	public PopShowMapWindown(SuperActivity activity,String ipcamOsd,String imageUrl,int parentResouse) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.ipcamOsd = ipcamOsd;
		this.parentResouse = parentResouse;
	}
	
	public void showInfos(){
		
		ImageUtil.CallBack callBack = new ImageUtil.CallBack(
				device_image, imageUrl,
				ImageCache.getInstance()
						.getCacheBitmaps(),
				new String[] { "正在加载地图", "未找到此地图" });
		callBack.setImage();		
		t_ipcamOsd.setText(ipcamOsd);
	}

	public void showPopWindows(){

		WindowManager wm = (WindowManager) activity.getWindowManager();
		wm.getDefaultDisplay();
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_show_device_map, null);
		view.setBackgroundResource(R.drawable.pop_frame_bg);
		Integer w =  ((Integer[])PhoneUtil.getDisplayMetrics(activity)[2])[0];
		Integer h = ((Integer[])PhoneUtil.getDisplayMetrics(activity)[0])[1];
		Integer p_w = ((Integer[])PhoneUtil.getDisplayMetrics(activity)[0])[0];

		int popWidth =   activity.findViewById(parentResouse).getWidth();

		showMapWindown = new PopupWindow(view, popWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		showMapWindown.setWindowLayoutMode(0, 0);
		
		showMapWindown.setAnimationStyle(R.style.PopupAnimation);

		int x = showMapWindown.getWidth();
		int y = showMapWindown.getHeight();

		showMapWindown.showAtLocation((View) activity.findViewById(parentResouse), Gravity.CENTER, 0, 0);
		
		device_image = (ImageView) view.findViewById(R.id.device_image);
		t_ipcamOsd = (TextView) view.findViewById(R.id.ipcamOsd);
		
		showInfos();
		
		Button  close_btn = (Button)view.findViewById(R.id.close_btn);
		View.OnClickListener l = new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showMapWindown.dismiss();		
			}
		};
		close_btn.setOnClickListener(l);
		
	}

	public PopupWindow getPopupWindow(){
		return showMapWindown;
	}
	
}
