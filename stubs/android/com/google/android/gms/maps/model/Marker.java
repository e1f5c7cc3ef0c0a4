// Stand-in for com.google.android.gms.maps.model.Marker, written for this project
// (called members only, plus getters a test can read).
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	/**
	 * Does nothing here; the library's marker opens its info window.
	 */
	public void showInfoWindow() {
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
