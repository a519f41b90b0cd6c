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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The crash handler the SDK's start registers, with the process's exit stopped. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionAppendsStackAndDeviceInfoToTheLogThenEndsTheProcess() throws Exception {
        TestSupport.server();
        TestSupport.startSdk();
        File log = new File(Environment.getExternalStorageDirectory(), "sswlLog.log");
        Files.write(log.toPath(), "earlier\n".getBytes(StandardCharsets.UTF_8));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager previous = System.getSecurityManager();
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
        try {
            exit = assertThrows(SecurityException.class, () -> handler.uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom", new RuntimeException("root cause"))));
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("exit 1", exit.getMessage());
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
