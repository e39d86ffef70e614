package app.screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

/**
 * Shows the canvas, runs its loop on a thread of its own and opens the screen of each state.
 */
public class Game {

    public static Game instance;
    public static GameCanvas canvas;
    public Kake2 midlet;
    private ResourceSource records;

    public Game(Kake2 midlet) {
        instance = this;
        this.midlet = midlet;
        records = new ResourceSource("kake2");
        canvas = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.setFrameRate(20);
        new Thread(canvas).start();
        Layout.width = canvas.getWidth();
        Layout.height = canvas.getHeight();
        Layout.centerX = Layout.width / 2;
        Layout.centerY = Layout.height / 2;
        setState(0);
    }

    /**
     * 0 the splash, 2 the menu, 9 the end; every other state opens the text page /page-[state].txt:
     * its first line is the title, each further line a line of the page.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                canvas.setScreen(new ImageAnimation(new String[] {"/splash-1.png", "/splash-2.png"}, false));
                break;
            case 2:
                canvas.setScreen(new MenuScreen(records));
                break;
            case 9:
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
            default:
                try {
                    InputStream in = getClass().getResourceAsStream("/page-" + state + ".txt");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != -1) {
                        out.write(b);
                    }
                    in.close();
                    String page = new String(out.toByteArray(), "UTF-8");
                    int titleEnd = page.indexOf('\n');
                    canvas.setScreen(new TextScreen(page.substring(0, titleEnd),
                            page.substring(titleEnd + 1).trim().replace('\n', '~'), null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
