/*
 * Runs the app as a device would and keeps a stack of ActivityControllers whose head is the screen
 * in front. The loop in start() handles one event per pass: it opens an intent that was just
 * started, or it pops a finishing front activity and resumes the one below, or it makes the next
 * tap from -Dtaps, and it stops when none is left. After each step settle() waits for the app's
 * threads and runs the main looper, and show() prints and draws the front screen once it rests.
 * Tab activities get their current tab's content opened by hand.
 */
package de.peltato.bechem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as the device would, with Robolectric in Android's place: the manifest's launcher
 * first, then every activity that the front one starts. Each screen's visible texts are printed and
 * its picture written to target/screens. -Dtaps="id_name tab_tag ..." names the taps to make once
 * the app rests. Run: mvn test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The head is the visible activity, and those below it were paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * This is the last TabActivity opened; a tap that names one of its tags switches tabs.
     */
    private TabActivity tabs;
    /**
     * Numbers the screenshot files in the order they are taken.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // The device's part: the external files dir reports the machine's real free space.
        File dir = app.getExternalFilesDir("");
        // StatFs counts 4096-byte blocks, so 500 GB of usable space is registered as about 122
        // million free blocks.
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / 4096), (int) (dir.getUsableSpace() / 4096),
                (int) (dir.getUsableSpace() / 4096));
        // Splitting an empty property gives one empty string, which the next line removes; taps
        // are made in the order given.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").trim().split("\\s+")));
        taps.remove("");

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            if (next != null) {
                open(next);
            } else if (front().isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                // restart() runs onRestart and onStart before resume, as returning to a stopped
                // activity does.
                stack.peek().restart().resume();
            } else if (!taps.isEmpty()) {
                tap(taps.pop());
            } else {
                break;
            }
            next = settle();
            // A screen is shown when nothing new was started, or when it is on its way out; a
            // newly started activity is shown after the next pass opens it.
            if (next == null || front().isFinishing()) show(front());
        }
    }

    private Activity front() {
        return stack.peek().get();
    }

    /** Starts the activity that the intent names or that the manifest resolves it to. */
    private void open(Intent intent) throws Exception {
        // Intents built from links or actions carry no component and are matched against the
        // manifest's filters.
        if (intent.getComponent() == null) {
            ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
            if (handler == null) {
                // An intent such as a mail send that no app activity handles is reported, and the
                // current screen stays in front.
                System.out.println("\n(no activity on this device handles " + intent + ")");
                return;
            }
            // Setting the component lets the class be loaded by name below.
            intent.setClassName(app, handler.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.pop();
            // A finishing predecessor is destroyed and dropped; any other is stopped and stays
            // below the new one.
            if (previous.get().isFinishing()) previous.pause().stop().destroy();
            else stack.push(previous.pause().stop());
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (front() instanceof TabActivity) {
            // Robolectric's TabHost starts no tab content: start the current tab's as the device would.
            tabs = (TabActivity) front();
            System.out.println("\n== " + type.getSimpleName() + ", tabs:");
            // These are the three tags the app's tab host defines.
            for (String tag : new String[] {"tab_abc", "tab_fav", "tab_info"}) {
                TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
                TextView label = shadowOf(spec).getIndicatorAsView().findViewById(R.id.indicatorText);
                System.out.println("  [" + tag + "] " + label.getText());
            }
            // The tab content is opened on top of the tab activity, so the stack holds both.
            open(tabContent(tabs.getTabHost().getCurrentTabTag()));
        }
    }

    private Intent tabContent(String tag) {
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** A tab tag switches the tab; a view id name clicks that view, or the clickable row holding it. */
    private void tap(String name) throws Exception {
        System.out.println("\n-- tap " + name);
        ShadowTabHost host = tabs == null ? null : shadowOf(tabs.getTabHost());
        if (host != null && host.getSpecByTag(name) != null) {
            tabs.getTabHost().setCurrentTabByTag(name);
            open(tabContent(name));
            return;
        }
        View v = front().findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) System.out.println("(no view " + name + " on this screen)");
        else v.performClick();
    }

    /** Waits while the app's own threads work, runs the main looper, and returns the activity started. */
    private Intent settle() throws InterruptedException {
        // Idles first so posted work can start its threads before the check.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (appThreadRunning());
        // One last idle runs what the finished threads posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the next intent started anywhere in the app, whichever activity started it.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean appThreadRunning() {
        // The test thread, which also runs the main looper, is skipped; any other thread with an
        // app class on its stack counts as app work.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            if (thread.getKey() != Thread.currentThread())
                for (StackTraceElement e : thread.getValue())
                    if (e.getClassName().startsWith("de.peltato.bechem.")) return true;
        return false;
    }

    /** Prints the screen's visible texts and writes its picture. */
    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("\n== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        print(root, "  ");
        // The counter is raised before formatting: the third screen, a MainActivity, becomes
        // target/screens/03-MainActivity.png, relative to the working directory.
        File png = new File("target/screens/" + String.format("%02d-%s.png", ++screens, a.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        // A root not yet laid out has zero size and gets no picture, though its number is still
        // used.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png);
        }
    }

    private static void print(View v, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0)
            System.out.println(indent + ((TextView) v).getText().toString().replace("\n", "\n" + indent));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
