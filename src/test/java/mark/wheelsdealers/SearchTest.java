package mark.wheelsdealers;

import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Tabbar tabbar;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Common.MYDEALER_ID = "1001";
		tabbar = Robolectric.buildActivity(Tabbar.class).setup().get();
	}

	@Test
	public void searchTabOpensSearch() throws Exception {
		assertTrue(Host.child((ActivityGroup) Host.tab(tabbar, "Search")) instanceof Search);
	}
}
