/*
 * Example host, not a test: it does the plug-in host's part and no more, under Robolectric
 * (Android's stand-in here). It mounts each directory of -Dvolumes=DIR,DIR as a storage volume,
 * hands the plug-in the application and drives it through the host's lifecycle, printing what
 * comes back. Started by: mvn -q test -Dtest=HostExample -Dvolumes=DIR,DIR
 */
package com.lantevik.plugin.common.sdsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lantevik.plugin.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        for (String dir : System.getProperty("volumes", "").split(",")) {
            if (!dir.isEmpty()) {
                mount(new File(dir));
            }
        }
        Plugin plugin = new PluginEntry();
        plugin.setTargetApplication(app);
        System.out.println("primary external directory: " + Environment.getExternalStorageDirectory());
        System.out.println("OnPluginCreate: " + plugin.OnPluginCreate());
        boolean hasUI = plugin.pluginHasUI();
        System.out.println("pluginHasUI: " + hasUI);
        if (hasUI) {
            plugin.OnPluginUIShow();
            plugin.OnPluginUIHide();
        }
        plugin.OnPlguinDestroy();
    }

    // Registers a directory as a mounted storage volume of the device.
    static void mount(File dir) {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(dir.getPath(), dir, dir.getPath(),
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }
}
