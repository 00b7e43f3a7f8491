package com.jaldavan.ybboem55;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
