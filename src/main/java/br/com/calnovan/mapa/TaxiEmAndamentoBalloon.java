/*
 * Builds a custom info window only for markers with a title. It inflates the layout, copies the
 * marker's title and snippet into it, links the detail button's tag to the callback, and hands the
 * view to the map wrapper through the base class.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.android.gms.maps.model.Marker;

public class TaxiEmAndamentoBalloon extends InfoWindowAdapterBase {

	public TaxiEmAndamentoBalloon(Context ctx, ICallback callback, MapWrapperLayout mapWrapper) {
		super(ctx, callback, mapWrapper);
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// If Util.ehVazio accepts the title, no view is built and null leaves the default window
		// in place.
		if (!Util.ehVazio(marker.getTitle())) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infoView = inflater.inflate(R.layout.taxi_emandamento_balloon_overlay, null);
            
            TextView title = ((TextView) infoView.findViewById(R.id.balloon_item_title));
            title.setText(marker.getTitle());

            TextView textSnippet = ((TextView) infoView.findViewById(R.id.balloon_item_snippet));
            textSnippet.setText(marker.getSnippet());
            
			ImageButton btnDetalhe = (ImageButton) infoView.findViewById(R.id.btnDetalhe);
			
			// Null drawables mean the button gets no pressed or unpressed state images.
			addViewTouchListener(btnDetalhe, marker, null, null);
            
			// This must come after infoView is assigned, because the base method registers only a
			// non-null infoView.
			super.getInfoWindow(marker);
			return infoView;
		}
		
		return null;
	}

}
