/*
 * Covers the A-Z list and the favourites tab. Search text moves a list's selection, and tapping a
 * row opens ElementView with that element's position. Favourites are read from favoriten.txt and
 * read again when the tab resumes. selected() lays the list out only one row high, so the first
 * visible row equals the selection.
 */
package de.peltato.bechem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The A-Z list and the favourites tab (English names, the host's default locale). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static int selected(ListView list) {
        // The selection is applied through posted work, so the looper runs first; a 60 px high
        // layout then starts at the selected row, and getFirstVisiblePosition reports it.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 320, 60);
        return list.getFirstVisiblePosition();
    }

    private static int openedPosition(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ElementView.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("position", -1);
    }

    /** Taps the row showing this name, as the list does through the row's android:onClick. */
    private static void tapRow(ListView list, String name) {
        // A tall layout makes all six rows exist as children before they are searched.
        list.layout(0, 0, 320, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.listitem)).getText().toString().equals(name))
                list.getChildAt(i).performClick();
    }

    @Test
    public void azListSearchesAndOpensTheTappedElement() {
        TabElementsListActivity a = Robolectric.setupActivity(TabElementsListActivity.class);
        ListView list = a.findViewById(R.id.list);
        TextView search = a.findViewById(R.id.abc_search);
        assertEquals(6, list.getCount());
        assertEquals("Bonded coating", list.getItemAtPosition(0));
        search.setText("EMUL");
        // "EMUL" matches Emulsion, row 2, regardless of case.
        assertEquals(2, selected(list));
        search.setText("xyz");
        // A search with no match goes back to row 0.
        assertEquals(0, selected(list));
        search.setText("Pitting");
        // Runs the search button's handler with no view, as its click would.
        a.searchSelected(null);
        assertEquals(4, selected(list));
        tapRow(list, "Kinematic viscosity");
        // Kinematic viscosity sits at row 3 and opens element position 3.
        assertEquals(3, openedPosition(a));
    }

    @Test
    public void favouritesListsTheStoredElementsSortedAndOpensTheirOwnIndex() throws Exception {
        File favfile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favoriten.txt");
        // Stored unsorted as 4 then 0. The tab sorts them by name and opens each by its own
        // position, not by its row.
        Files.write(favfile.toPath(), "4\n0\n".getBytes());
        ActivityController<TabFavoritsActivity> c = Robolectric.buildActivity(TabFavoritsActivity.class).setup();
        TabFavoritsActivity a = c.get();
        ListView list = a.findViewById(R.id.list1);
        assertEquals(2, list.getCount());
        assertEquals("Bonded coating", list.getItemAtPosition(0));
        assertEquals("Pitting", list.getItemAtPosition(1));
        ((TextView) a.findViewById(R.id.fav_search)).setText("pit");
        assertEquals(1, selected(list));
        tapRow(list, "Pitting");
        // Pitting is row 1 here but opens element position 4.
        assertEquals(4, openedPosition(a));

        // A favourite added on an element page shows when the tab resumes.
        c.pause();
        // Favouriting element 2 while the tab is paused stands for leaving the tab for an element
        // page.
        Intent page = new Intent().putExtra("position", 2);
        Robolectric.buildActivity(ElementView.class, page).setup().get().findViewById(R.id.favorite).performClick();
        c.resume();
        list = a.findViewById(R.id.list1);
        // Emulsion sorts between Bonded coating and Pitting, so Pitting moves down to row 2.
        assertEquals("Emulsion", list.getItemAtPosition(1));
        ((TextView) a.findViewById(R.id.fav_search)).setText("Pitting");
        a.searchSelected(null);
        assertEquals(2, selected(list));
    }
}
