/*
 * Fixed build constants: debugging disabled, application identifier, release build type.
 */
package app.config;

public final class AppConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.weldeza.module";

  public static final String BUILD_TYPE = "release";
}
