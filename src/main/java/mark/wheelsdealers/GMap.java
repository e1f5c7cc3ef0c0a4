/*
 * Shows one dealer on a map using the LAT and LONG strings and the CompanyName from the intent. It
 * places a titled marker with its info window open, jumps to zoom 15, then animates out to zoom
 * 10.
 */
package mark.wheelsdealers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GMap extends FragmentActivity
{
	private GoogleMap map;
	private LatLng location_dealer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		
		// Both extras must be numeric strings; a missing or non-numeric value makes parseDouble
		// throw before the map is touched.
		double LAT = Double.parseDouble(getIntent().getStringExtra("LAT"));
		double LONG = Double.parseDouble(getIntent().getStringExtra("LONG"));
		String companyname=getIntent().getStringExtra("CompanyName");		
		location_dealer= new LatLng(LAT ,LONG);
		map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (map != null) 
		{
			Marker mymarker = map.addMarker(new MarkerOptions().position(location_dealer).title(companyname));
			mymarker.showInfoWindow();
			// Centers at street level first; the animation then zooms out to 10 over 2000 ms.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location_dealer,15));
			map.animateCamera( CameraUpdateFactory.zoomTo( 10.0f ), 2000, null );
		} 
		else
		{
		    // When the map was not ready it is fetched once more, but no marker is added on this
		    // path.
		    FragmentManager myFragmentManager = getSupportFragmentManager();
		    SupportMapFragment mySupportMapFragment = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.map);
		    map = mySupportMapFragment.getMap();
		}
	}
}
