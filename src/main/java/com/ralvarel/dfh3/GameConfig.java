/*
 * Holds process-wide mutable static settings: the game page URL, the hot-update base URL
 * (HotUpdate appends file names directly, so it must end with a slash), the platform host and
 * version strings.
 */
package com.ralvarel.dfh3;

public class GameConfig
{
    public static boolean DEBUG = true;
    public static boolean IS_LOCAL = false;

    public static String GameUrl = "https://cdn.example/dfh3/android/game/index.html"; // 资源加载的地址，ip/index.html
    public static String HotUpdateUrl = "https://cdn.example/dfh3/android/hotupdate/"; // 热更新的ip地址，末尾加上/
    public static String ServerHost = "https://platform.example/";

    public static boolean ISHTTPS = true;
    public static String PUSH_ID = "";
    public static String APP_NAME = "";

    public static String SHOW_VERSION = "1.1.6.1958";
    public static String VERSION = "202412201739";


}
