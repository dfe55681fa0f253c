package com.lenovo.ideafriend.zxing;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {

  /** Always on. */
  ON,
  AUTO,
  /** Always off. */
  OFF;

  /**
   * Ignores the stored preference and always returns OFF, so ON and AUTO are never selected here.
   */
  public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
    return OFF;
  }

}
