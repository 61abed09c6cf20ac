/*
 * Stand-in for the base class of the plug-in host, the program that loads a plug-in into a game's
 * process. That program can't be had here: this holds only the game's Application that the host
 * hands in and the lifecycle through which it drives a plug-in.
 */
package com.lantevik.plugin;

import android.app.Application;
import android.view.View;

public abstract class Plugin {

    private Application targetApplication;

    public Application getTargetApplication() {
        return targetApplication;
    }

    public void setTargetApplication(Application targetApplication) {
        this.targetApplication = targetApplication;
    }

    public abstract boolean OnPluginCreate();

    public abstract boolean pluginHasUI();

    public abstract View OnPluginUIShow();

    public abstract void OnPluginUIHide();

    public abstract void OnPlguinDestroy();
}
