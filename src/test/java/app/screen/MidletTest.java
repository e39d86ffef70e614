package app.screen;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test class, headless in the test's JVM, and drives it through the
 * emulator's display as a user would.
 */
public abstract class MidletTest {

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "run.jad", "app.screen.Kake2"});
        waitFor(() -> Game.instance != null);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Record 1 of the MIDlet's record store, as text. */
    static String record() {
        return new String(new ResourceSource("kake2").readRecord(1));
    }

    static Object screen() {
        return field(Game.canvas, "screen");
    }

    /** Presses and releases a key, then leaves the game loop a few frames to act on it. */
    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(200);
    }

    static void press(int gameAction) {
        key(Game.canvas.getKeyCode(gameAction));
    }

    /** Waits for the menu, then picks the entry at that many DOWN presses from the current one. */
    static MenuScreen pick(int downs) {
        waitFor(() -> screen() instanceof MenuScreen);
        for (int i = 0; i < downs; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        return (MenuScreen) screen();
    }
}
