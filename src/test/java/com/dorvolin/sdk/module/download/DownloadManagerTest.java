package com.dorvolin.sdk.module.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dorvolin.sdk.R;
import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.jsbridge.JsInterface;
import com.dorvolin.sdk.module.download.db.DownloadDao;
import com.dorvolin.sdk.module.download.model.DownloadInfo;
import com.dorvolin.sdk.widget.x5.X5WebView;
import com.dorvolin.stub.ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resumable downloads, their records and the page's download calls, against the stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void downloadRunsToTheEndAndStoresTheRecordUnlessThereIsNoNetworkThenRunsOnceItIsBackAndAFailureIsNoFinish() throws Exception {
        ServerStandIn server = TestSupport.server();
        Activity activity = TestSupport.startSdk();
        // Seeded random bytes, so the download can be compared byte for byte with what was served.
        byte[] content = bytes(30000, 1);
        String url = server.putFile("full.apk", content);
        List<String> log = new ArrayList<>();
        // Every later step waits on this log, because the transfer runs on another thread.
        DownloadManager.getInstance().startDownload("com.full", url, recorder(log));
        TestSupport.waitFor("finish", () -> log.contains("finish 4"));

        assertEquals("start", log.get(0));
        // The final progress entry reports the full length and comes right before the finish
        // entry.
        assertEquals("30000/30000", log.get(log.size() - 2));
        DownloadInfo info = record("com.full");
        assertEquals(4, info.getStatus());
        assertEquals(30000, info.getCurrentPosition());
        assertEquals(30000, info.getTotalLength());
        assertArrayEquals(content, Files.readAllBytes(apk("com.full").toPath()));
        // The tmp position file is deleted once the apk is complete.
        assertFalse(tmp("com.full").exists());
        // A fresh download asks for the whole file from byte 0.
        assertEquals("bytes=0-", server.fileRequests().get(0).get("range"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the download is refused before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<String> offline = new ArrayList<>();
        DownloadManager.getInstance().startDownload("com.offline", url, recorder(offline));
        ShadowLooper.idleMainLooper();
        // Only a toast follows: no callback fires and the server still saw just the first request.
        assertEquals(activity.getString(R.string.com_dorvolin_toast_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isEmpty());
        assertEquals(1, server.fileRequests().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same package can be started again once the network is back, and it runs through.
        DownloadManager.getInstance().startDownload("com.offline", url, recorder(offline));
        TestSupport.waitFor("finish once online", () -> offline.contains("finish 4"));
        assertArrayEquals(content, Files.readAllBytes(apk("com.offline").toPath()));

        // A request refused by the server, and a file that cannot be written, end paused, not finished.
        List<String> failed = new ArrayList<>();
        DownloadManager.getInstance().startDownload("com.missing", server.baseUrl() + "static/files/missing.apk", recorder(failed));
        // A non-empty directory takes the apk's path, so the file cannot be created there.
        assertTrue(apk("com.blocked").mkdirs());
        Files.write(new File(apk("com.blocked"), "in-the-way").toPath(), new byte[1]);
        DownloadManager.getInstance().startDownload("com.blocked", url, recorder(failed));
        // Both downloads run at once; the wait ends only after two starts and two cancels have
        // been logged.
        TestSupport.waitFor("both ended", () -> failed.size() == 4);
        assertEquals(Arrays.asList("start", "start", "cancel 2", "cancel 2"), failed);
        // Both failures leave their records paused (2) instead of finished.
        assertEquals(2, record("com.missing").getStatus());
        assertEquals(2, record("com.blocked").getStatus());
    }

    @Test
    public void pageDownloadPausesKeepsItsPlaceRestartsOnAChangedFileAndResumesWith206EvenIfPausedWhileQueued() throws Exception {
        ServerStandIn server = TestSupport.server();
        Activity activity = TestSupport.startSdk();
        X5WebView web = new X5WebView(activity);
        JsInterface js = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        String url = server.putFile("game.apk", bytes(100000, 2));
        // The throttle keeps the transfer going long enough for a pause to land part-way; 0 lifts
        // it.
        server.setThrottle(10000);

        js.download("com.game", url);
        List<String> second = new ArrayList<>();
        // A second start for a package that is already downloading is ignored and gives no
        // callbacks.
        DownloadManager.getInstance().startDownload("com.game", url, recorder(second));
        assertTrue(second.isEmpty());
        long first = pause(js, "com.game");
        // The page's list reports the paused position, the total and the status from the stored
        // record.
        JSONObject item = new JSONArray(js.getDownloadList()).getJSONObject(0);
        assertEquals("com.game", item.getString("packageName"));
        assertEquals(url, item.getString("downloadUrl"));
        assertEquals(first, item.getLong("downloadSize"));
        assertEquals(100000, item.getLong("totalSize"));
        assertEquals(2, item.getInt("status"));

        byte[] changed = bytes(80000, 3);
        // Replacing the served file changes it, so the next If-Range check fails.
        server.putFile("game.apk", changed);
        js.download("com.game", url);
        // The resume sent a range and If-Range but got 200, so it restarted from zero with the new
        // 80000-byte length.
        long resumeAt = pause(js, "com.game");
        assertEquals(80000, record("com.game").getTotalLength());
        server.setThrottle(0);
        js.download("com.game", url);
        TestSupport.waitFor("finished", () -> record("com.game").getStatus() == 4);

        List<Map<String, String>> requests = server.fileRequests();
        assertEquals(3, requests.size());
        // Request 2 resumed from the first pause point; its non-empty If-Range made the server
        // answer the whole file.
        assertEquals("bytes=" + first + "-", requests.get(1).get("range"));
        assertNotEquals("", requests.get(1).get("if_range"));
        assertEquals("200", requests.get(1).get("code"));
        // Request 3 resumed the unchanged file from the second pause point and got a 206 partial
        // answer.
        assertEquals("bytes=" + resumeAt + "-", requests.get(2).get("range"));
        assertEquals("206", requests.get(2).get("code"));
        DownloadInfo info = record("com.game");
        assertEquals(80000, info.getTotalLength());
        assertEquals(80000, info.getCurrentPosition());
        assertArrayEquals(changed, Files.readAllBytes(apk("com.game").toPath()));
        // On completion the page receives the progress as a two-decimal fraction.
        assertEquals("javascript:onProgress('1.00')", shadowOf(web).getLastEvaluatedJavascript());

        js.installApk("com.game");
        // Installing starts ACTION_VIEW on the apk's file URI with the package-archive MIME type.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk("com.game")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A package with no apk starts nothing and only shows a toast.
        js.installApk("com.none");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals("没有找到对应的安装包，无法安装！", ShadowToast.getTextOfLatestToast());

        server.setThrottle(10000);
        String[] running = {"com.q1", "com.q2", "com.q3"};
        for (String pkg : running) {
            // With the throttle back on, these three stay busy while q4 is started after them.
            js.download(pkg, url);
        }
        js.download("com.q4", url);
        // q4 is paused before it ever ran, while queued.
        js.pauseDownload("com.q4");
        for (String pkg : running) {
            // Pausing the busy ones frees the manager for q4.
            pause(js, pkg);
        }
        server.setThrottle(0);
        js.download("com.q4", url);
        // Resuming q4 after a pause while queued still finishes with the full file.
        TestSupport.waitFor("paused while queued, then finished", () -> record("com.q4").getStatus() == 4);
        assertArrayEquals(changed, Files.readAllBytes(apk("com.q4").toPath()));
    }

    @Test
    public void plainPageDownloadReportsToThePageAndInstalledAppsAreListed() throws Exception {
        ServerStandIn server = TestSupport.server();
        Activity activity = TestSupport.startSdk();
        X5WebView web = new X5WebView(activity);
        JsInterface js = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        byte[] content = bytes(20000, 4);
        // A call with only a URL saves under the file's own name in the external cache.
        js.download(server.putFile("plain.apk", content));
        // Progress goes to the page through loadUrl: 1 when done.
        TestSupport.waitFor("done", () -> "javascript:onProgress('1')".equals(shadowOf(web).getLastLoadedUrl()));
        assertArrayEquals(content, Files.readAllBytes(new File(activity.getExternalCacheDir(), "plain.apk").toPath()));
        js.download(server.baseUrl() + "static/files/missing.apk");
        // A refused URL reports -1.
        TestSupport.waitFor("failed", () -> "javascript:onProgress('-1')".equals(shadowOf(web).getLastLoadedUrl()));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Installed packages come back as JSON objects that hold only the package name.
        assertTrue(js.queryInstalledAppList().contains("{\"packageName\":\"com.other.game\"}"));
    }

    @Test
    public void initTakesTmpPositionsAndInstallNoticesClearRecordsAndTellListeners() throws Exception {
        TestSupport.server();
        TestSupport.startSdk();
        File half = apk("com.half");
        // The half-done apk already holds 10000 bytes, but its tmp file records 6000 written.
        Files.write(half.toPath(), new byte[10000]);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp("com.half")))) {
            out.writeLong(6000);
        }
        // The stored record says 4000; init must take 6000 from the tmp file.
        DownloadDao.getInstance().save(new DownloadInfo("com.half", "u", half.getPath(), 4000, 10000, 1, ""));
        // This record is already at its full length, so init marks it finished.
        DownloadDao.getInstance().save(new DownloadInfo("com.done", "u", apk("com.done").getPath(), 10000, 10000, 1, ""));
        // A tmp file that cannot be read is logged, not thrown on init's thread.
        assertTrue(tmp("com.broken").mkdirs());
        DownloadDao.getInstance().save(new DownloadInfo("com.broken", "u", apk("com.broken").getPath(), 0, 10000, 1, ""));
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = new ArrayList<>();
        // init scans on another thread; any crash there would go to this handler instead of being
        // lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> uncaught.add(throwable));
        try {
            DownloadManager.getInstance().init();
            TestSupport.waitFor("done marked", () -> record("com.done").getStatus() == 4);
            // Gives the scan time to reach the broken record after the finished one has been
            // marked.
            Thread.sleep(300);
        } finally {
            // The process-wide handler is put back even if the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        assertTrue(uncaught.isEmpty());
        assertEquals(6000, record("com.half").getCurrentPosition());
        // A half-done download loaded at start-up is paused, not resumed.
        assertEquals(2, record("com.half").getStatus());

        List<String> heard = new ArrayList<>();
        DownloadManager.InstallListener listener = new DownloadManager.InstallListener() {
            @Override
            public void onPackageChanged(String pkgName) {
                heard.add("changed " + pkgName);
            }

            @Override
            public void onPackageRemoved(String pkgName) {
                heard.add("removed " + pkgName);
            }
        };
        DownloadManager.getInstance().registerInstallListener(listener);
        try {
            // An install notice deletes the apk, its tmp file and the record, then tells listeners
            // the package changed.
            DownloadManager.getInstance().notifyAppInstalled("com.half");
            assertFalse(half.exists());
            assertFalse(tmp("com.half").exists());
            assertNull(DownloadDao.getInstance().findByPackageName("com.half"));
            assertEquals(Arrays.asList("changed com.half"), heard);
            // A removal notice only tells listeners; the finished record stays.
            DownloadManager.getInstance().notifyAppRemoved("com.done");
            assertEquals(Arrays.asList("changed com.half", "removed com.done"), heard);
            assertEquals(4, record("com.done").getStatus());
        } finally {
            // The manager singleton outlives the test, so its listener must be removed.
            DownloadManager.getInstance().unregisterInstallListener(listener);
        }
    }

    /**
     * Waits until this download is no longer paused and has bytes on disk, pauses it, and returns
     * the position reached. The first wait keeps it from taking an earlier pause for the new one.
     */
    private static long pause(JsInterface js, String pkg) {
        TestSupport.waitFor("bytes written", () -> record(pkg).getStatus() != 2 && tmpPosition(pkg) > 0);
        js.pauseDownload(pkg);
        TestSupport.waitFor("paused", () -> record(pkg).getStatus() == 2);
        DownloadInfo info = record(pkg);
        assertTrue(info.getCurrentPosition() < info.getTotalLength());
        // The stored position and the tmp file must agree, because a resume reads one of them.
        assertEquals(info.getCurrentPosition(), tmpPosition(pkg));
        return info.getCurrentPosition();
    }

    /**
     * The first long in the tmp file; a missing or unreadable file counts as 0.
     */
    private static long tmpPosition(String pkg) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(tmp(pkg)))) {
            return in.readLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static DownloadInfo record(String pkg) {
        DownloadInfo info = DownloadDao.getInstance().findByPackageName(pkg);
        return info != null ? info : new DownloadInfo(pkg, "", "", 0, 0, 0, "");
    }

    private static File apk(String pkg) {
        File dir = ContextHolder.getContext().getExternalCacheDir();
        // The path the tests expect: the external cache, or the internal cache without one, named
        // "demo" plus the package.
        return new File(dir != null ? dir : ContextHolder.getContext().getCacheDir(), "demo" + pkg + ".apk");
    }

    private static File tmp(String pkg) {
        // The position sidecar sits beside the apk with ".tmp" appended.
        return new File(apk(pkg).getPath() + ".tmp");
    }

    private static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        // Each seed gives the same bytes on every run, and each seed gives different ones.
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * Logs each callback as one string, with the record's status on finish and cancel, so order
     * and outcome can be compared as a list.
     */
    private static DownloadManager.DownloadCallback recorder(List<String> log) {
        return new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {
                log.add("start");
            }

            @Override
            public void onProgress(long currentPosition, long totalLength) {
                log.add(currentPosition + "/" + totalLength);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                log.add("finish " + downloadInfo.getStatus());
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {
                log.add("cancel " + downloadInfo.getStatus());
            }
        };
    }
}
