/*
 * Holds the shared preferences file name and the key of the first-run flag.
 */
package com.lorrinia.sport.constant;

/**
 * 描述：配置名与首次运行标记的key
 */
public class PrefsKeys{

    public static final String PREFS_NAME = "config";

    public static final String FIRST_RUN_KEY = "is_first_run";



}
