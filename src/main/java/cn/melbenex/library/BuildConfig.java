package cn.melbenex.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_SERVER = "http://log-server.example/client/";
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "release";
  public static final String DEFAULT_BIZ_SRC = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.12";
  public static final long BUILD_TIMESTAMP = 210108104452L;
  public static final String FLAVOR = "";
  public static final boolean IS_OVERSEA = true;
}
