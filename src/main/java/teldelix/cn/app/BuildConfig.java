package teldelix.cn.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "teldelix.cn.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1.9";
  public static final int VERSION_CODE = 101;
}
