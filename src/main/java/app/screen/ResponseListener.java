package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Waiting screen for the SPInfoURL request.
 */
public class ResponseListener implements Screen {

    private MenuScreen menu;

    public ResponseListener(MenuScreen menu) {
        this.menu = menu;
    }

    public void request(String url, int triedTimes) {
    }

    public void onSuccess() {
    }

    public void onFailure(byte reason) {
    }

    public void update(long delta) {
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }
}
