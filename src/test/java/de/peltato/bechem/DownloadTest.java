/*
 * Drives SplashActivity and DownloaderActivity under Robolectric and checks their texts, the files
 * they save and the activity they start next. Tests that expect a real download call serve() and
 * freeSpace() before building the activity: serve() hands out files from stubs/files over a local
 * HTTP server, and freeSpace() fakes the free space reported through ShadowStatFs. The downloader
 * works on its own thread, so the helpers poll with short sleeps and then idle the main looper to
 * run what that thread posted. Each test that serves starts its own server, and tearDown stops it.
 */
package de.peltato.bechem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Splash and first-start download, against stubs/files served on the port that download_external names. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * These are the names expected in the external files dir after a download; the test reads the
     * same names from stubs/files to compare the bytes.
     */
    private static final String[] FILES = {"unternehmensfilm.mp4", "gleitlackfilm.mp4"};
    private HttpServer server;
    private File dir;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so this dir holds only what the test
        // itself writes into it.
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("");
    }

    @After
    public void tearDown() {
        // Stops with no delay so the next test can bind port 8765 again; server stays null in
        // tests that never call serve().
        if (server != null) server.stop(0);
    }

    private void serve() throws Exception {
        // Binds loopback only, on a fixed port that must be free when the test starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            // Maps the request path straight onto stubs/files, so a request for /gleitlackfilm.mp4
            // reads stubs/files/gleitlackfilm.mp4.
            byte[] body = Files.readAllBytes(new File("stubs/files" + exchange.getRequestURI().getPath()).toPath());
            // Sends the exact body length up front, which gives a fixed-length response the client
            // can measure.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static void freeSpace(File dir, long bytes) {
        // StatFs counts 4096-byte blocks: 1 GiB (1 << 30) gives 262144 free blocks, while 1000
        // bytes gives 1000 / 4096 = 0 free blocks, so the low-space test reports no room at all;
        // the total is one block more than the free count.
        ShadowStatFs.registerStats(dir, (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the app's own thread has finished the activity, then runs what it posted. */
    private static void awaitFinish(Activity a, long millis) throws InterruptedException {
        // Polls against a deadline because the test holds no handle on the app's thread; after a
        // timeout it still idles, and the caller's asserts then fail.
        long end = System.currentTimeMillis() + millis;
        while (!a.isFinishing() && System.currentTimeMillis() < end) Thread.sleep(50);
        // Runs the UI updates that the worker posted, such as the final error text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the app's own thread to start the next activity, then runs what it posted. */
    private static String awaitStarted(Activity a) throws InterruptedException {
        Intent next = null;
        // 200 polls of 50 ms make the 10 s limit. getNextStartedActivity takes the intent off the
        // queue, so a later call on the same activity sees only the next start.
        for (int i = 0; i < 200 && (next = shadowOf(a).getNextStartedActivity()) == null; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String started(Activity a) {
        // Does not wait, so it sees only starts that have already happened or were already run
        // from the looper.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashShowsItsImageThenOpensTheDownloader() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(R.drawable.splashscreen,
                shadowOf(((ImageView) splash.findViewById(R.id.splash)).getDrawable()).getCreatedFromResId());
        // The splash must not move on within the first second; the test thread sleeps while the
        // splash's own timer runs elsewhere.
        Thread.sleep(1000);
        assertNull(started(splash));
        assertEquals(DownloaderActivity.class.getName(), awaitStarted(splash));
    }

    @Test
    public void okDownloadsTheMissingFilesThenOpensMain() throws Exception {
        serve();
        freeSpace(dir, 1L << 30);
        DownloaderActivity a = Robolectric.setupActivity(DownloaderActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadQuestionRL).getVisibility());
        // The stub files are small, so their summed size shows as 0MB.
        assertEquals(a.getString(R.string.download_size) + " 0MB", text(a, R.id.downloadtextq));
        a.findViewById(R.id.download_b_ok).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(a));
        // The progress text ends on the second of two files; sizes this small print as 0,0MB, with
        // a decimal comma.
        assertEquals("File 2 of 2\n0,0MB/0,0MB", text(a, R.id.downloadtext));
        // Compares each saved file byte for byte with the file the server sent.
        for (String f : FILES)
            assertArrayEquals(Files.readAllBytes(new File("stubs/files/" + f).toPath()), Files.readAllBytes(new File(dir, f).toPath()));

        // All files in place with the right size: MainActivity at once, no question.
        DownloaderActivity again = Robolectric.setupActivity(DownloaderActivity.class);
        // On a second start every file is present with the expected size, so the question stays
        // hidden and MainActivity starts at once, with no waiting.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.downloadQuestionRL).getVisibility());
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void abortOpensMain() {
        // Needs neither a server nor faked space, because aborting never downloads.
        DownloaderActivity a = Robolectric.setupActivity(DownloaderActivity.class);
        a.findViewById(R.id.download_b_abort).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** Taps OK and expects the download to end in this error text, without opening MainActivity. */
    private static void okEndsIn(int message) throws Exception {
        DownloaderActivity a = Robolectric.setupActivity(DownloaderActivity.class);
        a.findViewById(R.id.download_b_ok).performClick();
        // The 15 s limit leaves room for a connection attempt to fail.
        awaitFinish(a, 15000);
        assertEquals(a.getString(message), text(a, R.id.downloadtext));
        assertNull(started(a));
    }

    @Test
    public void unreachableServerShowsNoConnectionAndStays() throws Exception {
        // No serve() here, so nothing listens on the port and the connection fails. The large free
        // space makes sure the no-connection branch is reached, not the out-of-space one.
        freeSpace(dir, 1L << 30);
        okEndsIn(R.string.noconnection);
    }

    @Test
    public void tooLittleSpaceShowsOutOfSpaceAndStays() throws Exception {
        serve();
        freeSpace(dir, 1000);
        okEndsIn(R.string.outofspace);
    }

    @Test
    public void aFileOfTheWrongSizeIsReportedAndFetchedAgain() throws Exception {
        serve();
        freeSpace(dir, 1L << 30);
        // Writes a 10-byte file under the expected name. The stub copy is 2150 bytes, so the size
        // check flags it.
        Files.write(new File(dir, FILES[0]).toPath(), new byte[10]);
        DownloaderActivity a = Robolectric.setupActivity(DownloaderActivity.class);
        // Calls run() directly on the test thread, so the check and the download finish here while
        // their UI updates wait on the main looper.
        a.run();
        // runOneTask runs only the first posted message, the corrupted-file text, before later
        // posts overwrite it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(a.getString(R.string.filecorrupted) + " : " + FILES[0], text(a, R.id.downloadtext));
        // Running the rest of the queue refetches the file and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2150, new File(dir, FILES[0]).length());
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void noExternalStorageShowsNoSdCard() {
        // With no usable external storage, the activity must report it and stop without asking
        // about a download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        DownloaderActivity a = Robolectric.setupActivity(DownloaderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.nosdcard), text(a, R.id.downloadtext));
        assertNull(started(a));
    }
}
