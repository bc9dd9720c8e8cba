package com.talveno.aifitness;

/**
 * Build configuration for the module.
 */
public final class BuildConfig {

  /**
   * Whether this is a debug build.
   */
  public static final boolean DEBUG = false;

  /**
   * Application ID (package name).
   */
  public static final String APPLICATION_ID = "com.talveno.aifitness";

  /**
   * Build type name.
   */
  public static final String BUILD_TYPE = "release";

  /**
   * Product flavor name.
   */
  public static final String FLAVOR = "vendor_oem";

  /**
   * Version code for the build.
   */
  public static final int VERSION_CODE = 1485793;

  /**
   * Version name for the build.
   */
  public static final String VERSION_NAME = "1.0.1485793";

  /**
   * Build time stamp (yyyyMMddHHmmss).
   */
  public static final String BUILD_TIME = "20210129103324";

  public static final String CHANNEL_NAME = "VENDOR_OEM";

  public static final String API_BASE_URL = "http://api-host.example:19527/api/";

  public static final String API_FALLBACK_URL = "http://api-host.example:19527/api/";

  public static final boolean ENABLE_LOG = false;

  public static final boolean ENABLE_DEBUG_MENU = false;

  public static final boolean ENABLE_MOCK_DATA = false;

  public static final boolean ENABLE_STRICT_MODE = false;

  public static final boolean ENABLE_ANALYTICS = false;

  public static final boolean ENABLE_CRASH_REPORT = true;

  public static final boolean ENABLE_UPDATE_CHECK = false;

  public static final boolean ENABLE_TEST_MODE = false;

  public static final boolean ENABLE_DEV_TOOLS = false;
}
