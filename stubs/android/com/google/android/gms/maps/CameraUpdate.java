// Stand-in for com.google.android.gms.maps.CameraUpdate, written for this project.
// It holds the new camera target (null: unchanged); the zoom is not kept.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
