package com.normevex.electricskateboardcontroller;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
