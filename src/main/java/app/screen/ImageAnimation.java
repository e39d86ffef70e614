/*
 * Plays a full-screen slideshow, showing each image for FRAME_DURATION (2000 ms) on a white
 * background, then hands control to another game state. The constructor loads every image up
 * front. update advances frames using the deltas from the game loop and, once the total time has
 * passed, calls showGameScreen. showGameScreen also runs at once when no URLs are given.
 */
package app.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageAnimation implements Screen {

    private Image[] frames;
    private Image currentFrame;
    private int frameCount;
    private boolean exitAfter;
    private long remainingTime = 0;
    private long totalLength = 0;
    private final long FRAME_DURATION = 2000;
    private long elapsedTime;
    private int frameIndex = 0;


    public ImageAnimation(String[] urls, boolean exitAfter) {
        this.exitAfter = exitAfter;
        try {
            if (urls != null) {
                frameCount = urls.length;
                // Example: three images give 6000 ms, switching at about 2000 and 4000 ms of
                // accumulated delta.
                totalLength = FRAME_DURATION * frameCount;
                remainingTime = totalLength;
                elapsedTime = 0;
                frames = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    frames[i] = Image.createImage(urls[i]);
                }
            } else {
                showGameScreen();
            }
        } catch (IOException e) {
            System.out.println(this.getClass().getName());
            e.printStackTrace();
        }
        // An empty urls array makes frames[0] throw ArrayIndexOutOfBoundsException, so at least
        // one URL is needed.
        if (frames != null) {
            currentFrame = frames[0];
        }
    }

    public void update(long delta) {
        remainingTime -= delta;
        elapsedTime += delta;

        // At most one frame advances per update. elapsedTime resets to 0 instead of being reduced
        // by FRAME_DURATION, so any overshoot is dropped. The index stops on the last frame.
        if (elapsedTime >= FRAME_DURATION) {
            frameIndex++;

            if (frameIndex >= frameCount) {
                frameIndex = frameCount - 1;
            }
            if (frames != null) {
                currentFrame = frames[frameIndex];
            }
            elapsedTime = 0;
        }

        if (remainingTime <= 0 && frameIndex < frameCount) {
            showGameScreen();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, Layout.width, Layout.height);
        g.drawImage(currentFrame, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void keyPressed(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {

    }

    /**
     * Releases the images. exitAfter selects state 9, the end, otherwise state 2, the menu.
     */
    public void showGameScreen() {
        frames = null;
        currentFrame = null;
        if (exitAfter) {
            Game.instance.setState(9);
        } else {
            Game.instance.setState(2);
        }
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }

}
