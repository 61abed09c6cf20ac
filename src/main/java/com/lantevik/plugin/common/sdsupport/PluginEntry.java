/*
 * Makes the host application look for its external storage on whichever volume actually holds its
 * expansion (obb) files. At plugin creation it lists the primary external storage plus any other
 * readable, writable storage volumes. When there is more than one, it reflectively edits the
 * current user's environment object so that its first or only external-storage entry points at the
 * first volume whose Android/obb/<package> folder is non-empty. Any failure in either step is
 * caught, and creation still reports success. The UI callbacks declare that the plugin has no
 * interface.
 */
package com.lantevik.plugin.common.sdsupport;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.view.View;

import com.lantevik.plugin.Plugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PluginEntry extends Plugin {

    /**
     * Returns true whether or not storage was redirected, since every exception is caught inside.
     */
    public boolean OnPluginCreate() {

        String pkgName = getTargetApplication().getPackageName();

        ArrayList<File> sdCardPaths = new ArrayList<File>();
        // The primary volume is always first in the list, so later scans check it before any
        // secondary volume.
        File primaryStorage = Environment.getExternalStorageDirectory();
        sdCardPaths.add(primaryStorage);

        // Collect other readable and writable storage volumes
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                StorageManager sm = (StorageManager) getTargetApplication().getSystemService(Context.STORAGE_SERVICE);
                // The volume list is looked up reflectively and made accessible rather than called
                // directly. Any failure here is silently swallowed and leaves only the primary
                // entry, which skips the redirect step.
                Method getVolumePaths = StorageManager.class.getDeclaredMethod("getVolumePaths");
                getVolumePaths.setAccessible(true);
                String[] volumes = (String[]) getVolumePaths.invoke(sm);
                for (String path : volumes) {
                    File f = new File(path);
                    // Matching on the absolute path keeps the primary volume from being added a
                    // second time.
                    if (f.exists() && f.canWrite() && f.canRead() && !f.getAbsolutePath().equals(primaryStorage.getAbsolutePath())) {
                        boolean isValid = true;
                        try {
                            // Constructing a StatFs is used only as a probe, and a volume that
                            // throws is left out.
                            new StatFs(path);
                        } catch (Exception e) {
                            isValid = false;
                        }
                        if (isValid) {
                            sdCardPaths.add(f);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Point the user environment at the volume holding the game's obb files
        if (sdCardPaths.size() > 1) {
            try {
                Field sCurrentUserField = Environment.class.getDeclaredField("sCurrentUser");
                sCurrentUserField.setAccessible(true);
                // sCurrentUser is read with a null receiver, so it is treated as a static field.
                Object currentUser = sCurrentUserField.get(null);
                // Above API 18 the environment keeps an array of external directories. Older
                // levels keep single fields for storage, data and obb.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Class userEnvironmentClass = Class.forName("android.os.Environment$UserEnvironment");
                    Field externalDirsForAppField = userEnvironmentClass.getDeclaredField("mExternalDirsForApp");
                    externalDirsForAppField.setAccessible(true);
                    File[] externalDirs = (File[]) externalDirsForAppField.get(currentUser);
                    if (externalDirs != null && externalDirs.length > 0) {
                        for (int i = 0; i < externalDirs.length; i++) {
                            File obb = new File(externalDirs[i], "Android/obb/" + pkgName);
                            File[] files = obb.listFiles();
                            if (files != null && files.length > 0) {
                                // Moving the matching volume to index 0 makes it the one read
                                // first. For example, if the obb folder is found at index 2, [A,
                                // B, C] becomes [C, B, A].
                                if (i > 0) {
                                    File tmp = externalDirs[0];
                                    externalDirs[0] = externalDirs[i];
                                    externalDirs[i] = tmp;
                                    externalDirsForAppField.set(currentUser, externalDirs);
                                }
                                // The scan stops at the first volume with obb files. If it is
                                // already at index 0, nothing is changed.
                                break;
                            }
                        }
                    }
                } else {
                    Class userEnvironmentClass = Class.forName("android.os.Environment$UserEnvironment");
                    Field storageField = userEnvironmentClass.getDeclaredField("mExternalStorage");
                    storageField.setAccessible(true);
                    File externalStorage = (File)storageField.get(currentUser);
                    File obb = new File(externalStorage, "Android/obb/" + pkgName);
                    File[] files = obb.listFiles();
                    // Redirection is attempted only when the current storage has no obb files. The
                    // loop then re-checks the primary volume before the secondary ones.
                    if (files == null || files.length == 0) {
                        for (File sdCard : sdCardPaths) {
                            obb = new File(sdCard, "Android/obb/" + pkgName);
                            files = obb.listFiles();
                            if (files != null && files.length > 0) {
                                // The storage root, Android/data and Android/obb fields are all
                                // set from the same volume so that they stay consistent with one
                                // another.
                                storageField.set(currentUser, sdCard);
                                storageField = userEnvironmentClass.getDeclaredField("mExternalStorageAndroidData");
                                storageField.setAccessible(true);
                                storageField.set(currentUser, new File(sdCard, "Android/data"));
                                storageField = userEnvironmentClass.getDeclaredField("mExternalStorageAndroidObb");
                                storageField.setAccessible(true);
                                storageField.set(currentUser, new File(sdCard, "Android/obb"));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Because this returns false, the show and hide callbacks below do nothing beyond returning
     * null or doing nothing.
     */
    public boolean pluginHasUI() {
        return false;
    }

    public View OnPluginUIShow() {
        return null;
    }

    public void OnPluginUIHide() {
    }

    public void OnPlguinDestroy() {
    }
}
