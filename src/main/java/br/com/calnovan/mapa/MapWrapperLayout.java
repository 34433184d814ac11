package br.com.calnovan.mapa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map: while a marker shows a custom info window, touches go to that window's
 * view first, so its buttons can be pressed.
 */
public class MapWrapperLayout extends RelativeLayout {

	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && infoWindow != null) {
			MotionEvent copia = MotionEvent.obtain(ev);
			ret = infoWindow.dispatchTouchEvent(copia);
			copia.recycle();
		}
		return ret || super.dispatchTouchEvent(ev);
	}
}
