/*
 * Fixed build constants: debugging disabled, application identifier, release build type.
 */
package app.mine;

public final class MineConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.weldeza.rr.module.mine";

  public static final String BUILD_TYPE = "release";
}
