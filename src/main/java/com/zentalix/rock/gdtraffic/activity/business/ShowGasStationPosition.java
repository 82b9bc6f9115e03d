package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.GetgasstationResp;

/**
 * Overlay with one marker for the current gas station of DataCache on ShowGasstationInfo.
 */
class ShowGasStationPosition extends PositionOverlay {
	public ShowGasStationPosition(Drawable marker, Context context) {
		this(marker, DataCache.getInstance().getCurrentGasstationResp());
	}

	private ShowGasStationPosition(Drawable marker, GetgasstationResp vo) {
		super(marker, ShowGasstationInfo.mMapView, vo.getLatitude(), vo.getLongitude(), vo.getName());
	}

	@Override
	protected View popView() {
		return ShowGasstationInfo.mPopView;
	}
}
