/*
 * Exercises PluginEntry creation under Robolectric: createWith mounts directories through
 * HostExample.mount, passes the application in and calls OnPluginCreate while standard error goes
 * into a buffer, and each test then checks the result, the captured text and pluginHasUI.
 * restoreErr puts the real stream back after every test.
 */
package com.lantevik.plugin.common.sdsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.lantevik.plugin.Plugin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PluginEntryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before createWith swaps System.err, so restoreErr
     * has the original to put back.
     */
    private final PrintStream systemErr = System.err;
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final Plugin plugin = new PluginEntry();

    // Mounts the volumes, hands the plug-in the application as the host does and creates it,
    // capturing what it prints.
    private boolean createWith(File... volumes) {
        Application app = RuntimeEnvironment.getApplication();
        for (File volume : volumes) {
            HostExample.mount(volume);
        }
        plugin.setTargetApplication(app);
        // Swapped only after mounting and setTargetApplication, so the buffer holds just what
        // OnPluginCreate prints; autoflush makes it readable immediately.
        System.setErr(new PrintStream(err, true));
        return plugin.OnPluginCreate();
    }

    @After
    public void restoreErr() {
        System.setErr(systemErr);
    }

    @Test
    public void createsWithSecondVolumeReachingRedirectionAndHasNoUI() throws Exception {
        assertTrue(createWith(folder.newFolder("sdcard1")));
        // SDK 35's UserEnvironment has no mExternalDirsForApp field, so reaching redirection prints this.
        assertTrue(err.toString().contains("NoSuchFieldException: mExternalDirsForApp"));
        assertFalse(plugin.pluginHasUI());
    }

    @Test
    public void missingOrPrimaryVolumesAreNotCollected() {
        // The first path is never created on disk and the second is the primary external
        // directory; an empty buffer shows creation printed nothing for either.
        assertTrue(createWith(new File(folder.getRoot(), "missing"), Environment.getExternalStorageDirectory()));
        assertEquals("", err.toString());
    }
}
