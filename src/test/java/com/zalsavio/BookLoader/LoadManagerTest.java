/*
 * Runs LoadManager against a local HTTP server that serves a generated zip, then checks the
 * extracted file, the notification text and the Unity callbacks logged under "Unity". The server
 * answers a Range request with 206 from the asked offset. While hold is set, it sends half of a
 * whole-file answer and blocks, which lets tests stop, cancel or remove a download mid-way. The
 * partial download lives at toPath + ".zip". assertExtracted requires that file and toPath +
 * "-tmp" to be gone, and no file under the book left open.
 */
package com.zalsavio.BookLoader;

import static com.zalsavio.Logs.await;
import static com.zalsavio.Logs.unityGot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalsavio.bookstorem4.ru.MyFirebaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unity's part: it creates LoadManager with its activity and a fallback object, then calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoadManagerTest {
    /**
     * Sent as Last-Modified on every path but /plain.zip; stopTask must return it, and a cancel
     * reports it to Unity.
     */
    private static final String LAST_MODIFIED = "Wed, 01 Jul 2026 10:00:00 GMT";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Random bytes barely compress, so half of the zip still holds about half of this data.
     */
    private final byte[] content = new byte[40000];
    private byte[] zip;
    private HttpServer server;
    /** While set, the server sends half of a whole-file answer and then waits for it. */
    private volatile CountDownLatch hold;
    /**
     * Last Range header the server saw, null if no request resumed; volatile because server
     * threads write it and the test thread reads it.
     */
    private volatile String range;
    private Activity activity;
    private LoadManager loadManager;
    /**
     * Book folder; the download goes to this path plus ".zip" first.
     */
    private String toPath;

    @Before
    public void setUp() throws IOException {
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("book/page1.bin"));
            out.write(content);
        }
        zip = bytes.toByteArray();

        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool, so a handler blocked on hold does not stop other requests from being
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        // /plain.zip has no Last-Modified, /chunked.zip no length, /half.zip is the zip cut in half
        HttpHandler book = exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/half.zip") ? Arrays.copyOf(zip, zip.length / 2) : zip;
            String asked = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from "bytes=N-", leaving the offset; for example
            // "bytes=20123-" gives 20123.
            int from = asked == null ? 0 : Integer.parseInt(asked.replaceAll("\\D", ""));
            if (asked != null) {
                range = asked;
            }
            if (!path.equals("/plain.zip")) {
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            }
            // A length of 0 makes HttpServer use chunked encoding, so /chunked.zip sends no
            // Content-Length; otherwise the length counts the bytes from the offset.
            exchange.sendResponseHeaders(asked == null ? 200 : 206, path.equals("/chunked.zip") ? 0 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                CountDownLatch wait = hold;
                // Only whole-file requests are held; a request with Range always gets the rest of
                // the file.
                if (wait != null && asked == null) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    wait.await(); // then ends short, which closes the connection
                } else {
                    out.write(body, from, body.length - from);
                }
            } catch (InterruptedException e) {
                // Wrapped because the handler may throw only IOException.
                throw new IOException(e);
            }
        };
        // Any other path, such as /missing.zip, gets HttpServer's 404.
        for (String path : new String[] {"/book.zip", "/plain.zip", "/chunked.zip", "/half.zip"}) {
            server.createContext(path, book);
        }
        server.start();

        // "Books" is the Unity object that the awaited messages address.
        activity = Robolectric.buildActivity(MyFirebaseActivity.class).setup().get();
        loadManager = new LoadManager(activity, "Books");
        toPath = new File(folder.getRoot(), "book1").getPath();
    }

    @After
    public void tearDown() {
        // Releases a handler that is still blocked, so its thread can end.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null once LoadManager has cancelled its notification.
        return shadowOf(manager).getNotification(LoadManager.notifyId);
    }

    private void start(String url, String lastModified) {
        // Task id 1 comes back in the completion message as "(1)"; "Ready" and "Failed" are the
        // notification texts checked for success and failure.
        loadManager.startTask(1, "Book", "Ready", "Failed", url, toPath, lastModified);
    }

    /** Starts a download that the server holds at half the zip, and waits until half has arrived. */
    private void startHeldDownload(String path) throws InterruptedException {
        // Set before start, so the very first request is held.
        hold = new CountDownLatch(1);
        start(url(path), "");
        File partial = new File(toPath + ".zip");
        // Half the zip on disk shows that the handler is now blocked mid-download.
        await("the download did not start", () -> partial.length() >= zip.length / 2);
    }

    private void assertExtracted() throws IOException {
        assertArrayEquals(content, Files.readAllBytes(new File(toPath, "book/page1.bin").toPath()));
        assertFalse(new File(toPath + ".zip").exists());
        assertFalse(new File(toPath + "-tmp").exists());
        String book = new File(toPath).getCanonicalPath();
        // Lists this process's open descriptors through /proc and fails if any still points inside
        // the book folder.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertFalse("left open", descriptor.getCanonicalPath().startsWith(book));
        }
    }

    @Test
    public void downloadsAndExtractsTheBook() throws Exception {
        // the answer without a length comes first, and the second download replaces what it extracted
        for (String path : new String[] {"/chunked.zip", "/book.zip"}) {
            // Cleared so await matches only this round's completion.
            ShadowLog.clear();
            // Both rounds use the same toPath, so the second extraction must replace the first
            // one's files.
            loadManager = new LoadManager(activity, "Books");
            start(url(path), "");
            await("Unity", "UnitySendMessage Books.OnCompleteLoadingBroadCast(1)");

            assertExtracted();
            assertEquals("Ready", notification().extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void stoppedDownloadResumesFromThePartialFile() throws Exception {
        startHeldDownload("/book.zip");
        // The Last-Modified of the interrupted answer, which the caller hands back on restart.
        String lastModified = loadManager.stopTask();
        // Ends the cut-short answer, then waits for the RELEASED log line before the partial size
        // is read.
        hold.countDown();
        await("Unity", "RELEASED");
        assertEquals(LAST_MODIFIED, lastModified);
        // The resumed request must ask for exactly this offset.
        long partial = new File(toPath + ".zip").length();

        // With hold cleared, the second request is served in full.
        hold = null;
        ShadowLog.clear();
        start(url("/book.zip"), lastModified);
        await("Unity", "UnitySendMessage Books.OnCompleteLoadingBroadCast(1)");

        assertEquals("bytes=" + partial + "-", range);
        assertExtracted();
    }

    @Test
    public void partialFileWithoutLastModifiedIsDownloadedAgain() throws Exception {
        startHeldDownload("/plain.zip");
        // /plain.zip sent no Last-Modified, so the restart has nothing to match and must not send
        // Range.
        String lastModified = loadManager.stopTask();
        hold.countDown();
        await("Unity", "RELEASED");

        hold = null;
        start(url("/plain.zip"), lastModified);
        await("Unity", "UnitySendMessage Books.OnCompleteLoadingBroadCast(1)");

        // No Range header reached the server, so the whole file was fetched again.
        assertNull(range);
        assertExtracted();
    }

    @Test
    public void dismissingTheNotificationCancelsTheDownload() throws Exception {
        startHeldDownload("/book.zip");

        // The delete intent is what dismissing the notification fires; the cancel callback carries
        // LAST_MODIFIED.
        notification().deleteIntent.send();
        await("Unity", "UnitySendMessage Books.OnCancelledLoadingBroadCast(" + LAST_MODIFIED + ")");

        assertNull(notification());
    }

    @Test
    public void failingUrlsReportAnError() throws Exception {
        // A 404, an unparsable URL, an empty URL and a half zip, which arrives whole by its length
        // but cannot be extracted, must each report an error.
        for (String failing : new String[] {url("/missing.zip"), "not a url", "", url("/half.zip")}) {
            ShadowLog.clear();
            loadManager = new LoadManager(activity, "Books");
            start(failing, "");
            await("Unity", "UnitySendMessage Books.OnErorLoadingBroadCast()");
            // The failing URL is the assertion message, so a failure names the case.
            assertEquals(failing, "Failed", notification().extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void removingTheTaskClearsTheNotification() throws Exception {
        startHeldDownload("/book.zip");
        // The service intent that LoadManager started is reused to create DownloaderObserver
        // directly.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();

        // onTaskRemoved is the system's call when the app's task is removed; it must clear the
        // notification.
        Robolectric.buildService(DownloaderObserver.class, started).create().get().onTaskRemoved(started);

        assertNull(notification());
    }
}
