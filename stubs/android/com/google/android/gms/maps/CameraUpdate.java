// Stand-in for com.google.android.gms.maps.CameraUpdate, written for this project.
// It holds the new camera target (null: unchanged) and zoom (NaN: unchanged).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
