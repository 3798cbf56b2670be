/*
 * Builds MainActivity and checks its three tabs: each tag's indicator shows the expected label and
 * icon, its content intent names the expected activity, and the A-Z tab is current at start.
 */
package de.peltato.bechem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsThreeTabsWithIconLabelAndContent() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabHost host = activity.getTabHost();
        ShadowTabHost shadow = shadowOf(host);
        String[] tags = {"tab_abc", "tab_fav", "tab_info"};
        // These are the English labels of the host's default locale.
        String[] labels = {"A-Z", "Favourites", "Info"};
        int[] icons = {R.drawable.tab_abc, R.drawable.tab_favoriten, R.drawable.tab_info};
        Class<?>[] contents = {TabElementsListActivity.class, TabFavoritsActivity.class, TabInfoActivity.class};
        for (int i = 0; i < 3; i++) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(shadow.getSpecByTag(tags[i]));
            View indicator = spec.getIndicatorAsView();
            assertEquals(labels[i], ((TextView) indicator.findViewById(R.id.indicatorText)).getText().toString());
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) indicator.findViewById(R.id.indicatorBild)).getDrawable();
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
            // The content intent only names the activity; Robolectric's TabHost does not start it
            // here.
            assertEquals(contents[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("tab_abc", host.getCurrentTabTag());
    }
}
