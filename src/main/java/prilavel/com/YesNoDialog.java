/*
 * Colour picker over a palette image. It centres the image below the header, draws a title and a
 * message under it and a small circle at the cursor. The cursor moves by key codes or jumps to a
 * pointer position. Each move samples the pixel under the cursor and tints font glyph images with
 * it, and saveCursorPosition stores the colour and image-relative cursor in static settings.
 * altLayout picks which colour, cursor pair and font images are used. updateBounds, also called by
 * setAltLayout, must run before draw or any move so x, y and the cursor are set.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class YesNoDialog
{
  private int x;
  
  private Image image;
  
  private int imageHeight;
  
  private int color;
  
  private int cursorX;
  
  private int cursorY;
  
  private boolean altLayout;
  
  private int y;
  
  public YesNoDialog()
  {
    this.altLayout = false;
    // Config.layoutMode 2 selects the second image.
    this.image = Config.layoutMode != 2 ? Config.mainApp.charMapper.loadImage("/mth.fo/mth.cbs") : Config.mainApp.charMapper.loadImage("/mth.fo/mth.cbb");
    this.imageHeight = this.image.getHeight();
  }
  
  private void sampleColor()
  {
    int[] rgb = new int[1];
    // Reads one ARGB pixel at the cursor's offset inside the image; the mask drops alpha, leaving
    // 0xRRGGBB.
    this.image.getRGB(rgb, 0, 1, this.cursorX - this.x, this.cursorY - this.y, 1, 1);
    this.color = rgb[0] & 0xFFFFFF;
    // The alternate layout tints two font images, the other layout one.
    if (this.altLayout) {
      Config.mainApp.nFont.setFontImage(CharMapper.tintImage(Config.mainApp.nFont.getFontImage(), this.color));
      Config.mainApp.nFont.setFontImageEn(CharMapper.tintImage(Config.mainApp.nFont.getFontImageEn(), this.color));
    } else {
      Config.mainApp.nFont.setFontImageE(CharMapper.tintImage(Config.mainApp.nFont.getFontImageE(), this.color));
    }
  }
  
  public final void draw(Graphics g)
  {
    g.drawImage(this.image, this.x, this.y, 0);
    byte[] title = new byte[] {
        24, 22, 27, 24, 113, -33, -48 };
    Config.mainApp.titrFont.setFontStyle(Config.screenWidth - 2 * Config.listPadding);
    Config.mainApp.titrFont.setMaxLines(1);
    Config.mainApp.titrFont.setText(title);
    Config.mainApp.titrFont.layoutText();
    Config.mainApp.titrFont.setGraphics(g);
    // Text starts half an image height below the image's bottom edge, since the image top is at y.
    Config.mainApp.titrFont.setFontMetric(0, this.y + 3 * this.imageHeight / 2);
    Config.mainApp.titrFont.drawText();
    byte[] message;
    if (this.altLayout) {
      message = new byte[] {
          2, 113, -33, 24, 1, 20, -33, 9, 11, 0, 
          26, 24, 11, -33, 21, 114, 13, 2, 1, 23 };
    } else {
      message = new byte[] {
          2, -20, 66, -22, 111, -20, -33, 0, 19, 110, -16, -21, 113, -20, -33, 0, 
          19, 13, -16, -21, 54, -22, 22, -21, 112, -20, -33, 0, 19, 13, -16, -21, 
          54, -20, 33, 111 };
    }
    Config.mainApp.nFont.setLineWidth(Config.screenWidth - 2 * Config.listPadding);
    Config.mainApp.nFont.setViewHeight(Config.screenHeight);
    Config.mainApp.nFont.setText(message);
    Config.mainApp.nFont.layout();
    Config.mainApp.nFont.setGraphics(g);
    Config.mainApp.nFont.setFontOffset(0, this.y + 3 * this.imageHeight / 2 + Config.mainApp.titrFont.lineHeight - 10);
    Config.mainApp.nFont.draw();
    g.setColor(0);
    g.drawArc(this.cursorX, this.cursorY, 8, 8, 0, 360);
  }
  
  public final void updateBounds()
  {
    this.x = (Config.screenWidth - this.image.getWidth()) / 2;
    // The image top sits half its height below the header.
    this.y = HeaderFooter.headerHeight + this.imageHeight / 2;
    this.color = this.altLayout ? PagedText.fontTint : PagedText.fontTintE;
    // Stored offsets are image-relative, so they are added to the image origin.
    int x = this.altLayout ? Config.tintCursorX : Config.tintECursorX;
    int y = this.altLayout ? Config.tintCursorY : Config.tintECursorY;
    this.cursorX = this.x + x;
    this.cursorY = this.y + y;
  }
  
  public final void setAltLayout(boolean alt)
  {
    this.altLayout = alt;
    updateBounds();
  }
  
  public final boolean moveCursor(int direction)
  {
    boolean moved = false;
    switch (direction)
    {
    // -1 and -2 move up and down, -3 and -4 left and right, one pixel within the image; the right
    // limit stops 4 pixels short of the width, and other codes return false.
    case -1: 
      moved = this.cursorY > this.y;
      if(moved)
    	  cursorY--;   
      break;
    case -2: 
      moved = this.cursorY + 1 < this.y + this.imageHeight;
      if(moved)
    	  cursorY++;
      break;
    case -3: 
      moved = this.cursorX > this.x;
      if(moved)
    	  cursorX--;    
      break;
    case -4: 
      moved = this.cursorX < this.x + this.image.getWidth() - 4;
      if(moved)
    	  cursorX++;
      break;
    }
    if (moved)
    {
      sampleColor();
      return true;
    }
    return false;
  }
  
  public final boolean trySetPosition(int x, int y)
  {
    // Strict comparisons exclude the image's edge pixels; a point outside leaves the cursor
    // unchanged.
    if ((this.x < x) && (x < this.x + this.image.getWidth()) && (y > this.y) && (y < this.y + this.imageHeight)) {
      this.cursorX = x;
      this.cursorY = y;
      sampleColor();
      return true;
    }
    return false;
    
  }
  
  public final void saveCursorPosition()
  {
    if (this.altLayout)
    {
      PagedText.fontTint = this.color;
      // Saved relative to the image so updateBounds can restore them after the origin moves.
      Config.tintCursorX = this.cursorX - this.x;
      Config.tintCursorY = this.cursorY - this.y;
      
    }
    else
    {
      PagedText.fontTintE = this.color;
      Config.tintECursorX = this.cursorX - this.x;
      Config.tintECursorY = this.cursorY - this.y;
    }
  }
}
