/*
 * Builds the start screen as three tabs for the element list, the favorites and the info page,
 * each hosted as the activity its intent names. Every tab gets a custom indicator view with icon
 * and label from createTabIndicatorView, and the first tab is selected at start.
 */
package de.peltato.bechem;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

//Stelle 1 der Aktivitäten, startet Tabs
public class MainActivity extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Resources res = getResources(); // Ressource object to get Drawables
        TabHost mTabHost = getTabHost();
            	
    	// Tab for the element list
        Intent homeIntent = new Intent().setClass(this, TabElementsListActivity.class);
		// Order of addTab sets the indexes: 0 is the element list, 1 the favorites, 2 the info
		// page; setCurrentTab(0) below relies on this.
		mTabHost.addTab(mTabHost.newTabSpec("tab_abc")
			.setIndicator(createTabIndicatorView(getResources().getString(R.string.tab_0),res.getDrawable(R.drawable.tab_abc)))
			.setContent(homeIntent));
			    	
    	// Tab for the favorites
        Intent favoritesIntent = new Intent().setClass(this, TabFavoritsActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab_fav")
				.setIndicator(createTabIndicatorView(getResources().getString(R.string.tab_1),res.getDrawable(R.drawable.tab_favoriten)))
				.setContent(favoritesIntent));
		
    	// Tab for the info page
        Intent contactIntent = new Intent().setClass(this, TabInfoActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("tab_info")
				.setIndicator(createTabIndicatorView(getResources().getString(R.string.tab_2),res.getDrawable(R.drawable.tab_info)))
				.setContent(contactIntent));

        mTabHost.setCurrentTab(0);
    }
    /**
     * Helper function to create a TabHost indicator.
     * 
     * @param text label of the tab
     * @param drawable icon of the tab
     * @return View
     */
    private View createTabIndicatorView(String text, Drawable drawable) {
            // Inflates the tabindicator layout without a parent and fills its icon and label views
            // by id, so both ids must exist in that layout.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.tabindicator, null);
            ImageView iv = (ImageView) layout.findViewById(R.id.indicatorBild);
            iv.setImageDrawable(drawable);
            Log.i("iv",""+iv);
            TextView tv = (TextView) layout.findViewById(R.id.indicatorText);
            tv.setText(text);
            Log.i("tv",""+tv);
            return layout;

    }

}
