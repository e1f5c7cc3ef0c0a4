// Stand-in for com.google.android.gms.maps.SupportMapFragment, written for this project (called members only).
// A map is a renderer and is not rebuilt: the fragment shows a blank view and getMap() gives a GoogleMap
// that only records markers and camera.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public final GoogleMap getMap() {
		// Never null here; the library's getMap gives null until the map is ready.
		return map;
	}
}
