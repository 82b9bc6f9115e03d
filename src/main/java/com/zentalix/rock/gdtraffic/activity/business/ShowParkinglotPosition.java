package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.GetparkinglotResp;

/**
 * Overlay with one marker for the current parking lot of DataCache on ShowParkinglotInfo.
 */
class ShowParkinglotPosition extends PositionOverlay {
	public ShowParkinglotPosition(Drawable marker, Context context) {
		this(marker, DataCache.getInstance().getCurrentParkinglotResp());
	}

	private ShowParkinglotPosition(Drawable marker, GetparkinglotResp vo) {
		super(marker, ShowParkinglotInfo.mMapView, vo.getLatitude(), vo.getLongitude(), vo.getName());
	}

	@Override
	protected View popView() {
		return ShowParkinglotInfo.mPopView;
	}
}
