package cn.privilin.cloudfm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.privilin.cloudfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_360";
  public static final int VERSION_CODE = 9092;
  public static final String VERSION_NAME = "1.4.2.9092";
  public static final boolean LOG_DEBUG = false;
}
