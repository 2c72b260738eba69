/*
 * Sets up a two-item list and paints the main-menu background, header titles, the list and a
 * caption strip into Config's back buffer. load records the entry font and draws. Up and down keys
 * move the highlight and call refresh, which writes the selection into Config.fontIndex, reloads
 * nFont and redraws. Exit keys return false after writing the saved index back.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font picker shown over the main menu. savedFont keeps the font index from entry so that
 * leaving can restore it. Moving the selection applies each highlighted font right away.
 */
public final class MenuScreen {
    private Canvas canvas;
    private BadeSaba app;
    /**
     * A screen-wide strip, one text line plus one title line tall, holding the caption drawn just
     * above the footer.
     */
    private Image buffer;
    private ListPanel optionMenu;
    private byte savedFont;

    public MenuScreen(Canvas canvas) {
        this.canvas = canvas;
        this.app = Config.mainApp;
        // Taken from the main app rather than created here, so load resets its colors, bounds and
        // items on every entry.
        this.optionMenu = Config.mainApp.selectOption;
        this.load();
    	}

    public final void load() {
        this.savedFont = Config.fontIndex;
        int lineHeight = Config.mainApp.nFont.lineHeight;
        int bufferHeight = lineHeight + Config.mainApp.titrFont.lineHeight;
        int bufferWidth = Config.screenWidth;
        this.buffer = Image.createImage(bufferWidth, bufferHeight);
        this.optionMenu.setOuterColor(ListPanel.backgroundColor);
        this.optionMenu.setInnerColor(ListPanel.highlightColor);
        // The array length also gives the row count passed to setBoundsWithColumns.
        byte[][] menuItems = new byte[][]{{21, 33, 6, 13, 0}, {2, 11, 12}};
        this.optionMenu.setBoundsWithColumns(this.canvas, menuItems.length, false, true, false);
        this.optionMenu.reset();
        this.optionMenu.setItems(menuItems);
        // Starts the highlight on the current font.
        this.optionMenu.selectIndex(Config.fontIndex);
        this.drawScreen();
    }

    private void drawScreen() {
        Image backBuffer = Config.backBuffer;
        Graphics graphics = backBuffer.getGraphics();
        Config.mainApp.mainMenu.drawBackground(graphics, false);
        this.app.headerfooter.drawTitleIndex(graphics, 14);
        this.app.headerfooter.drawTitleParts(graphics, (byte)5, (byte)0, (byte)3);
        this.optionMenu.paint(graphics);
        Image buffer = this.buffer;
        graphics = buffer.getGraphics();
        // Copies the band of the back buffer just above the footer into the strip. The negative y
        // shifts that band to the strip's top, so the caption lands over what the list painted
        // there.
        graphics.drawImage(Config.backBuffer, 0, -(Config.screenHeight - HeaderFooter.footerHeight - this.buffer.getHeight()), 0);
        byte[] titleText = new byte[]{24, 22, 27, 24, 113, -33, -48};
        // Both text blocks are wrapped to the screen width minus padding on each side.
        this.app.titrFont.setFontStyle(Config.screenWidth - 2 * Config.listPadding);
        this.app.titrFont.setMaxLines(1);
        this.app.titrFont.setText(titleText);
        this.app.titrFont.layoutText();
        this.app.titrFont.setGraphics(graphics);
        ImageFont titrFont = this.app.titrFont;
        titrFont.setFontMetric(Config.listPadding, 0);
        this.app.titrFont.drawText();
        byte[] customText = new byte[]{2, 113, -33, 24, 1, 20, -33, 9, 11, 0, 26, 24, 11, -33, 2, 58, 69, 25, 11, 28, -33, 26, -33, 21, 114, 13, 2, 1, 23};
        this.app.nFont.setLineWidth(Config.screenWidth - 2 * Config.listPadding);
        Config.mainApp.nFont.setViewHeight(this.app.nFont.lineHeight);
        this.app.nFont.setText(customText);
        this.app.nFont.layout();
        this.app.nFont.setGraphics(graphics);
        PagedText nFont = this.app.nFont;
        // Body text starts ten pixels above the title line's height, so the two lines overlap
        // slightly.
        int y = this.app.titrFont.lineHeight - 10;
        nFont.setFontOffset(Config.listPadding, y);
        this.app.nFont.draw();
        backBuffer = Config.backBuffer;
        graphics = backBuffer.getGraphics();
        // Same offset as the copy above, so the strip is drawn back where it was taken from.
        int bufferTop = Config.screenHeight - HeaderFooter.footerHeight - this.buffer.getHeight();
        graphics.drawImage(this.buffer, 0, bufferTop, 0);
    }

    /**
     * Returns true only for up and down; false covers both the exit keys and any key not listed.
     */
    protected final boolean onKey(int key) {
            switch (key) {
                case -11:
                case -7:
                case -22:
                    // Leaving the screen restores the previously saved selection.
                    this.optionMenu.stopMarquee();
                    // Fonts reload only when a different font was applied while browsing.
                    if (this.savedFont != Config.fontIndex) {
                        Config.fontIndex = this.savedFont;
                        this.app.nFont.loadSettings();
                        this.app.nFont.load(PagedText.styleIndex);
                    }
                    return false;
                case -1:
                    this.optionMenu.moveUp();
                    this.refresh();
                    return true;
                case -2:
                    this.optionMenu.moveDown();
                    this.refresh();
                    return true;
                
            }
        
        return false;
    }

    public final void refresh() {
    			// Applies the highlighted font at once and reloads the fonts before redrawing, so
    			// the screen renders in that font.
    			Config.fontIndex = (byte)this.optionMenu.getSelectedIndex();
    	    	        this.app.nFont.loadSettings();
    	    	        this.app.nFont.load(PagedText.styleIndex);
    	    	        this.drawScreen();
    }
}
