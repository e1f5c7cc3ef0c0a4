// Stand-in for com.google.android.gms.maps.GoogleMap, written for this project (called members only).
// It draws nothing: it keeps the markers it is given and the camera target, with getters a test can read.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
	}

	/** Applied at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// Never calls the callback; the library's map calls onFinish after the animation, or
		// onCancel if it is interrupted.
		moveCamera(update);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}
}
