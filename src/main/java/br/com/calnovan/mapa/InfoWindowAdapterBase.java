/*
 * Base for Google Maps info window adapters that holds the context, the action callback and the
 * map wrapper shared by subclasses. getInfoWindow registers the current infoView with the wrapper
 * and returns null, so the map falls back to getInfoContents, which here also yields the default
 * window. Subclasses must assign infoView before calling it.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public abstract class InfoWindowAdapterBase implements GoogleMap.InfoWindowAdapter {
	protected View infoView;
	protected Context context;
	protected ICallback callback;
	protected MapWrapperLayout mapWrapper;
	
	public InfoWindowAdapterBase() {}

	public InfoWindowAdapterBase(Context ctx, ICallback callback, MapWrapperLayout mapWrapper) { 
    	super(); 
    	this.callback = callback;
    	this.context = ctx;
    	this.mapWrapper = mapWrapper;
    }

	@Override
	public View getInfoWindow(Marker marker) {
		 // Both the wrapper and the view are optional; if either is missing, nothing is
		 // registered.
		 if (mapWrapper != null && infoView != null) {
			 mapWrapper.setMarkerWithInfoWindow(marker, infoView);
		 }
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * A confirmed touch on v passes v's tag to the callback, so that tag must be Serializable or
	 * null.
	 */
	protected void addViewTouchListener(View v, Marker marker, Drawable pressed, Drawable notPressed) {
		OnInfoWindowElemTouchListener viewActionListener = new OnInfoWindowElemTouchListener(v, notPressed, pressed){
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (callback != null) {                            	
					callback.callback(null, v.getTag() != null ? (Serializable) v.getTag() : null);
				}
			}
		};
		
		v.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {					
			}
		});
		
		viewActionListener.setMarker(marker);
		v.setOnTouchListener(viewActionListener);
	}
}
