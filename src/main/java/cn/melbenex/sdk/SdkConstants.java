/*
 * Holds fixed build settings as compile-time constants: debug logging is off, the build type is
 * release, the oversea flag is set, and apiServer gives the log report address.
 */
package cn.melbenex.sdk;

public final class SdkConstants {
  public static final boolean debugEnabled = false;
  public static final String applicationId = "";
  public static final String buildType = "release";
  public static final String defaultBizSrc = "";
  public static final int versionCode = 1;
  public static final String versionName = "2.0.12";
  public static final String apiServer = "http://log-server.example/client/";
  public static final long buildTimestamp = 210108104452L;
  public static final String flavor = "";
  public static final boolean isOversea = true;
}
