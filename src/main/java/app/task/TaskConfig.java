/*
 * Fixed build constants: debugging disabled, application identifier, release build type.
 */
package app.task;

public final class TaskConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.weldeza.module.task";

  public static final String BUILD_TYPE = "release";
}
