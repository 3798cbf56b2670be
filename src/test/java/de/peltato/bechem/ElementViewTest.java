/*
 * Opens ElementView pages by the "position" extra and checks header, text markup, table rendering,
 * favourites, swipes and link navigation. follow() clicks a URLSpan in the element text and
 * resolves the resulting intent through the manifest, so ImageWatcher, VideoWatcher and
 * ElementView start as the device would route them. Texts are the app's English resources unless a
 * test sets the de qualifier. Positions 0 to 5 are the six elements.
 */
package de.peltato.bechem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** Element page, and the picture and video that its links open (English, the host's default locale). */
@RunWith(RobolectricTestRunner.class)
public class ElementViewTest {

    private static ElementView page(int position) {
        // setup() runs create, start and resume, so the page has its text and views in place.
        return Robolectric.buildActivity(ElementView.class, new Intent().putExtra("position", position)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int openedPosition(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ElementView.class.getName(), next.getComponent().getClassName());
        // A default of -1 marks a missing extra, so the caller's assert fails visibly.
        return next.getIntExtra("position", -1);
    }

    /** Clicks the link to url in the element text and starts what the manifest resolves it to. */
    private static <T extends Activity> ActivityController<T> follow(ElementView a, String url, Class<T> expected) {
        TextView tv = a.findViewById(R.id.elementtext);
        // Clicks every span whose URL matches; each link is expected to appear once.
        for (URLSpan span : ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class))
            if (span.getURL().equals(url)) span.onClick(tv);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(url, intent.getDataString());
        // Resolving through the package manager checks the manifest's intent filters for the
        // link's scheme; a scheme no activity declares gives null here, and the test fails.
        assertEquals(expected.getName(), a.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Returned unbuilt so the caller chooses how far to run the lifecycle.
        return Robolectric.buildActivity(expected, intent);
    }

    private static Gesture swipe(float fromX, float toX) {
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        // Ten points evenly spaced in x: point i lies at fromX + (toX - fromX) * i / 9, so point 0
        // is at fromX and point 9 at toX, at a fixed y of 300 and 20 ms apart. swipe(300, 20)
        // moves 280 px to the left.
        for (int i = 0; i < 10; i++) points.add(new GesturePoint(fromX + (toX - fromX) * i / 9, 300, i * 20));
        Gesture g = new Gesture();
        g.addStroke(new GestureStroke(points));
        return g;
    }

    @Test
    public void showsNameTextAndOpensTheNeighbours() {
        ElementView a = page(1);
        assertEquals("Chassis grease", text(a, R.id.elementheader));
        assertTrue(text(a, R.id.elementtext).startsWith("Chassis grease is pressed"));
        // Both clicks happen on the same page, and each started intent is read off in turn.
        a.findViewById(R.id.next_item).performClick();
        assertEquals(2, openedPosition(a));
        a.findViewById(R.id.prev_item).performClick();
        assertEquals(0, openedPosition(a));
        // Moving to a neighbour finishes the current page, so pages do not pile up.
        assertTrue(a.isFinishing());
    }

    @Test
    public void prevAndNextAreHiddenAtTheEnds() {
        ElementView first = page(0);
        // Position 0 is the first of the six elements and position 5 the last.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.prev_item).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.next_item).getVisibility());
        ElementView last = page(5);
        assertEquals(View.VISIBLE, last.findViewById(R.id.prev_item).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.next_item).getVisibility());
    }

    @Test
    public void textMarkupBecomesSpans() {
        TextView smallText = page(1).findViewById(R.id.elementtext);
        Spanned small = (Spanned) smallText.getText();
        AbsoluteSizeSpan size = small.getSpans(0, small.length(), AbsoluteSizeSpan.class)[0];
        // Small text is set at 65% of the view's text size, cut to an int: at 16 px that gives 10.
        assertEquals((int) (smallText.getTextSize() * .65), size.getSize());
        assertEquals("Relubrication intervals and amounts are given in the service manual.",
                small.subSequence(small.getSpanStart(size), small.getSpanEnd(size)).toString());

        Spanned pictured = (Spanned) ((TextView) page(2).findViewById(R.id.elementtext)).getText();
        Rect bounds = pictured.getSpans(0, pictured.length(), ImageSpan.class)[0].getDrawable().getBounds();
        // The picture is scaled to the display width minus 40 and keeps its aspect, so a 100x160
        // image gets a height of width * 160 / 100.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels - 40;
        assertEquals(width, bounds.width());
        assertEquals(width * 160 / 100, bounds.height());
    }

    @Test
    public void aTableGoesToTheWebView() {
        ElementView a = page(3);
        WebView web = a.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // A table is wrapped in a full HTML document for the web view and taken out of the
        // TextView text.
        assertTrue(html.startsWith("<html><body><table>") && html.endsWith("</table></body></html>"));
        assertFalse(text(a, R.id.elementtext).contains("ISO VG"));
        // Pages without a table keep the web view hidden.
        assertEquals(View.INVISIBLE, page(1).findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void favouriteButtonAddsAndRemoves() throws Exception {
        // Favourites are stored in the internal files dir, one position per line.
        File favfile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favoriten.txt");
        // Adds 4 before 2, yet the file below lists 2 first, so entries are kept in ascending
        // order.
        page(4).findViewById(R.id.favorite).performClick();
        ElementView a = page(2);
        ImageView star = a.findViewById(R.id.favorite);
        star.performClick();
        assertEquals("2\n4\n", new String(Files.readAllBytes(favfile.toPath())));
        assertEquals(R.drawable.abc_del_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        // A freshly opened page 2 reads the file and shows the remove icon too.
        assertEquals(R.drawable.abc_del_favorite,
                shadowOf(((ImageView) page(2).findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId());
        star.performClick();
        // Removing 2 leaves the other entry untouched.
        assertEquals("4\n", new String(Files.readAllBytes(favfile.toPath())));
    }

    @Test
    public void swipesOpenTheNeighbours() {
        ElementView a = page(2);
        // A right-to-left swipe opens the next position and a left-to-right swipe the previous
        // one; the overlay argument is passed as null.
        a.onGesturePerformed(null, swipe(300, 20));
        assertEquals(3, openedPosition(a));
        a.onGesturePerformed(null, swipe(20, 300));
        assertEquals(1, openedPosition(a));
    }

    @Test
    public void englishLinkOpensTheElementWithThatId() {
        // In English the number after sw- is an element id, not a position: sw-2 opens Bonded
        // coating.
        ElementView target = follow(page(2), "abc://sw-2", ElementView.class).setup().get();
        assertEquals("Bonded coating", text(target, R.id.elementheader));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanLinkOpensTheElementAtThatPosition() {
        // Under the de qualifier the number is a position: sw-4 opens the element at position 4,
        // Pitting.
        ElementView target = follow(page(0), "abc://sw-4", ElementView.class).setup().get();
        assertEquals("Pitting", text(target, R.id.elementheader));
    }

    @Test
    public void pictureLinkShowsThePictureTurnedToPortrait() throws Exception {
        // The Pitting picture is turned to portrait, ending at 100 wide and 160 high.
        ImageWatcher landscape = follow(page(4), "img://Pitting.png", ImageWatcher.class).setup().get();
        Bitmap turned = ((BitmapDrawable) ((ImageView) landscape.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(100, turned.getWidth());
        assertEquals(160, turned.getHeight());

        // The second picture ends at the same 100x160 without being turned.
        ImageWatcher portrait = follow(page(0), "img://Vierkugel-Apparat.png", ImageWatcher.class).setup().get();
        Bitmap kept = ((BitmapDrawable) ((ImageView) portrait.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(100, kept.getWidth());
        assertEquals(160, kept.getHeight());

        // A picture name with no matching image leaves the view empty.
        Intent unknown = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("img://Unbekannt.png"));
        assertNull(((ImageView) Robolectric.buildActivity(ImageWatcher.class, unknown).setup().get()
                .findViewById(R.id.imageview)).getDrawable());
    }

    @Test
    public void videoLinkPlaysTheDownloadedFileOnTheFirstResumeOnly() throws Exception {
        // Before the film file exists, no video path is set.
        ActivityController<VideoWatcher> missing = follow(page(0), "mov:///gleitlackfilm.mp4", VideoWatcher.class).setup();
        assertNull(shadowOf((VideoView) missing.get().findViewById(R.id.videoview)).getVideoPath());

        File film = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "gleitlackfilm.mp4");
        // A one-byte file is enough here, because the shadow does not play the contents.
        Files.write(film.toPath(), new byte[] {1});
        ActivityController<VideoWatcher> c = follow(page(0), "mov:///gleitlackfilm.mp4", VideoWatcher.class).setup();
        ShadowVideoView video = shadowOf((VideoView) c.get().findViewById(R.id.videoview));
        assertEquals(film.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        ((VideoView) c.get().findViewById(R.id.videoview)).pause();
        // Pausing and resuming must not start the video again: after the user's pause the state
        // stays PAUSE.
        c.pause().resume();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }
}
