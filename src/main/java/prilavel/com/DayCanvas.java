/*
 * Shows the stored entries for one calendar day and lets the user add, edit and delete them.
 * openDay selects the day's record store and loads its record ids and contents. The first paint
 * then starts LoaderTask2, which lays out the list, draws it into the shared back buffer and
 * clears the loading flag. After that, keyPressed routes key, pointer and gesture input by state:
 * the delete confirmation (alertShown), the action menu (listMode), the text editor (addingMode or
 * editingMode), or else the plain entry list. Row i of the list, entries[i] and entryIds[i]
 * describe the same record, so each add, update or delete either reloads both arrays or patches
 * entries in place.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DayCanvas extends Canvas {
    private ListPanel optionSelector;
    /**
     * Stays true until finishLoading runs; while it is set, paint shows the spinner, and
     * keyPressed and sizeChanged do nothing.
     */
    private boolean loading = true;
    /**
     * While loading, tells the first paint, which starts the loader, apart from later paints,
     * which only draw the spinner.
     */
    private boolean busy = false;
    /**
     * Screen that goBack returns to when the user leaves the entry list.
     */
    private Canvas previousDisplay;
    /**
     * Row that was selected when the action menu opened; used to reselect that row after an edit,
     * and to select the row above it after a delete.
     */
    private int selectedIndex = 0;
    private int spareCounter = 0;
    /**
     * Shared popup used both for the delete confirmation and as the frame drawn around the editor.
     */
    private PopupWindow alertWindow;
    private boolean addingMode = false;
    private boolean editingMode = false;
    /**
     * Set while the delete confirmation is shown; paint and keyPressed check it before any other
     * state.
     */
    private boolean alertShown = false;
    private boolean unusedFlag = false;
    private OptionSelector numKeypad;
    /**
     * panelWidth, panelX and panelY are computed in showPanel and reused by sizeChanged to place
     * the editor again.
     */
    private int panelWidth;
    private int panelX;
    private int panelY;
    private boolean virtualKeypadOpen = false;
    private VirtualKeypad virtualKeypad;
    /**
     * True while the list shows the action menu instead of the day's entries.
     */
    private boolean listMode = false;
    /**
     * Bytes of the row chosen before the action menu opened; copied into the editor when that row
     * is edited.
     */
    private byte[] selectedData;
    private byte mode = 0;
    private TextInputField editor;
    private byte stateCode = 0;
    /**
     * Set at the end of openDay; the entry list ignores keys until then, and drawMenu picks
     * different title parts by it.
     */
    private boolean ready = false;
    private short dateKey;
    /**
     * Record contents, parallel to entryIds; null when getRecordIds returned null, which the menu
     * and delete code treat as no entries.
     */
    private byte[][] entries = null;
    private int entryIndex = 1;
    private int[] entryIds;

    /**
     * Uses the single list, keypads and popup held by Config.mainApp instead of creating its own;
     * only the text editor belongs to this canvas.
     */
    public DayCanvas() {
        this.setFullScreenMode(true);
        this.optionSelector = Config.mainApp.selectOption;
        this.virtualKeypad = Config.mainApp.virtualKeypad;
        this.numKeypad = Config.mainApp.numKeypad;
        this.alertWindow = Config.mainApp.alertWindow;
        this.editor = new TextInputField();
        this.editor.clearText();
        this.mode = 0;
    }

    /**
     * Resets loading and busy so that the next paint starts the loader again, then loads the
     * records for the new day.
     */
    public final void openDay(Canvas previous, byte month, byte day) {
        System.out.println(" month :" + month + " - day :" + day);
        this.previousDisplay = previous;
        this.stateCode = 0;
        this.loading = true;
        this.busy = false;
        this.ready = false;
        short key = CharMapper.dayOfYear(month, day);

        this.dateKey = key;
        // openStore must run before loadEntryIds, because getRecordIds and getRecord read from
        // whichever store is selected.
        Config.mainApp.storeHandle.openStore(key);
        this.entries = null;
        this.loadEntryIds();
        this.entries = this.loadEntries();
        // Set only after both arrays are loaded, so the list ignores keys until the entries are in
        // place.
        this.ready = true;
    }

    private void loadEntryIds() {
        this.entryIds = Config.mainApp.storeHandle.getRecordIds();
    }

    /**
     * Fetches one record per id, in id order, so result[i] belongs to entryIds[i]. A null id array
     * gives null, while an empty one gives an empty, non-null array.
     */
    private byte[][] loadEntries() {
        if (this.entryIds == null) {
            return null;
        } else {
            byte[][] result = new byte[this.entryIds.length][];
            for (int i = 0; i < result.length; ++i) {
                int id = this.entryIds[i];
                result[i] = Config.mainApp.storeHandle.getRecord(id);
            }

            return result;
        }
    }

    /**
     * Closes the editor: stops the keypad blink and timeout, clears both editor modes and the
     * virtual keypad flag, and empties the text. Callers rebuild the list view themselves
     * afterwards.
     */
    private void resetState() {
        this.numKeypad.stopBlink();
        this.numKeypad.stopTimeout();
        this.addingMode = false;
        this.editingMode = false;
        this.virtualKeypadOpen = false;
        this.editor.clearText();
    }

    /**
     * Opens the text editor inside the popup and centers it horizontally. For example, with a
     * screen of 240 by 320, listPadding 5 and lineHeight 20, panelWidth is 240 - 20 - 20 = 200 and
     * panelX is (240 - 200) / 2 = 20. panelY is (320 - 60) / 2 - 5 + 40 = 165. The text is cleared
     * here, so edit mode must call setText after this method.
     */
    private void showPanel() {
        byte[] promptText = new byte[]{87, 25, 27, 0, 23, -33, 8, 11, 32, 11, -33, -48};
        this.numKeypad.begin(this, (byte) 21, (byte) 2);
        int prevHeight = 3 * Config.mainApp.titrFont.lineHeight;
        this.alertWindow.show(this, promptText, (byte) 2, (byte) 3, 0);
        this.alertWindow.setWidth(Config.screenWidth - 2 * Config.listPadding);
        this.alertWindow.setTextOffset(Config.mainApp.titrFont.lineHeight);
        this.panelWidth = Config.screenWidth - 4 * Config.listPadding - 20;
        int baseY = Config.mainApp.titrFont.lineHeight;
        this.panelX = (Config.screenWidth - this.panelWidth) / 2;
        this.panelY = (Config.screenHeight - prevHeight) / 2 - 5 + 2 * Config.mainApp.titrFont.lineHeight;
        this.editor.setMode((byte) 7);
        this.editor.initialize(this, this.panelX, this.panelY, this.panelWidth, false, Config.showFooter);
        this.editor.clearText();
        this.numKeypad.startBlink();
    }

    /**
     * While loading, draws the spinner. Otherwise copies the back buffer and adds only the overlay
     * for the current state: popup alone, editor with its keypads, or the scrolling row of the
     * list.
     */
    public final void paint(Graphics graphics) {
        if (this.loading) {
            if (this.busy) {
                Config.mainApp.loading.drawSpinner(graphics);
            } else {
                this.busy = true;
                Config.mainApp.loading.reset(this, 3);
                LoaderTask2 loader = new LoaderTask2(this);
                Thread loaderThread = new Thread(loader);
                loaderThread.run();
            }
        } else {
            graphics.drawImage(Config.backBuffer, 0, 0, 0);
            if (this.alertShown) {
                Config.useLargeFont = true;
                this.alertWindow.paint(graphics);
            } else if (this.addingMode || this.editingMode) {
                this.alertWindow.paint(graphics);
                this.editor.paint(graphics);
                // The cursor is drawn only in a paint where numKeypad reports visible, and that
                // flag is then cleared, so the cursor appears in that single paint.
                if (this.numKeypad.isVisible()) {
                    this.editor.paintCursor(graphics);
                    this.numKeypad.setVisible(false);
                }

                if (this.numKeypad.isPressed()) {
                    this.numKeypad.paint(graphics);
                }

                if (this.virtualKeypadOpen) {
                    this.virtualKeypad.paint(graphics);
                }
            } else if (this.optionSelector.isMarqueeRunning()) {
                this.optionSelector.paintCurrentRow(graphics);
            }

        }
    }

    /**
     * Keys are handled as groups: -21, -6 and -5 confirm; -22, -11 and -7 go back; -1 and -2 move
     * the selection; -3 and -4 move the editor cursor; -8 deletes a character. Which group applies
     * depends on the state, checked in this order: loading, delete confirmation, action menu or
     * list, editor.
     */
    protected final void keyPressed(int keyCode) {
        if (this.loading) {
            return;
        }

        if (this.alertShown) {
            switch (keyCode) {
                case -21:
                case -6:
                case -5:
                    this.alertShown = false;
                    // Deletes the record of the selected row and reloads both arrays. After
                    // prepareView the selection moves one row up: deleting row 3 with
                    // selectedIndex 3 leaves row 2 selected, and deleting row 0 resets the list to
                    // its top.
                    Config.mainApp.storeHandle.deleteRecord(this.entryIds[this.optionSelector.getSelectedIndex()]);
                    this.loadEntryIds();
                    this.entries = this.loadEntries();
                    this.prepareView();
                    if (this.selectedIndex > 0) {
                        this.optionSelector.selectIndex(this.selectedIndex - 1);
                    } else {
                        this.optionSelector.reset();
                    }

                    this.drawMenu();
                    this.repaint();
                    this.repaint();
                    break;
                // Cancel closes the confirmation and redraws the list without deleting anything.
                case -22:
                case -11:
                case -7:
                    this.alertShown = false;
                    this.prepareView();
                    this.drawMenu();
            }

            this.repaint();
        } else if (!this.addingMode && !this.editingMode) {
            if (this.listMode) {
                switch (keyCode) {
                    case -21:
                    case -6:
                    case -5:
                        // Menu row 0 adds, row 1 asks to delete and row 2 edits. With no entries
                        // the menu has only row 0, so the other cases are reached only when
                        // entries exist.
                        int selected = this.optionSelector.getSelectedIndex();
                        this.optionSelector.stopMarquee();
                        this.listMode = false;
                        switch (selected) {
                            case 0:
                                this.addingMode = true;
                                this.showPanel();
                                this.prepareView();
                                this.drawMenu();
                                this.repaint();
                                break;
                            case 1:
                                if (this.entries != null) {
                                    this.listMode = false;
                                    this.prepareView();
                                    this.drawMenu();
                                    this.optionSelector.stopMarquee();
                                    this.alertWindow.setWidth(Config.screenWidth - 2 * Config.listPadding);
                                    this.alertShown = true;
                                    byte[] message = new byte[]{34, 32, 1, -33, 2, 13, 0, 30, -33, 54, 60, 93, -33, 21, 81, 22, 118, 112, -33, 29, 66, 6, 33, 11, -43};
                                    this.alertWindow.show(this, message, (byte) 2, (byte) 3, 0);
                                } else {
                                    return;
                                }
                                break;
                            case 2:
                                this.prepareView();
                                // The edited row is selected before drawing so that it shows
                                // highlighted behind the editor. setText must follow showPanel,
                                // which clears the text.
                                this.optionSelector.selectIndex(this.selectedIndex);
                                this.drawMenu();
                                this.editingMode = true;
                                this.showPanel();
                                this.optionSelector.stopMarquee();
                                this.editor.setText(this.selectedData);
                                this.repaint();
                        }
                        break;
                    case -22:
                    case -11:
                    case -7:
                        this.goBack();
                        break;
                    case -2:
                        this.selectPrevious();
                        break;
                    case -1:
                        this.selectNext();
                }
            } else {
                // Keys are ignored until openDay has finished loading.
                if (!this.ready) {
                    return;
                }

                switch (keyCode) {
                    case -21:
                    case -6:
                    case -5:
                        // The chosen row is remembered only when entries exist, because with
                        // entries null there are no rows to read.
                        if (this.entries != null) {
                            this.selectedIndex = this.optionSelector.getSelectedIndex();
                            this.selectedData = this.optionSelector.getItem(this.selectedIndex);
                        }

                        this.optionSelector.setOuterColor(ListPanel.backgroundColor);
                        this.optionSelector.setInnerColor(ListPanel.highlightColor);
                        // Builds the action menu in the same list: one item when there are no
                        // entries, otherwise three, matching the cases handled in listMode.
                        if (this.entries == null) {
                            byte[][] items = {{0, 76, 1, 18, 113}};
                            this.optionSelector.setBoundsWithColumns(this, items.length, false, true, false);
                            this.optionSelector.setItems(items);
                        } else {
                            byte[][] items = {{0, 76, 1, 18, 113}, {54, 60, 93}, {26, 32, 13, 0, 32, 16}};
                            this.optionSelector.setBoundsWithColumns(this, items.length, false, true, false);
                            this.optionSelector.setItems(items);
                        }

                        this.listMode = true;
                        // The menu is painted straight onto the back buffer over the list; repaint
                        // then copies the result to the screen.
                        Graphics graphics = Config.backBuffer.getGraphics();
                        this.optionSelector.paint(graphics);
                        Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 5, (byte) 0, (byte) 2);
                        this.repaint();
                        break;
                    case -22:
                    case -11:
                    case -7:
                        this.goBack();
                        break;
                    case -2:
                        this.selectPrevious();
                        break;
                    case -1:
                        this.selectNext();
                }
            }
        } else {
            switch (keyCode) {
                case -22:
                case -11:
                case -7:
                    this.goBack();
                    break;
                case -21:
                case -6:
                case -5:
                    byte[] text;
                    // Empty or null text is ignored and the editor stays open. Entries are
                    // reloaded only when addRecord succeeds, but the editor closes either way.
                    // moveToEnd then selects the last row.
                    if (this.addingMode && (text = this.editor.getTextBytes()) != null && text.length > 0) {
                        if (Config.mainApp.storeHandle.addRecord(text)) {
                            this.entryIndex = 1;
                            this.loadEntryIds();
                            this.entries = this.loadEntries();
                        }

                        this.resetState();
                        this.prepareView();
                        this.optionSelector.moveToEnd();
                        this.drawMenu();
                        this.repaint();
                    }

                    // Replaces the record of the selected row. On success only that entries slot
                    // is patched, because the ids do not change; the editor closes and the row
                    // stays selected even if the update fails.
                    if (this.editingMode && (text = this.editor.getTextBytes()) != null && text.length > 0) {
                        if (Config.mainApp.storeHandle.updateRecord(this.entryIds[this.optionSelector.getSelectedIndex()], text)) {
                            this.entries[this.optionSelector.getSelectedIndex()] = text;
                        }

                        this.resetState();
                        this.prepareView();
                        this.optionSelector.selectIndex(this.selectedIndex);
                        this.drawMenu();
                        this.repaint();
                    }
                    break;
                case -8:
                    this.deleteChar();
                    this.repaint();
                    break;
                case -4:
                    if (this.editor.moveBackward()) {
                        this.repaint();
                    }
                    break;
                case -3:
                    if (this.editor.moveForward()) {
                        this.repaint();
                    }
                    break;
                // Any other key goes to the keypad for text entry.
                default:
                    this.numKeypad.handleKey(keyCode);
            }
        }
    }

    /**
     * Restarts the cursor blink after each key release while the editor is open.
     */
    protected final void keyReleased(int keyCode) {
        if (this.addingMode || this.editingMode) {
            this.numKeypad.startBlink();
        }

    }

    /**
     * Back steps out one level. From the menu it returns to the list; from the editor it only
     * closes the editor. From the list it reports to the calendar whether at least one record id
     * exists, closes the store and returns to the previous screen.
     */
    private void goBack() {
        if (this.listMode) {
            this.listMode = false;
            this.prepareView();
            this.drawMenu();
            this.repaint();
        } else if (!this.addingMode && !this.editingMode) {
            this.optionSelector.stopMarquee();
            boolean hasEntries = this.entryIds != null && this.entryIds.length > 0;
            Config.mainApp.calendar.setEventFlag(hasEntries);
            Config.mainApp.storeHandle.closeStore();
            Config.mainApp.setCurrent(this.previousDisplay);
        } else {
            this.resetState();
            this.repaint();
        }
    }

    /**
     * Rebuilds the whole back buffer: background, title, title parts chosen by ready, the list
     * when entries exist, then a final set of title parts on top.
     */
    private void drawMenu() {
        Graphics graphics = Config.backBuffer.getGraphics();
        Config.mainApp.mainMenu.drawBackground(graphics, false);
        Config.mainApp.headerfooter.drawTitleIndex(graphics, 19);
        if (this.ready) {
            Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 5, (byte) 0, (byte) 2);
        } else {
            Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 4, (byte) 5, (byte) 3);
        }

        if (this.entries != null) {
            this.drawBackground();
        }

        Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 4, (byte) 0, (byte) 3);
    }

    /**
     * Paints the list into the back buffer. When the list's paint returns false, the whole buffer
     * is filled with AppSetup.bgColor instead.
     */
    private void drawBackground() {
        Graphics graphics = Config.backBuffer.getGraphics();
        if (!this.optionSelector.paint(graphics)) {
            graphics.setColor(AppSetup.bgColor);
            graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        }

    }

    /**
     * In the action menu only the list is redrawn; otherwise the full screen is rebuilt through
     * drawMenu. selectPrevious follows the same rule.
     */
    private void selectNext() {
        optionSelector.moveUp();
        if (!listMode) {
            drawMenu();
        } else {
            drawBackground();
        }
        repaint();
    }

    private void selectPrevious() {
        optionSelector.moveDown();
        if (!listMode) {
            drawMenu();
        } else {
            drawBackground();
        }
        repaint();
    }

    /**
     * Repeats are treated as new presses, so holding a key keeps moving or typing.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Stores the down point for gesture detection. A tap inside the editor toggles the virtual
     * keypad, and the keypad is shown only when it opens.
     */
    protected final void pointerPressed(int x, int y) {
        Config.mainApp.pointerManager.setDownPoint(x, y);
        if (this.addingMode || this.editingMode) {
            if (this.editor.isPointInside(x, y)) {
                this.virtualKeypadOpen = !this.virtualKeypadOpen;
                if (this.virtualKeypadOpen) {
                    this.virtualKeypad.show((byte) 3, this, false);
                }

                this.repaint();
            }
        }
    }

    /**
     * While the virtual keypad is open, its keyAt result drives the editor. A result of 300 means
     * no key was hit, and the tap falls through to the gesture branch. Results 301, 302, 310, 312
     * and -10 are ignored, and 311 and 313 move the cursor. 314 deletes a character, and any other
     * value is inserted as a character.
     */
    protected final void pointerReleased(int x, int y) {
        // The release point must be stored before detectGesture is called.
        Config.mainApp.pointerManager.setCurrentPoint(x, y);
        int picked;
        if (this.virtualKeypadOpen && (picked = this.virtualKeypad.keyAt(x, y)) != 300) {
            if (picked != 301 && picked != 302) {
                switch (picked) {
                    case -10:
                    case 310:
                        break;
                    case 311:
                        if (this.editor.moveBackward()) {
                            this.repaint();
                        }
                        break;
                    case 312:
                        break;
                    case 313:
                        if (this.editor.moveForward()) {
                            this.repaint();
                        }
                        break;
                    case 314:
                        this.deleteChar();
                        break;
                    default:
                        this.dispatchKey(picked, true);
                        this.repaint();
                }
            }
        } else {
            switch (Config.mainApp.pointerManager.detectGesture()) {
                // Gesture 20 is a tap: a tap on the row that is already selected acts as confirm
                // (-5); a tap on another row only redraws the list, and a tap outside the rows is
                // ignored. Gestures 31 and 32 both confirm, and 33 goes back.
                case 20:
                    int current = this.optionSelector.getSelectedIndex();
                    if ((picked = this.optionSelector.indexAt(x, y)) == -1) {
                        break;
                    }

                    if (picked == current) {
                        this.keyPressed(-5);
                    } else {
                        this.drawBackground();
                        this.repaint();
                    }
                    break;
                case 31:
                    this.keyPressed(-6);
                    break;
                case 32:
                    this.keyPressed(-5);
                    break;
                case 33:
                    this.keyPressed(-7);
            }

        }
    }

    /**
     * Drag gestures are turned into the matching direction keys, so a drag behaves like pressing
     * -1, -4, -2 or -3.
     */
    protected final void pointerDragged(int x, int y) {
        Config.mainApp.pointerManager.setPointerPoint(x, y);
        switch (Config.mainApp.pointerManager.detectGesture()) {
            case 21:
                this.keyPressed(-1);
                break;
            case 22:
                this.keyPressed(-4);
                break;
            case 23:
                this.keyPressed(-2);
                break;
            case 24:
                this.keyPressed(-3);
        }

    }

    /**
     * The list fills the area between header and footer: with a screen height of 320 and header
     * and footer of 30 each, it is 260 high. It shows entries, which may be null, and reselects
     * selectedIndex.
     */
    private void prepareView() {
        Config.useLargeFont = true;
        this.optionSelector.setOuterColor(ListPanel.backgroundColor);
        this.optionSelector.setInnerColor(ListPanel.highlightColor);
        int width = Config.screenWidth;
        int height = Config.screenHeight - (HeaderFooter.headerHeight + HeaderFooter.footerHeight);
        this.optionSelector.setBounds(this, 0, (short) HeaderFooter.headerHeight, (short) width, (short) height, true, false);
        this.optionSelector.setItems(this.entries);
        this.optionSelector.selectIndex(this.selectedIndex);
        this.optionSelector.updateCursorRow();
    }

    private void deleteChar() {
        this.editor.deleteChar();
    }

    /**
     * Inserts the key as a character in the editor; fromPointer is passed on unchanged, and it is
     * true when the key comes from the virtual keypad.
     */
    public final void dispatchKey(int key, boolean fromPointer) {
        this.editor.insertChar(key, fromPointer);
    }

    protected final void sizeChanged(int w, int h) {
        // only reacts when the new size is the current one with width and height swapped
        if (Config.mainApp.getCurrentDisplay() == this && w == Config.screenHeight && h == Config.screenWidth && !this.loading) {
            // For example, with a current size of 240 by 320, a call with 320 by 240 is handled,
            // while a call with 240 by 320 is ignored.
            int current = this.optionSelector.getSelectedIndex();
            this.busy = true;
            Config.mainApp.mainMenu.resize(w, h, this, 2);
            Config.mainApp.loading.advance();
            this.prepareView();
            this.drawMenu();
            // The editor is moved using the stored panel geometry, not recomputed for the new
            // size.
            this.editor.setBounds(this.panelX, this.panelY, this.panelWidth);
            this.editor.refresh();
            Config.mainApp.loading.advance();
            this.busy = false;
            if (this.alertShown) {
                this.alertShown = false;
            }

            if (this.addingMode || this.editingMode) {
                this.resetState();
            }

            // After a rotation every overlay is closed: the alert, the menu and the editor are
            // dropped, and the previously selected row is restored.
            this.alertShown = false;
            this.listMode = false;
            this.editingMode = this.addingMode = false;
            this.optionSelector.selectIndex(current);
            this.repaint();
        }
    }

    /**
     * Runs from LoaderTask2. It lays out and draws the list, advancing the loading progress twice,
     * then clears busy and loading so that the next paint shows the back buffer.
     */
    static void finishLoading(DayCanvas dayCanvas) {
        Config.mainApp.loading.advance();
        dayCanvas.prepareView();
        Config.mainApp.loading.advance();
        dayCanvas.drawMenu();
        dayCanvas.busy = false;
        dayCanvas.loading = false;
        dayCanvas.repaint();
    }
}
