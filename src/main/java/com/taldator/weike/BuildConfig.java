package com.taldator.weike;

/**
 * Android's build generates this class; here it is a plain source file with the fields the code
 * reads.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "cn.talderix.weike";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
