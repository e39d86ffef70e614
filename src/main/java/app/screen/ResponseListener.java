/*
 * Sends one fetch with the expected text "]" and this screen as the callback, and shows
 * "Connecting..." on black until the fetcher calls back. Success and failure both end in showMenu,
 * which puts back the menu given to the constructor.
 */
package app.screen;

import app.screen.resource.ResourceLoader;

import javax.microedition.lcdui.Graphics;

/**
 * Waiting screen for the SPInfoURL request. The answer "[version]" goes into MenuScreen.version;
 * then the menu comes back, keeping its pending choice once the version is no longer 0 and
 * dropping it while the version is 0.
 */
public class ResponseListener implements Screen {

    private static final long TIMEOUT = 30000;

    private MenuScreen menu;
    private HttpFetcher fetcher;

    public ResponseListener(MenuScreen menu) {
        this.menu = menu;
    }

    public void request(String url, int triedTimes) {
        fetcher = new HttpFetcher();
        fetcher.setExpectedText("]");
        fetcher.connect(url, TIMEOUT, triedTimes, this);
    }

    public void onSuccess() {
        try {
            MenuScreen.version = Integer.parseInt(ResourceLoader.getField(fetcher.getText(), 1));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        showMenu();
    }

    public void onFailure(byte reason) {
        System.out.println("SP info request failed: " + reason);
        showMenu();
    }

    private void showMenu() {
        // An answer of "[0]" lands here with version 0, so the phase and pending choice reset; a
        // failure keeps any earlier non-zero version.
        if (MenuScreen.version == 0) {
            MenuScreen.phase = 0;
            MenuScreen.pendingAction = -1;
        }
        Game.canvas.setScreen(menu);
    }

    public void update(long delta) {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Layout.width, Layout.height);
        g.setColor(0xffffff);
        g.drawString("Connecting...", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BASELINE);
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
