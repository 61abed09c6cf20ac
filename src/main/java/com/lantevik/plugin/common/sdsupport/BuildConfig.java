package com.lantevik.plugin.common.sdsupport;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
