/*
 * Runs a settings screen as a byte-valued state machine: state 0 is a main list whose rows map
 * through menuItems to item ids, and each id opens a second-level list, a helper page (volumePage,
 * sliderPanel, scrollSpeedPanel, fontPicker, colorPicker) or another canvas. Key, repeat and
 * pointer events all funnel into keyPressed, which lets the active helper consume a key first,
 * then moves the shared list, writes the chosen value into static Config or OptionSelector fields
 * and changes state. A state change goes through refreshScreen, which rebuilds the list with
 * setupMenu before redrawScreen composes the frame into Config.backBuffer; paint itself only
 * copies that buffer. While pendingLoad is set, paint shows a spinner and runs finishLoad through
 * LoadTask on the painting thread, and keys are ignored until it completes.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Options screen: a list menu drawn into the shared back buffer that opens
 * the sub-pages selected via {@link #state}.
 */
public final class MainCanvas extends Canvas {
    /**
     * Application object taken from Config.mainApp; it supplies the shared list, popup, loading
     * indicator, sound player, pointer manager, header/footer painter and main menu used
     * throughout this class.
     */
    private BadeSaba midlet;
    private Canvas previousCanvas;           // canvas to return to on exit
    /**
     * Held by reference from the application rather than created here, so each call to setupMenu
     * replaces its items, colours and selection for the current state.
     */
    private ListPanel optionMenu;            // the list rendered by this canvas
    private PopupWindow messageBox;          // dialog shown by this canvas

    // Helper instances for the sub-page renderers.
    private HelpPage volumePage;
    /**
     * Created only when state 10 is entered and set to null again on Back; redrawScreen
     * dereferences it in state 10, so it must be non-null whenever that state is active.
     */
    private TitleBarPainter scrollSpeedPanel;
    /**
     * Created on entering state 9 and dropped on Back; both the state 9 key handling and the state
     * 9 drawing read it.
     */
    private SliderPanel sliderPanel;
    /**
     * Recreated each time state 15 or 17 is entered; it sees keys first in those states and is
     * refreshed on taps and, for state 15, on size changes.
     */
    private MenuScreen fontPicker;
    /**
     * Created for states 16 and 18, with setAltLayout given true for row 1 and false for row 2 of
     * the parent list; its choice is kept through saveCursorPosition only when Fire leaves the
     * dialog.
     */
    private YesNoDialog colorPicker;

    /**
     * Starts true so the first paint runs the load, and is set again before handing the display to
     * another canvas or on a qualifying resize, so the next paint here reloads; keyPressed ignores
     * every key while it is true.
     */
    private boolean pendingLoad = true;      // true while resources still need to be loaded
    /**
     * Set by paint just before the load starts; while it is true, paint only draws the spinner,
     * and finishLoad clears it.
     */
    private boolean loadingShown = false;    // true while the loading indicator is displayed
    /**
     * Raised only around the skin change in state 4 so that the forced repaint draws the popup
     * instead of the buffer.
     */
    private boolean showingMessage = false;  // true while a message dialog is shown

    // Current screen/state of the UI.
    private byte state = 0;

    // Index of the option currently selected within the main list.
    private byte selectedIndex = 0;

    // Index selected in the second-level lists (states 1, 2 and 3).
    private byte subSelection = 0;

    // True while the selected sound is being played in state 12.
    private boolean soundOn = false;

    // Whether the main list contains the entry that opens state 8.
    private boolean hasExtraMenu = true;

    // Menu item ids that make up the main list, in order.
    private byte[] menuItems;

    /**
     * Creates the canvas, grabbing references to the application and the
     * previously active canvas, and selects the helper/menu views to use.
     */
    public MainCanvas(Canvas previousCanvas) {
        // Full-screen mode is set from construction on; sizeChanged later compares the reported
        // size with the dimensions stored in Config.
        setFullScreenMode(true);
        // Config.mainApp has to be set before this constructor runs, because the next lines
        // dereference it.
        this.midlet = Config.mainApp;
        this.previousCanvas = previousCanvas;
        // The list and popup belong to the application; this canvas only configures and shows
        // them.
        this.optionMenu = this.midlet.selectOption;
        this.messageBox = this.midlet.alertWindow;
    }

    /**
     * Renders either the loading indicator (while resources are still being
     * loaded), a message dialog, or the main UI frame.
     */
    public final void paint(Graphics g) {
        // Once a load has started, every further paint just animates the spinner until finishLoad
        // clears the flag.
        if (this.loadingShown) {
            this.midlet.loading.drawSpinner(g);
            return;
        }

        // Reached on the first paint after construction, after returning from another canvas, or
        // after sizeChanged flagged a reload; loadingShown is set first so repaints triggered
        // during the load take the spinner branch.
        if (this.pendingLoad) {
            this.loadingShown = true;
            // Prepares the indicator for this canvas; finishLoad then advances it twice, once
            // around building the menu and once around drawing the frame.
            this.midlet.loading.reset(this, 3);
            // runs the load synchronously on the calling thread
            new Thread(new LoadTask(this)).run();
        } else if (this.showingMessage) {
            // The popup is only requested from the state 4 branch of keyPressed, which forces this
            // paint with serviceRepaints before reloading data.
            this.messageBox.paint(g);
        } else {
            // The frame was already composed by redrawScreen, so paint only copies the back buffer
            // to the top-left corner of the screen.
            g.drawImage(Config.backBuffer, 0, 0, 0);

            // While the list's marquee runs, the current row is drawn again over the copied
            // buffer; state 10 is excluded because its screen is the scroll speed panel, not the
            // list.
            if (this.optionMenu.isMarqueeRunning() && this.state != 10) {
                this.optionMenu.paintCurrentRow(g);
            }
        }
    }

    /**
     * Handles key events. Some sub-pages process their own keys first; the
     * generic Up/Down/Fire/Back keys drive the currently displayed list.
     */
    protected final void keyPressed(int keyCode) {
        // Blocking keys until finishLoad runs means the list and menuItems are never used before
        // setupMenu has built them.
        if (this.pendingLoad) {
            return;
        }

        // Helper pages get the key first; when one reports it handled, the screen is redrawn and
        // the method returns, otherwise the key falls through to the generic list handling below.
        switch (this.state) {
            case 5: // volume
                if (this.volumePage.handleKey(keyCode)) {
                    this.redrawScreen();
                    repaint();
                    return;
                }
                break;

            case 9:
                if (this.sliderPanel.adjustSlider(keyCode)) {
                    this.redrawScreen();
                    repaint();
                    return;
                }
                break;

            case 10: {
                // left/right change the scroll speed within 1..10
                boolean changed;
                // -4 raises and -3 lowers the speed; at a limit nothing changes, e.g. at speed 10
                // a -4 leaves changed false and falls through, where no branch handles -3 or -4,
                // so the key has no effect.
                if (keyCode == -4) {
                    if (Config.scrollSpeed < 10) {
                        Config.scrollSpeed++;
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else if (keyCode == -3 && Config.scrollSpeed > 1) {
                    Config.scrollSpeed--;
                    changed = true;
                } else {
                    changed = false;
                }

                if (changed) {
                    this.redrawScreen();
                    repaint();
                    return;
                }
                break;
            }

            case 15:
            case 17:
                // Only a repaint follows here; unlike the other helpers, no redrawScreen call
                // precedes it.
                if (this.fontPicker.onKey(keyCode)) {
                    repaint();
                    return;
                }
                break;

            case 16:
            case 18:
                if (this.colorPicker.moveCursor(keyCode)) {
                    this.redrawScreen();
                    repaint();
                    return;
                }
                break;
        }

        // Moving the selection in state 12 first releases any playing preview, so the old sound
        // does not keep playing under a new highlight.
        if (keyCode == -1) { // Up
            if (this.state == 12 && this.soundOn) {
                this.midlet.playSound.release();
                this.soundOn = false;
            }

            this.optionMenu.moveUp();

            this.redrawScreen();
            repaint();
        } else if (keyCode == -2) { // Down
            if (this.state == 12 && this.soundOn) {
                this.midlet.playSound.release();
                this.soundOn = false;
            }

            this.optionMenu.moveDown();

            this.redrawScreen();
            repaint();
        } else if (keyCode == -5 || keyCode == -6 || keyCode == -21) { // Fire or left soft key
            // In state 12 the Fire key toggles a preview of the highlighted sound instead of
            // selecting it; the soft keys -6 and -21 skip this and confirm the choice in the state
            // 12 branch further down.
            if (keyCode == -5 && this.state == 12) {
                this.soundOn = !this.soundOn;

                if (this.soundOn) {
                    this.midlet.playSound.playAzan(this.optionMenu
                            .getSelectedIndex());
                } else {
                    this.midlet.playSound.stopPlayback();
                }

                this.redrawScreen();
                repaint();
                return;
            }

            // Read once and reused by the branches below; the marquee is stopped before the list
            // is rebuilt or left.
            int firstItemIndex = this.optionMenu.getSelectedIndex();
            this.optionMenu.stopMarquee();

            if (this.state == 0) { // main page
                // Remembered so setupMenu can reselect the same row when the main page is built
                // again.
                this.selectedIndex = (byte) firstItemIndex;

                this.optionMenu.selectIndex(this.selectedIndex);

                // figures out which feature is being opened
                byte menuItemId = this.menuItems[this.selectedIndex];

                // The row position is translated to an item id through menuItems, so an id opens
                // the same feature whatever optional rows precede it; e.g. with both optional rows
                // shown, position 8 holds id 9 and opens the slider.
                switch (menuItemId) {
                    case 1:
                        // Entering a second-level list from the main page always starts on its
                        // first row.
                        this.subSelection = 0;
                        this.state = 1;
                        this.refreshScreen();
                        break;

                    case 2:
                        this.subSelection = 0;
                        this.state = 2;
                        this.refreshScreen();
                        break;

                    case 3:
                        // subSelection is not reset here, so state 3's list reopens on whatever
                        // row value was last stored in it.
                        this.state = 3;
                        this.refreshScreen();
                        break;

                    case 4:
                        this.state = 4;
                        this.refreshScreen();
                        break;

                    // volume
                    case 5:
                        this.state = 5;
                        // A fresh HelpPage is made for each visit and is set to null again on
                        // Back.
                        this.volumePage = new HelpPage();
                        this.redrawScreen();
                        repaint();
                        break;

                    // date
                    case 6:
                        // Set before leaving so that when this canvas becomes current again, its
                        // first paint reloads the menu and keys stay blocked until then.
                        this.pendingLoad = true;
                        DatePickerCanvas datePicker = new DatePickerCanvas(
                                this.midlet, this);
                        this.midlet.setCurrent(datePicker);
                        break;

                    // time
                    case 7:
                        this.pendingLoad = true;
                        TimeInputCanvas timeInput = new TimeInputCanvas(this);
                        this.midlet.setCurrent(timeInput);
                        break;

                    case 8:
                        this.state = 8;
                        this.refreshScreen();
                        break;

                    // slider
                    case 9:
                        // The state is set before redrawScreen so the slider branch, which needs
                        // sliderPanel, is the one drawn.
                        this.state = 9;
                        this.sliderPanel = new SliderPanel();
                        this.redrawScreen();
                        repaint();
                        break;

                    case 10:
                        this.state = 10;
                        this.scrollSpeedPanel = new TitleBarPainter();
                        this.redrawScreen();
                        repaint();
                        break;
                }
            } else if (this.state == 3) {
                this.subSelection = (byte) firstItemIndex;

                // Rows of state 3's list: 0 opens 11, 1 opens 13, 2 opens 12, and 3 stores
                // Config.catalogSection before handing the display to the application's t9show
                // screen.
                switch (this.subSelection) {
                    case 0:
                        this.state = 11;
                        this.refreshScreen();
                        break;

                    case 1:
                        this.state = 13;
                        this.refreshScreen();
                        break;

                    case 2:
                        this.state = 12;
                        // The sound list always opens with playback marked off, matching the
                        // footer drawn for the stopped case.
                        this.soundOn = false;
                        this.refreshScreen();
                        break;

                    case 3:
                        this.pendingLoad = true;

                        Config.catalogSection = 14;

                        this.midlet.t9show.enter(this);
                        this.midlet.setCurrent(this.midlet.t9show);
                        break;
                }
            } else if (this.state == 1 || this.state == 2) {
                // States 1 and 2 share the same three rows; row 0 leads to 15 or 17 and rows 1 and
                // 2 to 16 or 18, depending on which of the two lists was open.
                this.subSelection = (byte) this.optionMenu.getSelectedIndex();

                switch (this.subSelection) {
                    case 0:
                        if (this.state == 1) {
                            this.state = 15;
                            this.fontPicker = new MenuScreen(this);
                        } else {
                            this.state = 17;
                            this.fontPicker = new MenuScreen(this);
                        }

                        repaint();
                        return;

                    case 1:
                    case 2:
                        this.colorPicker = new YesNoDialog();
                        // Row 1 passes true and row 2 passes false to setAltLayout, so one dialog
                        // class serves both rows.
                        boolean enable = this.subSelection == 1;

                        if (this.state == 1) {
                            this.state = 16;
                            this.colorPicker.setAltLayout(enable);
                        } else {
                            this.state = 18;
                            this.colorPicker.setAltLayout(enable);
                        }

                        this.redrawScreen();
                        repaint();
                        return;
                }
            } else if (this.state == 8) {
                // The list index is stored directly as the style mode; setupMenu reselects it from
                // OptionSelector.styleMode on the next visit to state 8.
                OptionSelector.styleMode = (byte) firstItemIndex;

                this.state = 0;
                this.refreshScreen();
            } else if (this.state == 4) {
                // Text handed to the popup while the skin data is reloaded.
                byte[] message = new byte[] { 19, 81, 95, 1, -33, 21, 25, 6,
                        17, 13, -33, 2, 22, 1, 24, 33, 11, -51 };

                this.optionMenu.stopMarquee();

                // Raised before show so any paint in between draws the popup rather than the back
                // buffer.
                this.showingMessage = true;
                this.messageBox.show(this, message, (byte) 2, (byte) 1, 0);
                this.serviceRepaints(); // show the message box before reloading data

                // List index 0..5 maps to skin 1..6; for example, the third item gives 3.
                // setupMenu subtracts 1 to reselect it.
                Config.skin = (byte) (firstItemIndex + 1);

                // Runs after Config.skin has been updated and while the popup is on screen; the
                // main menu reloads its settings right after.
                CharMapper.reloadData();
                this.midlet.mainMenu.reloadSettings();

                // Returning to the main page: resuming the list and clearing showingMessage let
                // paint show the rebuilt list again.
                this.state = 0;
                this.optionMenu.resume();
                this.showingMessage = false;

                this.refreshScreen();
            } else if (this.state == 11) {
                this.optionMenu.toggleChecked();
                // The whole checked array is copied into Config.dayFlags after every toggle, and
                // setupMenu restores it with setCheckedItems on the next visit.
                Config.dayFlags = this.optionMenu.getCheckedItems();

                this.redrawScreen();
                repaint();
            } else if (this.state == 13) {
                this.optionMenu.toggleChecked();
                // State 13's list has a single row, so element 0 is its only flag; startPrayer is
                // called right after the value is stored.
                Config.daylightSaving = this.optionMenu.getCheckedItems()[0];

                this.midlet.mainMenu.startPrayer();

                this.redrawScreen();
                repaint();
            } else if (this.state == 12) { // sound selection
                // Any preview is stopped before the choice is stored; the row index is saved
                // as-is, and setupMenu reselects it from Config.azanSound.
                this.midlet.playSound.release();

                Config.azanSound = (byte) firstItemIndex;

                this.state = 0;
                this.refreshScreen();
            } else if (this.state == 15 || this.state == 17) {
                // Fire in the font picker only returns to its parent list; this branch stores
                // nothing itself.
                if (this.state == 15) {
                    this.state = 1;
                } else {
                    this.state = 2;
                }

                this.refreshScreen();
            } else if (this.state == 16 || this.state == 18) {
                // Fire keeps the dialog's choice; Back leaves without calling saveCursorPosition.
                this.colorPicker.saveCursorPosition();

                if (this.state == 16) {
                    this.state = 1;
                } else {
                    this.state = 2;
                }

                this.refreshScreen();
            }
        } else if (keyCode == -7 || keyCode == -22) { // Back
            // Stopped before the canvas is either left or rebuilt.
            this.optionMenu.stopMarquee();

            // back to the previous page
            if (this.state == 0) {
                // save data
                this.midlet.SaveData();

                // back to the canvas that opened this page
                this.midlet.setCurrent(this.previousCanvas);
            } else {
                // Every helper is dropped whichever state is being left, so each is recreated when
                // its state is entered again.
                this.volumePage = null;
                this.scrollSpeedPanel = null;
                this.sliderPanel = null;
                this.fontPicker = null;
                this.colorPicker = null;

                // Parents: 11 to 14 return to 3, 15 and 16 to 1, 17 and 18 to 2, and every other
                // state (1 to 5 and 8 to 10) to the main page.
                switch (this.state) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        this.state = 3;
                        break;

                    case 15:
                    case 16:
                        this.state = 1;
                        break;

                    case 17:
                    case 18:
                        this.state = 2;
                        break;

                    default:
                        this.state = 0;
                        break;
                }

                // Released on every Back, so leaving state 12 this way also stops a running
                // preview.
                this.midlet.playSound.release();
                this.refreshScreen();
            }
        }
    }

    /**
     * Rebuilds the option menu for the current state and redraws it.
     */
    private void refreshScreen() {
        // setupMenu must run first because the list branches of redrawScreen paint the items it
        // installs.
        this.setupMenu();
        this.redrawScreen();
        this.repaint();
    }

    /**
     * Draws the current state's screen into the back buffer (without painting
     * it to the device; a subsequent {@code repaint} blits the buffer).
     */
    private void redrawScreen() {
        // All drawing goes to the shared Config.backBuffer; nothing reaches the display until
        // paint copies it.
        Graphics g = Config.backBuffer.getGraphics();

        // draw the background of the application form on the double buffer
        this.midlet.mainMenu.drawBackground(g, false);

        // draw the header and footer border
        this.midlet.headerfooter.drawTitleIndex(g, 9);

        // Soft-key values used by the default branch; the fixed screens pass their own values to
        // drawTitleParts instead.
        byte rightSk = 0;
        byte leftSk = 5;
        byte skOption = 3;

        // Helper screens draw themselves and return early; every other state falls to default and
        // paints the list.
        switch (this.state) {
            case 5: // volume page
                this.volumePage.paint(g);
                this.midlet.headerfooter.drawTitleParts(g, (byte) 0, (byte) 0,
                        (byte) 3);
                return;

            case 9:
                this.sliderPanel.drawSliderPanel(g, SliderPanel.sliderValue, this.sliderPanel.titleText);
                this.midlet.headerfooter.drawTitleParts(g, (byte) 0, (byte) 0,
                        (byte) 3);
                return;

            case 10:
                this.scrollSpeedPanel.drawTitleBox(g);
                this.midlet.headerfooter.drawTitleParts(g, (byte) 0, (byte) 0,
                        (byte) 3);
                return;

            case 12: // sound selection
                this.optionMenu.paint(g);

                if (this.soundOn) {
                    // Only the middle argument differs between playing (7) and stopped (20); the
                    // first and last stay 5 and 3.
                    this.midlet.headerfooter.drawTitleParts(g, (byte) 5, (byte) 7,
                            (byte) 3);
                } else {
                    this.midlet.headerfooter.drawTitleParts(g, (byte) 5, (byte) 20,
                            (byte) 3);
                }

                return;

            case 16:
            case 18:
                this.colorPicker.draw(g);
                this.midlet.headerfooter.drawTitleParts(g, (byte) 1, (byte) 0,
                        (byte) 3);
                return;

            case 15:
            case 17:
            default:
                this.optionMenu.paint(g);

                this.midlet.headerfooter.drawTitleParts(g, leftSk, rightSk, skOption);
                break;
        }
    }

    /**
     * Repeats go through the full key handling, so holding a direction keeps moving the list, and
     * in state 10 keeps changing the speed until it reaches 1 or 10.
     */
    protected final void keyRepeated(int key) {
        this.keyPressed(key);
    }

    protected final void pointerPressed(int x, int y) {
        // Only the down point is recorded here; gestures are decided on release or drag.
        this.midlet.pointerManager.setDownPoint(x, y);
    }

    /**
     * Converts a touch into a gesture and routes it to the corresponding key.
     * Tapping the already selected item behaves like Fire; on the colour
     * screens (states 16 and 18) a tap is handed to the dialog instead.
     */
    protected final void pointerReleased(int x, int y) {
        // After a swipe, the release is dropped without being recorded.
        if (this.midlet.pointerManager.isSwiped()) {
            return;
        }

        // The release point is recorded before detectGesture is asked for a gesture.
        this.midlet.pointerManager.setCurrentPoint(x, y);

        // This local shadows the state field: state is the gesture code, this.state the screen
        // state.
        byte state = this.midlet.pointerManager.detectGesture();

        switch (state) {
            case 20: // tap
                // the colour screens handle the tap themselves
                if (this.state == 16 || this.state == 18) {
                    // The screen is redrawn only when the dialog accepts the point.
                    if (this.colorPicker.trySetPosition(x, y)) {
                        this.redrawScreen();
                        repaint();
                    }

                    return;
                }

                int selectedIndex = this.optionMenu.getSelectedIndex();
                // indexAt returns -1 when no row is hit; touching the row that is already selected
                // is routed as Fire.
                int touchedIndex = this.optionMenu.indexAt(x, y);

                // check if we have touched one item
                if (touchedIndex == -1) {
                    return;
                } else if (touchedIndex == selectedIndex) {
                    this.keyPressed(-5);
                    return;
                }

                // Touching another row while a preview plays stops it, as Up and Down do.
                if (this.state == 12 && this.soundOn) {
                    this.midlet.playSound.release();
                    this.soundOn = false;

                    this.redrawScreen();
                } else if (this.state == 17) {
                    // The font picker screens refresh through the picker rather than through
                    // redrawScreen.
                    this.fontPicker.refresh();
                } else if (this.state == 15) {
                    this.fontPicker.refresh();
                } else {
                    this.redrawScreen();
                }

                repaint();
                break;

            // left soft key
            case 31:
                this.keyPressed(-6);
                break;

            // fire
            case 32:
                this.keyPressed(-5);
                break;

            // exit the page
            case 33:
                this.keyPressed(-7);
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        // Drag gestures are routed as arrow keys, so they drive the same list, slider and
        // auto-scroll speed handling.
        this.midlet.pointerManager.setPointerPoint(x, y);

        // Same shadowing as in pointerReleased: state here is the gesture code.
        byte state = this.midlet.pointerManager.detectGesture();

        switch (state) {
            case 21: // up
                this.keyPressed(-1);
                break;

            case 22: // right
                this.keyPressed(-4);
                break;

            case 23: // down
                this.keyPressed(-2);
                break;

            case 24: // left
                this.keyPressed(-3);
                break;
        }
    }

    /**
     * Rebuilds the list items for the current state. The main page lineup
     * depends on whether the extra-options and slider entries are shown.
     */
    private void setupMenu() {
        byte[][] option;
        boolean showSlider = false;

        // set the color of the select option page
        this.optionMenu.setOuterColor(ListPanel.backgroundColor);
        // Colours are reapplied from ListPanel's static values on every rebuild.
        this.optionMenu.setInnerColor(ListPanel.highlightColor);

        if (this.state == 0) { // main page
            // encoded item labels, indexed by menu item id
            byte[][] strOption = new byte[][] { new byte[0],
                    { 21, 11, 32, 13, 32, 41, -33, 98, 110, 111, -33, 18, 1, 12, 15, 31 },
                    { 21, 11, 32, 13, 32, 41, -33, 98, 110, 111, -33, 87, 13, 2, 31 },
                    { 21, 11, 32, 13, 32, 41, -33, 3, 58, 16, -33, 0, 59, 0, 23 },
                    { 3, 27, 15, 6, 113, -33, 106, 13, 0, 18, 33, 103, 31 },
                    { 2, 110, 25, 11, 30, -33, 72, 11, 0 },
                    { 5, 1, 12, 32, 57, -33, 98, 22, 13, 30 },
                    { 15, 1, 87, 41, -33, 8, 1, 12, 30 },
                    { 72, 95, 55, 113, -33, 102, 110, 33, 11 },
                    { 5, 25, 17, 33, 111, -33, 24, 27, 12, -33, 72, 95, 55, 113, -33, 24, 22, 1, 32, 16 },
                    { 15, 13, 87, 41, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12 } };

            byte index = 0;
            // Seven fixed rows, plus one each for the extra menu and the slider, giving 7 to 9
            // rows.
            byte totalOption = 7;

            // show extra settings
            if (this.hasExtraMenu) {
                totalOption++;
            }

            // show light panel
            if (SliderPanel.lightOn) {
                showSlider = true;
                totalOption++;
            }

            // Example: hasExtraMenu true and lightOn false give {1, 6, 7, 10, 4, 5, 3, 8}, eight
            // rows in that display order.
            this.menuItems = new byte[totalOption];
            this.menuItems[index++] = 1;
            this.menuItems[index++] = 6;
            this.menuItems[index++] = 7;
            this.menuItems[index++] = 10;
            this.menuItems[index++] = 4;
            this.menuItems[index++] = 5;
            this.menuItems[index++] = 3;

            if (this.hasExtraMenu) {
                this.menuItems[index++] = 8;
            }

            if (showSlider) {
                this.menuItems[index++] = 9;
            }

            option = new byte[totalOption][];

            for (int i = 0; i < totalOption; i++) {
                // Labels are looked up by item id, so strOption is ordered by id rather than by
                // display position, with an empty placeholder at index 0.
                option[i] = strOption[this.menuItems[i]];
            }

            // The row count comes from option.length, so the layout follows however many optional
            // rows are shown.
            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // Restores the row last opened from the main page.
            this.optionMenu.selectIndex(this.selectedIndex);
        } else if (this.state == 8) {
            byte[][] strArray = new byte[][] {
                    { 24, 27, 102, 33, 1 },
                    { 15, 27, 24, 31, -33, 0, 12, 32, 103, 66, 27, 23 }
            };

            option = new byte[strArray.length][];
            option[0] = strArray[0];
            option[1] = strArray[1];

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // Reselects the style mode currently stored in OptionSelector.styleMode.
            this.optionMenu.selectIndex(OptionSelector.styleMode);
        } else if (this.state == 4) {
            byte[][] strArray = new byte[][] { { 15, 37, 62 },
                    { 34, 2, 31 },
                    { 2, 25, 95, 16 },
                    { 24, 1, 12, 24, 47, 31 },
                    { 98, 13, 21, 62 },
                    { 98, 114, 27, 28, -33, 0, 30 }
            };

            option = new byte[strArray.length][];

            for (int i = 0; i < strArray.length; i++) {
                option[i] = strArray[i];
            }

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // Inverse of the +1 in keyPressed, keeping skin 1..6 aligned with list indices
            // 0..5.
            this.optionMenu.selectIndex((byte) (Config.skin - 1));
        } else if (this.state == 11) {
            byte[][] strArray = new byte[][] {
                    { 0, 59, 0, 23, -33, 72, 37, 53 },
                    { 0, 59, 0, 23, -33, 84, 114, 13 },
                    { 0, 59, 0, 23, -33, 21, 92, 13, 35 }
            };

            option = new byte[strArray.length][];

            for (int i = 0; i < strArray.length; i++) {
                option[i] = strArray[i];
            }

            // The last argument is true only for the checkbox lists, 11 and 13, which also get
            // setCheckedItems and reset.
            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, true);
            this.optionMenu.setItems(option);

            // Checked states come from Config.dayFlags, the same array Fire writes back in state
            // 11.
            this.optionMenu.setCheckedItems(Config.dayFlags);
            this.optionMenu.reset();
        } else if (this.state == 13) {
            byte[][] strArray = new byte[][] { { 15, 1, 87, 41, -33, 5, 1, 2, 66, 6, 1, 24, 31 } };

            option = new byte[strArray.length][];

            for (int i = 0; i < strArray.length; i++) {
                option[i] = strArray[i];
            }

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, true);
            this.optionMenu.setItems(option);

            // Wrapped in a one-element array because checked state is set per row; Fire writes
            // element 0 back to Config.daylightSaving.
            boolean[] dst = new boolean[] { Config.daylightSaving };

            this.optionMenu.setCheckedItems(dst);
            this.optionMenu.reset();
        } else if (this.state == 12) { // sound selection
            byte[][] strArray = new byte[][] {
                    { 21, 55, 22, 11, -33, -27, 2, 27, -33, 61, 32, 11 },
                    { 12, 0, 91, 36, -33, 21, 73, 81, 95, 31, -33, 91, 110, 27, 67 },
                    { 54, 66, 33, 112, -33, 68, 13, 32, 94 },
                    { 21, -30, 59, 23, -33, 61, 0, 10, 28 },
                    { 21, 13, 5, 77, 31, -33, 9, 13, 10 }
            };

            option = new byte[strArray.length][];

            for (int i = 0; i < strArray.length; i++) {
                option[i] = strArray[i];
            }

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // Reselects the sound saved by the state 12 Fire branch.
            this.optionMenu.selectIndex(Config.azanSound);
        } else if (this.state == 3) {
            byte[][] strArray = new byte[][] { { 0, 26, 98, 1, 4, -33, 0, 59, 0, 23 },
                    { 15, 1, 87, 41, -33, 5, 1, 2, 66, 6, 1, 24, 31 },
                    { 0, 24, 6, 58, 1, 35, -33, 21, 27, 59, 23 },
                    { 0, 24, 6, 58, 1, 35, -33, 68, 114, 13 }
            };

            option = new byte[strArray.length][];
            option[0] = strArray[0];
            option[1] = strArray[1];
            option[2] = strArray[2];
            option[3] = strArray[3];

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // Reopens on subSelection, the row last stored from a second-level list.
            this.optionMenu.selectIndex(this.subSelection);
        } else if (this.state == 1 || this.state == 2) {
            byte[][] strArray = new byte[][] { { 5, 92, 33, 33, 13, -33, 24, 27, 85, -33, 98, 110, 111 },
                    { 5, 92, 33, 33, 13, -33, 12, 24, 105, -33, 21, 6, 112 },
                    { 5, 92, 33, 33, 13, -33, 12, 24, 105, -33, 0, 87, 13, 0, 35 }
            };

            option = new byte[strArray.length][];
            option[0] = strArray[0];
            option[1] = strArray[1];
            option[2] = strArray[2];

            this.optionMenu.setBoundsWithColumns(this,
                    option.length, false, true, false);
            this.optionMenu.setItems(option);

            // subSelection is 0 when coming from the main page and holds the last chosen row when
            // returning from states 15 to 18.
            this.optionMenu.selectIndex(this.subSelection);
        }
    }

    /**
     * Re-flows the UI to the viewport size and schedules a reload (which
     * ends up in {@link #finishLoad}) or refreshes the active sub-page.
     */
    protected final void sizeChanged(int width, int height) {
        // Resizes are ignored while another displayable is current.
        if (this.midlet.getCurrentDisplay() != this) {
            return;
        }

        // Proceeds only when the new size equals the stored size swapped and no load is pending.
        if (width != Config.screenHeight || height != Config.screenWidth
                || this.pendingLoad) {
            return;
        }

        // The main menu is re-laid out for the new size before the active state is refreshed.
        this.midlet.mainMenu.resize(width, height, this, 2);

        // States 15 and 16 refresh their helper in place; every other state, including 17 and 18,
        // goes through a full reload on the next paint.
        switch (this.state) {
            case 15: // fontPicker
                this.fontPicker.load();
                break;

            case 16: // colorPicker
                this.colorPicker.updateBounds();
                this.redrawScreen();
                break;

            default:
                // The next paint starts a new load with the spinner, and keys are ignored until
                // finishLoad ends it.
                this.pendingLoad = true;
                this.loadingShown = false;
                break;
        }

        repaint();
    }

    /**
     * Finalizes a resource load: rebuilds the option menu and redraws the
     * canvas.
     */
    static void finishLoad(MainCanvas settingsCanvas) {
        // The indicator is advanced before each of the two build steps.
        settingsCanvas.midlet.loading.advance();
        settingsCanvas.setupMenu();
        settingsCanvas.midlet.loading.advance();
        settingsCanvas.redrawScreen();

        // Both flags are cleared only after the frame is composed, so paint copies a finished
        // buffer and keys stay blocked during the build.
        settingsCanvas.loadingShown = false;
        settingsCanvas.pendingLoad = false;

        settingsCanvas.repaint();
        // Forces the finished frame onto the screen before control returns to paint's caller.
        settingsCanvas.serviceRepaints();
    }
}
