/*
 * Displays a device's map image and its ipcamOsd caption in a centered popup sized from the parent
 * view's width. showPopWindows builds and shows the window, finds the image and text views, then
 * calls showInfos, which loads imageUrl through ImageUtil.CallBack with the ImageCache bitmap
 * cache and sets the caption.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.ImageCache;
import com.zentalix.zb.util.ImageUtil;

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
	
	int parentResource;
	String ipcamOsd;
	
	private ImageView device_image;
	
	private TextView t_ipcamOsd;

	public PopShowMapWindown(SuperActivity activity,String ipcamOsd,String imageUrl,int parentResource) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.ipcamOsd = ipcamOsd;
		this.parentResource = parentResource;
	}
	
	/**
	 * device_image and t_ipcamOsd are assigned only in showPopWindows, so calling this earlier
	 * passes a null image view and fails when setting the caption.
	 */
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

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_show_device_map, null);
		view.setBackgroundResource(R.drawable.pop_frame_bg);
		int popWidth =   activity.findViewById(parentResource).getWidth();

		// Width is the parent view's width less 40 pixels, leaving a margin around the popup;
		// height wraps the content.
		showMapWindown = new PopupWindow(view, popWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		showMapWindown.setWindowLayoutMode(0, 0);
		
		showMapWindown.setAnimationStyle(R.style.PopupAnimation);

		showMapWindown.showAtLocation((View) activity.findViewById(parentResource), Gravity.CENTER, 0, 0);
		
		// These views are looked up after the window is shown, and showInfos relies on them being
		// set.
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

	/**
	 * Returns null until showPopWindows has run.
	 */
	public PopupWindow getPopupWindow(){
		return showMapWindown;
	}
	
}
