/*
 * Drives the one running MIDlet through its screens as a user would, each test starting on
 * whatever screen the previous one left: splash, menu keys, a page, pausing, the saved record, and
 * finally the end of the MIDlet.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is needed because the tests share state and z_ ends the MIDlet, so it has to run
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Kake2Test extends MidletTest {

    @Test
    public void a_splashShowsEachFrameThenTheMenuOpens() {
        long start = System.currentTimeMillis();
        assertTrue(screen() instanceof ImageAnimation);
        Object first = field(screen(), "currentFrame");
        waitFor(() -> field(screen(), "currentFrame") != first);
        assertTrue(System.currentTimeMillis() - start > 1000);
        waitFor(() -> screen() instanceof MenuScreen);
        assertTrue(System.currentTimeMillis() - start > 3000);
        Object menu = screen();
        ImageAnimation five = new ImageAnimation(new String[] {"/splash-1.png", "/splash-2.png", "/splash-1.png",
                "/splash-2.png", "/splash-1.png"}, false);
        for (int i = 0; i < 5; i++) {
            // Five updates of 2000 each carry a five-frame animation to its end, and finishing it
            // replaces the shown menu with a new MenuScreen.
            five.update(2000);
        }
        assertTrue(screen() != menu && screen() instanceof MenuScreen);
    }

    @Test
    public void b_keysCycleTheEntriesWithWrapAroundAndFireOpensAPage() {
        Object menu = pick(0);
        waitFor(() -> MenuScreen.phase == 2);
        press(Canvas.DOWN);
        assertEquals(1, field(menu, "subSelection"));
        press(Canvas.UP);
        // From sub-entry 0, DOWN gives 1, UP gives 0 and a second UP wraps to 2.
        press(Canvas.UP);
        assertEquals(2, field(menu, "subSelection"));
        press(Canvas.FIRE);
        waitFor(() -> MenuScreen.pendingAction == -1);
        assertEquals(0, MenuScreen.phase);
        press(Canvas.UP);
        // UP on entry 0 wraps to 6 and RIGHT on 6 goes to 0.
        assertEquals(6, field(menu, "selection"));
        press(Canvas.RIGHT);
        assertEquals(0, field(menu, "selection"));
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals(2, field(menu, "selection"));
        press(Canvas.FIRE);
        waitFor(() -> screen() instanceof TextScreen);
        assertEquals("Page 7", field(screen(), "title"));
    }

    @Test
    public void c_aPageScrollsWhileThereIsMoreTextAndGoesBack() {
        Object page = screen();
        for (int i = 0; i < 10; i++) {
            press(Canvas.DOWN);
        }
        // UP takes off 20, so ten DOWNs would reach 200 if nothing stopped them; stopping at 120
        // shows the page stops scrolling at the end of its text.
        assertEquals(120, field(page, "scrollOffset"));
        press(Canvas.UP);
        assertEquals(100, field(page, "scrollOffset"));
        key(-7);
        waitFor(() -> screen() instanceof MenuScreen);
        pick(3);
        waitFor(() -> screen() instanceof TextScreen);
        assertEquals("Page 6", field(screen(), "title"));
        press(Canvas.FIRE);
        waitFor(() -> screen() instanceof MenuScreen);
    }

    @Test
    public void d_theLoopStopsOnHideNotifyAndGoesOnAfterShowNotify() {
        Object menu = screen();
        Game.canvas.hideNotify();
        press(Canvas.DOWN);
        sleep(300);
        // While the canvas is hidden, the DOWN leaves the selection alone for 300 ms; after
        // showNotify the selection moves to 1.
        assertEquals(0, field(menu, "selection"));
        Game.canvas.showNotify();
        waitFor(() -> field(menu, "selection").equals(1));
    }

    @Test
    public void e_theMenuReadsRecordOneAsCodeAndLevel() {
        assertEquals("[0][1]", record());
        byte[] data = "[abc][2]".getBytes();
        // The write goes through a second ResourceSource on the same store; the menu that opens
        // after the page reads the new code and level.
        new ResourceSource("kake2").writeRecord(1, data, 0, data.length);
        pick(2);
        waitFor(() -> screen() instanceof TextScreen);
        key(-7);
        waitFor(() -> screen() instanceof MenuScreen);
        assertEquals("abc", field(screen(), "code"));
        assertEquals("2", field(screen(), "level"));
        assertEquals("[abc][2]", record());
    }

    @Test
    public void z_theLastEntryEndsTheMidlet() {
        waitFor(() -> screen() instanceof MenuScreen);
        // UP from entry 0 wraps to the last entry, whose state ends the MIDlet.
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitFor(Kake2.Platform::isHalted);
        assertTrue(Game.canvas.stopped);
    }
}
