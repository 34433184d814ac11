package br.com.calnovan.mapa;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside an info window: shows the pressed background while pressed and,
 * when released inside the view, confirms the click a moment later with the marker it belongs to.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private static final long ATRASO_CLIQUE_MS = 150;

	private final View view;
	private final Drawable bgNormal;
	private final Drawable bgPressed;
	// The info window's view is never attached to a window, so it has no handler of its own.
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgNormal, Drawable bgPressed) {
		this.view = view;
		this.bgNormal = bgNormal;
		this.bgPressed = bgPressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean dentro = event.getX() >= 0 && event.getX() <= view.getWidth()
				&& event.getY() >= 0 && event.getY() <= view.getHeight();
		if (!dentro) {
			soltar();
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressionar();
				break;
			case MotionEvent.ACTION_UP:
				if (soltar()) {
					final Marker m = marker;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onClickConfirmed(view, m);
						}
					}, ATRASO_CLIQUE_MS);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				soltar();
				break;
			default:
				break;
		}
		return false;
	}

	private void pressionar() {
		if (!pressed) {
			pressed = true;
			if (bgPressed != null) {
				view.setBackground(bgPressed);
			}
		}
	}

	/** Restores the normal background; true when the view was pressed. */
	private boolean soltar() {
		if (pressed) {
			pressed = false;
			if (bgPressed != null) {
				view.setBackground(bgNormal);
			}
			return true;
		}
		return false;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
