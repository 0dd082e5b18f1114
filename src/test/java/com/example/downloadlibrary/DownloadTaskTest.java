/*
 * Checks end to end that a download through Downloader fetches the stub server's APK into the
 * app's external files directory, and that DownloadTask.install then starts an ACTION_VIEW intent
 * for it. Each Handler message's what field is collected as progress. The test waits for 100, then
 * checks the file, the requested path, and the intent's content URI through its OpenableColumns.
 */
package com.example.downloadlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;

import com.example.downloadlibrary.progress.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadsFromTheStandInAndOpensTheInstaller() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> progress = new ArrayList<>();
        // fetched as Main fetches its files, installed as Setting does once 100 arrives
        Downloader downloader = new Downloader(app);
        downloader.newTask("koznak.apk").setThreads(2).setUrl(server.url() + "/files/app.apk");
        downloader.addListener(downloader.getTask(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.what);
            }
        });
        // Polls at most 500 times, 10 ms apart (about 5 s), and idles the main looper each time so
        // messages posted to the Handler get delivered; the loop stops early once 100 is seen.
        for (int i = 0; i < 500 && !progress.contains(100); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        File apk = new File(app.getExternalFilesDir(""), "koznak.apk");
        // The progress list is the failure message, so a failed run shows which values did arrive.
        assertTrue(progress.toString(), progress.contains(100) && apk.length() > 0);
        assertEquals("/files/app.apk", server.received().get(0).path);

        DownloadTask task = new DownloadTask(app);
        task.setFileName("koznak.apk");
        // The task is named koznak.apk before the static install call, and the intent checks below
        // rely on that order.
        DownloadTask.install();

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // From Android 7 the installer reads the APK through the app's FileProvider.
        assertEquals("content", installer.getData().getScheme());
        // Querying through the content resolver means the name and size come from whatever serves
        // that URI, and are compared with the file on disk.
        try (Cursor c = app.getContentResolver().query(installer.getData(), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(apk.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
