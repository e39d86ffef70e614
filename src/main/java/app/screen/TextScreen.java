/*
 * Shows a titled, scrollable block of text over a background image or a plain fill until the
 * player leaves for game state 2. drawText splits text on '~' into 20-pixel lines drawn inside a
 * clipped band and records in lastLineEnd where drawing stopped. keyPressed uses that value to
 * allow scrolling down only while text remains.
 */
package app.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen implements Screen {

    private Image background;
    private String title;
    private String text;
    private Font font;
    private int top;
    private int lineY;
    private int scrollOffset;
    private int lastLineEnd;

    public TextScreen(String title, String textContent, Image bg) {
        this.title = title;
        text = textContent;
        background = bg;
        top = 42;
        font = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
    }

    public final void paint(Graphics g) {
        g.setColor(0x392610);
        if (background == null) {
            g.fillRect(0,0, Layout.width , Layout.height);
        } else {
    		g.drawImage(background, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        drawText(g, text);
    }

    private void drawText(Graphics g, String content) {
        g.setColor(195, 154, 105);
        g.setFont(font);
        g.drawString(title, Layout.centerX, 5, Graphics.HCENTER | Graphics.TOP);
        // The band runs from y = top + 20 to Layout.height - top; with top 42 and a height of 320,
        // that is 62 to 278.
        g.setClip(0, top + 20, Layout.width, Layout.height - 2*top - 20);
        // Drawing always starts at the first line, and scrolling only moves the start y up.
        // Scrolled-off lines are clipped, and more lines fit before lineY passes Layout.height -
        // top - 20.
        lineY = (top + 20) - scrollOffset;
        int lineStart = 0;
        // lines are separated by '~'
        do {
            lastLineEnd = text.indexOf('~', lineStart);
            if (lastLineEnd == -1) {
                lastLineEnd = text.length();
            }
            g.drawString(text.substring(lineStart, lastLineEnd),
                    Layout.centerX, lineY, Graphics.HCENTER | Graphics.TOP);
            lineY += 20;
            lineStart = lastLineEnd + 1;
            // Stops after the last line. A trailing '~' adds one empty line, and an empty text
            // draws one empty line.
            if (lineStart > text.length()) {
                break;
            }
        } while (lineY <= Layout.height - top - 20);
    }

    // <editor-fold defaultstate="collapsed" desc="Actions">
    public void update(long delta) {
    }

    public void keyPressed(int key) {
        switch (key) {
            case -7: case 7:
                Game.instance.setState(2);
                return;
        }
        switch (Game.canvas.getGameAction(key)) {
            case Canvas.LEFT:
            case Canvas.UP:
                // Scrolling moves in whole 20-pixel lines, and up stops at 0.
                if (scrollOffset > 0) {
                    scrollOffset -= 20;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                // lastLineEnd below text.length() means the last paint stopped before the end, so
                // more text remains to show.
                if (lastLineEnd < text.length()) {
                    scrollOffset += 20;
                }
                break;
            case Canvas.FIRE:
                Game.instance.setState(2);
                // The background is dropped on leaving; paint without a background fills the
                // screen instead.
                background = null;
                break;
        }

    }

    public void keyRepeated(int key) {
    }

    public void keyReleased(int key) {
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }

    public void onShowNotify() {
    }
    // </editor-fold>
}
