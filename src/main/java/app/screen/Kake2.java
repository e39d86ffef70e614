package app.screen;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: its first startApp creates the Game.
 */
public class Kake2 extends MIDlet {

    public static class Platform {

        static boolean halted;
        static boolean disabled;

        public static long currentTime() {
            return System.currentTimeMillis();
        }

        /** True once the MIDlet is being destroyed. */
        public static boolean isHalted() {
            return halted;
        }

        /** True while the MIDlet is paused. */
        public static boolean isDisabled() {
            return disabled;
        }
    }

    protected void startApp() {
        Platform.disabled = false;
        if (Game.instance == null) {
            new Game(this);
        }
    }

    protected void pauseApp() {
        Platform.disabled = true;
    }

    protected void destroyApp(boolean unconditional) {
        Platform.halted = true;
        Game.canvas.stopped = true;
    }
}
