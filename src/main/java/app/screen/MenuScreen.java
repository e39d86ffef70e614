/*
 * Runs the main menu: a seven-entry selection strip, a three-option sub-menu for entries 0 and 1,
 * and animated decoration, ending in a Game.setState call for the chosen entry. keyPressed latches
 * input into flags, and update consumes them once per frame. paint draws the frame and also
 * advances the animation counters and the phase field, which sequences a confirmation blink. phase
 * and pendingAction are static, so they outlive one MenuScreen and are reset on each exit path.
 * The constructor reads a saved record holding code and level; sendCode writes it back, and
 * checkSpInfo may divert to a ResponseListener screen before the menu leaves.
 */
package app.screen;

import app.screen.resource.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {

    // <editor-fold defaultstate="collapsed" desc="Variables">

    private boolean upPressed, downPressed, fireDown;
    private Image[] menuImages;
    private Image[] endImages;



    private int selection;
    /**
     * Holds the strip index chosen by FIRE, or -1 while the player is still choosing.
     */
    public static int pendingAction;
    private int subSelection;

    private int animTick;

    private Image[] stripImages;

    /**
     * Indexes into endImages on each paint: image 0 for three paints, then image 1 for five,
     * repeating every 8 paints.
     */
    private byte[] sparkOffsets = {0, 0, 0, 1, 1, 1, 1, 1};

    /**
     * Vertical pixel shift applied in opposite directions to menuImages[12] and menuImages[13],
     * cycling every 8 paints.
     */
    private byte[] wobbleOffsets = {0, 0, 1, 1, 0, 0, -1, -1};

    private int sparkStep;

    private int wobbleStep;

    /**
     * 0 means browsing, 1 blinking after FIRE, 2 the sub-menu shown (or, for entries 2 to 6, ready
     * to act), 3 blinking after confirming, and 4 ready to act. keyPressed moves 0 to 1 and 2 to
     * 3; paint moves 1 to 2 and 3 to 4 when the blink ends.
     */
    public static int phase;

    // </editor-fold>

    private byte[] blinkPattern = {0, 1, 0, 1, 0, 1};
    /**
     * Steps through blinkPattern. In phases 1 and 3, menuImages[14] is drawn on the 0 entries, so
     * it flashes three times over six paints before phase advances.
     */
    private int blinkStep;
    /**
     * Set by onKeyDown and cleared by onKeyUp: keyCode 0 affects keyUp, and any other code affects
     * keyDown. They only gate the sub-menu steps in update.
     */
    private boolean keyUp;
    private boolean keyDown;

    ResourceSource connection = null;
    String code = null;
    String level = null;
    /**
     * With version 0 and level "1", checkSpInfo diverts to the ResponseListener. A nonzero version
     * while level is "1" makes update rewrite the record.
     */
    public static int version = 0;
    public MenuScreen(ResourceSource connection) {
        // load hình để hiển thị menu
        this.connection = connection;
        // Record 1 supplies code (field 1) and level (field 2). level must not be null, because
        // update and checkSpInfo call level.equals.
        byte[] rms = this.connection.readRecord(1);
        code = ResourceLoader.getField(new String(rms,0,rms.length),1);
        level = ResourceLoader.getField(new String(rms,0,rms.length),2);
        stripImages = new Image[7];
        menuImages = new Image[15];
        endImages = new Image[2];
        try {
            // Only the images for the reduced first frames are loaded here. The rest come from
            // loadImages on the first update, and paint shows the reduced menu until menuImages[1]
            // exists.
            stripImages[0] = ResourceLoader.loadImage("/menu-start.bin", false);
            menuImages[6] = ResourceLoader.loadImage("/menu-start.bin", false);
            menuImages[0] = ResourceLoader.loadImage("/menu-start.bin", true);
           
        } catch (Exception e) {
            System.out.println("Load menu image err!");
        }
        selection = 0;
        pendingAction = -1;
        fireDown = false;
        downPressed = false;
        upPressed = false;
    }
    /**
     * Fills the remaining strip, menu and end images. update calls this while menuImages[1] is
     * null, so it is retried on the next frame only if a load throws before that slot is set.
     */
    public void loadImages(){
        try {
            stripImages[4] = ResourceLoader.loadImage("/menu-end.bin", false);
            stripImages[3] = ResourceLoader.loadImage("/menu-end.bin", false);
            stripImages[2] = ResourceLoader.loadImage("/menu-end.bin", false);
            stripImages[1] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[1] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[14] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[13] = ResourceLoader.loadImage("/menu-end.bin", false);
            endImages[1] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[12] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[11] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[10] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[9] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[8] = ResourceLoader.loadImage("/menu-end.bin", false);
            menuImages[7] = ResourceLoader.loadImage("/menu-end.bin", false);
            endImages[0] = ResourceLoader.loadImage("/menu-end.bin", false);
            stripImages[6] = ResourceLoader.loadImage("/menu-end.bin", false);
            stripImages[5] = ResourceLoader.loadImage("/menu-end.bin", true);
         } catch (Exception e) {
            System.out.println("Load menu image err!");
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Action when show, update, hide">

    public void onShow() {
    }

    public void onKeyDown(int keyCode) {
        if(keyCode == 0){
            keyUp = true;
        }else{
            keyDown = true;
        }
    }

    public void onKeyUp(int keyCode) {
        if(Kake2.Platform.isHalted())return;
        if(keyCode == 0){
            keyUp = false;
        }else{
            keyDown = false;
        }
    }

    public boolean checkSpInfo(){
        // Runs only with version 0 and level "1". It switches the canvas to a ResponseListener
        // built on this menu and returns true, so the caller skips its state change and leaves
        // phase and pendingAction as they were.
        if(version == 0 && level.equals("1")){
             ResponseListener rl = new ResponseListener(this);
             rl.request(Game.instance.midlet.getAppProperty("SPInfoURL"), 0);
             Game.canvas.setScreen(rl);
             return true;
        }else{
            return false;
        }
    }

    public void sendCode(){
        // Example: code "A" and version 2 store "[A][3]" in record 1. level becomes "1" only when
        // version is 0, which update excludes, so update calls this at most once per menu.
        level = (version + 1) + "";
        byte[] data = ("[" + code + "][" + level + "]").getBytes();
        connection.writeRecord(1, data, 0 , data.length);
    }

    /**
     * Update menu
     * @param delta
     */
    public void update(long delta) {

        if (version != 0 && level.equals("1")){
            sendCode();
        }

        if(menuImages[1] == null)
            loadImages();

        // While no entry is chosen, up and down move selection over the 7 strip entries with
        // wrap-around (up from 0 gives 6), and FIRE fixes pendingAction to the current selection.
        // keyPressed has already moved phase from 0 to 1 by then.
        if (pendingAction < 0 && phase < 2) {
            if (upPressed) {
                selection = selection <= 0 ? stripImages.length - 1 : selection - 1;
            }
            if (downPressed) {
                selection = selection >= stripImages.length - 1 ? 0 : selection + 1;
            }
            if (fireDown) {
                pendingAction = selection;
            }
        } else {
            // subSelection moves one step a press, here or in the wrap-around below
            int previous = subSelection;
            if(selection == 0 && !keyUp){
                if(subSelection == 0 && downPressed)subSelection++;
                else if(subSelection == 2 && upPressed)subSelection--;
            }
            if(selection == 1 && !keyDown){
                if(subSelection == 0 && downPressed)subSelection++;
                else if(subSelection == 2 && upPressed)subSelection--;
            }
            // Example: down at subSelection 2 wraps to 0, and up at 0 wraps to 2.
            if (upPressed && subSelection == previous) {
                subSelection = subSelection <= 0 ? 2 : subSelection - 1;
            }
            if (downPressed && subSelection == previous) {
                subSelection = subSelection >= 2 ? 0 : subSelection + 1;
            }
        }
        // The latched presses are cleared on every update, so each press acts on at most one
        // frame.
        fireDown = false;
        downPressed = false;
        upPressed = false;

        Game game = Game.instance;
        // Entries 2 to 6 act as soon as the first blink ends (phase 2). Entries 0 and 1 wait for
        // phase 4, after the sub-menu choice and its blink.
        if (phase >= 2) {
            switch (pendingAction) {
                case 0:
                    // For entries 0 and 1 respectively, sub-option 0 leads to state 13 or 14 and
                    // sub-option 1 to state 3 or 4. Sub-option 2 returns to the strip with phase
                    // 0.
                    if (phase == 4) {
                        if(subSelection == 0) {
                            if(!checkSpInfo()){
                                // Before leaving, selection is set to 1, the static pendingAction
                                // and phase are reset so the next menu starts in browsing, and the
                                // image arrays are dropped.
                                selection = 1;
                                pendingAction = -1;
                                menuImages = null;
                                endImages = null;
                                stripImages = null;
                                phase = 0;
                                game.setState(13);
                            }
                        }else if(subSelection == 1) {
                            if(!checkSpInfo()){
                                selection = 1;
                                pendingAction = -1;
                                menuImages = null;
                                endImages = null;
                                stripImages = null;
                                phase = 0;
                                game.setState(3);
                            }
                        }else {
                            phase = 0;
                            pendingAction = -1;
                        }
                    }
                    break;
                case 1:
                    if (phase == 4) {
                        if(subSelection == 0) {
                            if(!checkSpInfo()){
                                selection = 1;
                                pendingAction = -1;
                                menuImages = null;
                                endImages = null;
                                stripImages = null;
                                phase = 0;
                                game.setState(14);
                            }
                        }else if(subSelection == 1) {
                            if(!checkSpInfo()){
                                selection = 1;
                                pendingAction = -1;
                                menuImages = null;
                                endImages = null;
                                stripImages = null;
                                phase = 0;
                                game.setState(4);
                            }
                        }else {
                            phase = 0;
                            pendingAction = -1;
                        }
                    }
                    break;
                case 2:
                    pendingAction = -1;
                    phase = 0;
                    game.setState(7);
                    break;
                case 3:
                    pendingAction = -1;
                    phase = 0;
                    game.setState(6);
                    break;
                case 4:
                    pendingAction = -1;
                    phase = 0;
                    game.setState(5);
                    break;
                case 5:
                    pendingAction = -1;
                    phase = 0;
                    game.setState(8);
                    break;
                case 6:
                    pendingAction = -1;
                    phase = 0;
                    game.setState(9);
                    break;
            }
        }

    }

    protected void exitGame() {
        Game.instance.setState(9);
    }

    // </editor-fold>

    /**
     * Draw menu
     * @param g
     */
    // <editor-fold defaultstate="collapsed" desc="Paint menu">
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Layout.width, Layout.height);
        g.drawImage(menuImages[0], Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);

        // A non-null menuImages[1] shows that loadImages has run; until then the else branch draws
        // the reduced menu.
        if (menuImages[1] != null) {
            animTick++;
            // animTick counts paints, and t cycles through 0 to 39 to pick the overlays:
            // menuImages[7] on t 0 and 1, menuImages[1] on t 0, 4, 8 and 12, and menuImages[8] on
            // t 8 and 9. animTick resets only when it passes 1000 on t 0 or 1.
            int t = animTick % 40;
            if( t == 0 || t == 1){
                  // (Layout.width - 240)/2 and (Layout.height - 320)/2 centre artwork laid out for
                  // 240×320. On a 240×320 screen both are 0; on 320×480 they are 40 and 80.
                  g.drawImage(menuImages[7], Layout.width - 32 - (Layout.width - 240)/2, 5+ (Layout.height - 320)/2, Graphics.RIGHT | Graphics.TOP);
                  if(animTick > 1000)animTick = 0;
            }
            if(t == 0 || t == 4 || t == 8 || t == 12){
                 g.drawImage(menuImages[1], Layout.centerX, 8 + (Layout.height - 320 - 1)/2, Graphics.HCENTER | Graphics.TOP);
            }
            if( t == 8 || t == 9 ){
                 g.drawImage(menuImages[8], 17 + (Layout.width - 240)/2, 11 + (Layout.height - 320)/2, Graphics.LEFT | Graphics.TOP);
            }
            g.drawImage(endImages[sparkOffsets[sparkStep]], 80 + (Layout.width - 240)/2, 214 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(endImages[sparkOffsets[sparkStep]], 153 + (Layout.width - 240)/2, 214 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.BOTTOM);

            // paint, not update, advances phase here, so the action in update waits for six
            // painted frames.
            if (phase == 1 || phase == 3) {
                if(blinkPattern[blinkStep] == 0)
                    g.drawImage(menuImages[14], Layout.centerX - 2, 238 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
                blinkStep++;
                if (blinkStep > blinkPattern.length - 1) {
                    blinkStep = 0;
                    phase++;
                }
            }

            // menuImages 9, 10 and 11 show subSelection 0 to 2 for entries 0 and 1. Otherwise
            // subSelection is reset to 0, so each sub-menu opens on option 0.
            if (phase >= 2 && pendingAction <= 1) {
                g.drawImage(menuImages[9 + subSelection], Layout.centerX - 2, 238 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                subSelection = 0;
                g.drawImage(stripImages[selection], Layout.centerX - 2, 238 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawImage(menuImages[6], Layout.centerX, 100 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(menuImages[12], Layout.centerX - 2, 238 + (Layout.height - 320)/2 - 25 - wobbleOffsets[wobbleStep], Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(menuImages[13], Layout.centerX - 2, 238 + (Layout.height - 320)/2 + 24 + wobbleOffsets[wobbleStep], Graphics.HCENTER | Graphics.VCENTER);

            // The counters advance once per paint, so the animation speed follows the repaint
            // rate.
            sparkStep++;
            if (sparkStep > sparkOffsets.length - 1) {
                sparkStep = 0;
            }
            wobbleStep++;
            if (wobbleStep > wobbleOffsets.length - 1) {
                wobbleStep = 0;
            }
        } else {
            g.drawImage(menuImages[6], Layout.centerX, 100+ (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(stripImages[0], Layout.centerX - 2, 238 + (Layout.height - 320)/2, Graphics.HCENTER | Graphics.VCENTER);
            
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Key actions">
    /**
     * Handle key events
     * @param key
     */
    public void keyPressed(int key) {
        // Key code -6 latches FIRE, but phase advances only if getGameAction also maps it to FIRE.
        if (key == -6) {
            upPressed = false;
            downPressed = false;
            fireDown = true;
        }

        int gameAction = Game.canvas.getGameAction(key);

        switch (gameAction) {
            case Canvas.FIRE:
                upPressed = false;
                downPressed = false;
                fireDown = true;
                // Phase does not move during a blink (1 or 3) and is capped at 3, so a press at
                // phase 4 restarts the second blink.
                if(phase != 1 && phase != 3){
                    phase++;
                    if (phase > 3) {
                        phase = 3;
                    }
                }
                break;
            case Canvas.UP:
            case Canvas.LEFT:
                upPressed = true;
                downPressed = false;
                fireDown = false;
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                upPressed = false;
                downPressed = true;
                fireDown = false;
                break;
        }

    }

    public void keyRepeated(int key) {
    }

    public void showNotify() {
    }

    public void onHide() {
    }

    public void keyReleased(int key) {
    }

    public void hideNotify() {
    }
    // </editor-fold>
}
