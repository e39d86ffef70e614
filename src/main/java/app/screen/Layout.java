package app.screen;

/**
 * Screen size, taken from the canvas when the game starts.
 */
public class Layout {

    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
}
