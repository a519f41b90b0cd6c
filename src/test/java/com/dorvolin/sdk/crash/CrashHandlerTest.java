/*
 * Sends an exception to the registered default handler while a SecurityManager turns System.exit
 * into a thrown exception. It then checks the exit status, the process kill, the hand-off to the
 * handler that was in place before, and the text appended to the existing log file.
 */
package com.dorvolin.sdk.crash;

import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.dorvolin.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The crash handler the SDK's start registers, with the process's exit stopped. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionAppendsStackAndDeviceInfoToTheLogHandsItOnThenEndsTheProcess() throws Exception {
        TestSupport.server();
        List<Throwable> previousHandlerGot = new ArrayList<>();
        // This handler is installed before the SDK starts, so it is the one that CrashHandler
        // passes the throwable on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previousHandlerGot.add(throwable));
        TestSupport.startSdk();
        CrashHandler.getInstance().register();
        File log = new File(Environment.getExternalStorageDirectory(), "sswlLog.log");
        // The seeded line lets the test prove that the handler appends to the log rather than
        // overwriting it.
        Files.write(log.toPath(), "earlier\n".getBytes(StandardCharsets.UTF_8));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed except exit, which throws with its status. This lets the
        // test JVM survive the handler's System.exit call and lets the test read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        SecurityException exit;
        IllegalStateException boom = new IllegalStateException("boom", new RuntimeException("root cause"));
        try {
            // The exception is created in this test, so its stack trace contains the test class
            // name checked below.
            exit = assertThrows(SecurityException.class, () -> handler.uncaughtException(Thread.currentThread(), boom));
        } finally {
            // Restoring in finally keeps the exit-blocking manager from leaking into later tests,
            // even when the assertion fails.
            System.setSecurityManager(previous);
        }
        assertEquals("exit 1", exit.getMessage());
        assertEquals(Arrays.asList(boom), previousHandlerGot);
        // ShadowProcess records killProcess calls, so this shows the handler also killed its own
        // pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("earlier\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("root cause"));
        assertTrue(text.contains(getClass().getName()));
        assertTrue(text.contains("version: " + Build.VERSION.RELEASE + "\n"));
        assertTrue(text.contains(" model:" + Build.MODEL + "\n"));
    }
}
