/*
 * Static holders for screen width and height, which stay zero until a caller assigns them.
 */
package app.helper;

public class IntSettings {
    public static int screenWidth;
    public static int screenHeight;


}
