/*
 * Runs a fixed-rate game loop on its own thread and forwards canvas callbacks to the current
 * Screen. run() calls update with the previous frame's length, requests a repaint while the canvas
 * is shown, then sleeps for the rest of the frame. paint and the key callbacks go straight to the
 * screen, and only while one is set. The paused flag is set by hideNotify and cleared by
 * showNotify, resume or setScreen; it stops updates without ending the thread, and stopped ends
 * the thread. Until setFrameRate is called, frameTime is 0, so every frame sleeps the 3 ms
 * minimum.
 */
package app.screen;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    private long frameTime = 0;
    private long elapsed   = 0;
    private long lag       = 0;
    private long sleepTime = 0;


    private Screen screen;
    private boolean hasScreen;

    protected volatile boolean paused;
    protected volatile boolean stopped = false;
    protected boolean running;

    public GameCanvas() {
        paused = true;
        hasScreen = false;
    }


    /**
     * frameTime is in whole milliseconds, truncated: 30 fps gives 33. A frameRate of 0 throws
     * ArithmeticException.
     */
    public void setFrameRate(int frameRate) {
        frameTime = 1000 / frameRate;
    }

    /**
     * Pauses while the screen reference is swapped, then always unpauses, even if the canvas was
     * paused before the call. A null screen keeps the old reference but turns off forwarding.
     */
    public void setScreen(Screen newScreen) {
        paused = true;
        synchronized (this) {
            if (newScreen != null) {
                screen = newScreen;
                hasScreen = true;
            } else {
                hasScreen = false;
            }
        }
        paused = false;
    }


    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }


    protected void update(long delta) {
        if (hasScreen) {
            screen.update(delta);
        }
    }

    protected void paint(Graphics g) {
        if (hasScreen) {
            screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (hasScreen) {
            screen.keyPressed(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if (hasScreen) {
            screen.keyRepeated(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (hasScreen) {
            screen.keyReleased(keyCode);
        }
    }

    protected void onTick() {
    }

    protected void showNotify() {
        resume();
    }

    protected void hideNotify()  {
        paused = true;
        if (hasScreen) {
            screen.hideNotify();
        }
    }

    public void run(){
        long lastTime = Kake2.Platform.currentTime();
        elapsed = 0;
        lag = 0;
        sleepTime = 0;
        while (!stopped) {
            try {
                // lastTime is not advanced while paused. The lag measured on the first frame after
                // resuming therefore includes the paused time, and update receives it one frame
                // later.
                if(paused){
                    onTick();
                    continue;
                }
                long startTime = Kake2.Platform.currentTime();
                update(lag);
        	if (!stopped && isShown()) {
                    repaint();
                }
                elapsed = Kake2.Platform.currentTime() - startTime;
                // Example at 20 fps: frameTime is 50. If update and repaint take 12 ms, the loop
                // sleeps 38; if they take 60, it still sleeps 3.
                sleepTime = frameTime - elapsed;
                if(sleepTime < 3){
                    sleepTime = 3;
                }
                Thread.sleep(sleepTime);
                // lag runs from one frame start to the next, so update receives the length of the
                // previous frame, and 0 on the first frame.
                lag = startTime - lastTime;
                lastTime = startTime;
            } catch  (Exception ex) {
                System.out.println(this.getClass().getName());
                ex.printStackTrace();
            }
        }
    }
}
