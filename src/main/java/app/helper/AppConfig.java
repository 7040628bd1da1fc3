/*
 * Mutable static app-wide settings: a countdown defaulting to 5, plus channel and share URL
 * strings.
 */
package app.helper;

public class AppConfig {

    public static  int     countDown=5;

    public static String channel = "";

    public static String shareUrl = "";


}
