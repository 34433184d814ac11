/*
 * Serializable callback that receives one Location measurement.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.location.Location;

import java.io.Serializable;

public interface ICallbackLocation extends Serializable{
	public void measurementTaken(Location gpsData);

}
