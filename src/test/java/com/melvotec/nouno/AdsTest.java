/*
 * Robolectric checks of the home screen's ad areas. Each test starts a fresh home after
 * Phone.setUp. One test inspects the banner container online and then offline. The other drives
 * row taps, ticks and shares, and reads HomeActivity's static launchCount to see when it resets.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.melvotec.nouno.fragment.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void bannerShowsOnlineAndTheAreaHidesOffline() {
        HomeActivity home = Phone.startHome();
        ViewGroup area = (ViewGroup) home.findViewById(R.id.bottom_ads_view);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertTrue(area.getChildAt(0) instanceof AdView);

        // The offline switch is checked on a newly started home, which is why a second one is
        // built. This time the test looks at the other tab's ad area.
        Phone.setOnline(false);
        home = Phone.startHome();
        assertEquals(View.GONE, home.findViewById(R.id.other_bottom_ads_view).getVisibility());
    }

    @Test
    public void interstitialFromTheThirdRowTapAndOnEveryShareResetsTheCount() {
        HomeActivity home = Phone.startHome();
        ListView list = (ListView) home.findViewById(R.id.system_app_list);
        // A row tap and a tick make two counted actions, so launchCount reads 2. The third action,
        // another row tap, must bring it back to 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(1).findViewById(R.id.app_check).performClick();
        Phone.settle();
        assertEquals(2, HomeActivity.launchCount);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.settle();
        assertEquals(0, HomeActivity.launchCount);

        ListView other = (ListView) home.findViewById(R.id.other_app_list);
        other.performItemClick(other.getChildAt(0), 0, 0);
        // Whatever the row tap on the second tab adds, the share tap that follows must leave the
        // count at 0.
        home.findViewById(R.id.other_fabButton).performClick();
        Phone.settle();
        assertEquals(0, HomeActivity.launchCount);
    }
}
