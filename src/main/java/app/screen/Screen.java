package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas updates, paints and hands its keys to.
 */
public interface Screen {

    void update(long delta);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyRepeated(int keyCode);

    void keyReleased(int keyCode);

    void hideNotify();

    void showNotify();
}
