package mark.wheelsdealers;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * The logged-in dealer's tab bar, opened by the login and the splash.
 */
public class Tabbar extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbar);

		addTab("Search", R.drawable.search_config, new Intent(this, TabGroupActivity.class).putExtra("first", Search.class));
		addTab("Message board", R.drawable.message_config, new Intent(this, MessageBoard.class));
		addTab("Settings", R.drawable.settings_config, new Intent(this, Settings.class));
		addTab("Contact", R.drawable.contactus_config, new Intent(this, Contact.class));
	}

	private void addTab(String label, int icon, Intent content) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(label).setIndicator(label, getResources().getDrawable(icon)).setContent(content));
	}
}
