/*
 * Lays out and draws text held as one glyph code per byte, taking widths from a table of each
 * glyph's starting x in the font strip. wrapLines walks a range, rewrites gap bytes to 0xF6 where
 * a line must break, and counts the lines. measureLine returns a line's gap count and leftover
 * width, the {count, spare} shape that computePositions and drawText read from par rows.
 * computePositions and drawText then walk the lines that pstart delimits, moving left from orgX +
 * clipMaxX when the right-to-left flag is set. wrapLines sets orgY to 0, so a setOrigin made
 * before it loses its y.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextRenderer {
    /**
     * orgX is where each line starts, plus clipMaxX in right-to-left mode; orgY is the y of the
     * first line drawn.
     */
    private int orgX = 0;
    private int orgY = 0;
    /**
     * Font object of the current drawText call: a PagedText enables kerning and highlight markers,
     * and anything else is cast to ImageFont.
     */
    private Object imgfont;
    /**
     * Pen position read by drawGlyph and drawMarker; only setCursor assigns it.
     */
    private int penX, penY;
    /**
     * Code and buffer index of the last glyph drawn, passed to PagedText.kerning; -1 until the
     * first glyph, and kept across lines and drawText calls.
     */
    private int prevChar = -1;
    private int prevPosIdx = -1;
    /**
     * Source height of every glyph region; drawText sets it before drawing.
     */
    private int glyphHeight;
    /* 这类用于文本排版和显示 */

    /**
     * 字符宽度
     * @param c     字符码
     * @param advances 字符advanceWidth表
     */
    public static int charWidth( int c, short[] advances )  {
        // Bytes arrive signed, so (byte)0xDF, which is -33, becomes 223 before the lookup.
        if ( c < 0 ) 
        	c += 256;
        // A width is the gap to the next table entry: with advances[0x41] = 120 and advances[0x42]
        // = 128, code 0x41 is 8 wide.
        switch ( c ) {
	        // These codes take no width.
	        case 0xe0:
	        case 0xf1:
	        case 0xf2:
	        case 0xf3:
	        case 0xf6:
	        	return 0;
	        case 0xe8: {
	        	// 0xE8 is bounded by entry 242 rather than by the entry after it.
	        	return advances[242] - advances[c];
	        }
	        default: {
	        	if ( c <= 0xf0 )
	        		return advances[ c + 1 ] - advances[ c ];
	        }
        }       
        // Reached for codes above 0xF0 not listed above, such as 0xF4, which therefore add no
        // width.
        return 0;
    }
    /**
     * Scans campos[start..len], len inclusive, and returns {0xDF count, maxLineW minus used
     * width}. One 0xDF width is charged up front, and each 0xDF is also measured like any glyph. A
     * 0xE0 stops the scan and yields {0, 0}, so that line gets no spreading; 0xE9–0xFF add
     * nothing. Example: maxLineW 100, gap width 4, glyphs totalling 70 with 3 gaps: w = 4 + 70 +
     * 12 = 86, giving {3, 14}.
     */
    public final int[] measureLine( int maxLineW, byte[] campos, short[] padvances, int start, int len )  {

        int result[] = { 0, 0 };

        int nSpaces = 0;
        int w = 0;
        boolean spaceLine = false;

        int cw = charWidth( (byte)0xdf, padvances );
        w += cw;

        int pos;
        for ( pos = start; pos <= len; pos ++ ) {
             switch ( campos[pos] ) {
                 case (byte)0xdf:
                     nSpaces++;
                     break;
                 case (byte)0xe0:
                     nSpaces = 0;
                     spaceLine = true;
                     w = maxLineW;
                     break;
             }

                 if ( spaceLine )
                        break;

             if ( campos[pos] < 0 && campos[pos] >= (byte)0xe9)
                        continue;
            w += charWidth( campos[pos], padvances );
        }

        result[0] = nSpaces;
        result[1] = maxLineW - w;
        return result;
    }

    /**
     * Walks campos[segA..segB-1], rewriting it in place, and returns {line count, count of codes
     * 0xE9–0xF0}. w collects the current word plus its trailing 0xDF, acclen the room left on the
     * line, and s the last gap where a break may go. When a word overflows, the byte at s becomes
     * 0xF6 and the word opens the next line. With lineW 100: a 65-wide word leaves acclen 35, and
     * a 35-wide word still fits (35 - 35 = 0). A 15-wide word after that does not, so the previous
     * gap becomes 0xF6 and acclen restarts at 85.
     */
    public final int[] wrapLines( int lineW, int segA, int segB, byte[] campos, short[] padvances) {
        int result[] = { 0, 0 };
        int s = 0;

        int acclen = lineW;// 行总宽度
        int nLines = 0;// 行数
        int w = 0;
        int nSuperscripts = 0;
        // Resets the vertical origin; call setOrigin after wrapping.
        this.orgY = 0;
        for (int pos = segA; pos < segB; pos++) {
            int code = Config.mainApp.charMapper.toUnsigned(campos[pos]);
            switch (code) {
            case 0xdf: {
                w += charWidth(0xdf, padvances);
                if (acclen - w < 0) {
                    nLines++;
                    campos[s] = (byte) 0xf6;
                    // The overflowing word opens the new line, so its width is already used.
                    acclen = lineW - w;
                    s = pos;

                } else {
                    acclen -= w;
                    s = pos;
                }
                w = 0;
                break;
            }
            // A stored break always ends a line, and if the word before it overflowed, the gap at
            // s breaks too, counting two lines. Stored 0xF6 bytes are rewritten to 0xE0 here.
            case 0xe0:
            case 0xf6: {
                nLines = nLines + 1;
                if (acclen - w < 0) {
                    nLines++;
                    campos[s] = (byte) 0xf6;
                }
                campos[pos] = (byte) 0xe0;
                s = pos;
                w = 0;
                acclen = lineW;
                break;
            }
            case 0xf1:
            case 0xf2:
            case 0xf3: {
                // A 0xE0 directly after 0xF1–0xF3 becomes 0xF4, which later falls to the default
                // case with zero width, so no line ends there.
                if ((pos + 1 < campos.length)&&(campos[pos+1]==(byte)0xe0))
                	campos[pos + 1] = (byte) 0xf4;
                break;
            }
            default: {
                // Counted, but they take no line width.
                if (code >= 0xe9 && code <= 0xf0)
                    nSuperscripts++;
                else
                    w += charWidth(code, padvances);
                break;
            }
            }

        }

        // The last word is checked here, since no gap follows it.
        if (acclen - w < 0) {
            campos[s] = (byte) 0xf6;
            nLines++;
        }

        // segB of 0 gives 0 lines; otherwise the breaks found plus one.
        if (segB > 0)
            result[0] = nLines + 1;
        else
            result[0] = 0;

        result[1] = nSuperscripts;

        return result;
    }

    /**
     * Returns pen x positions for bytes pstart[startLine] to pstart[startLine + lines] - 1 without
     * drawing, so pstart needs startLine + lines + 1 entries. Entry 0 is the x before the first
     * byte and entry i + 1 the x after byte i. Breaks reset x to the line start, and 0xF1–0xF3 and
     * 0xE9–0xF0 repeat the previous x. Right-to-left starts at orgX + clipMaxX and subtracts
     * widths, as drawText does.
     */
    public final short[] computePositions( Object o, byte[] campos, short[] padvances, int[][] par, boolean justify, int startLine, int[] pstart, int lines, int clipMaxX ) {

        // Chosen exactly as in drawText; the two must agree for these positions to match what is
        // drawn.
        boolean rtl;
        if ( o instanceof PagedText ) {
        	rtl = Config.showHeader;
        } else {  // ImageFont
        	rtl = ( Config.showFooter || Config.useLargeFont );
        }

        ImageFont imf = null;
        PagedText pt = null;

        int maxLines = 0;
        if ( o instanceof PagedText ) {
        	pt = (PagedText)o;
        	maxLines = pt.visibleLines;
        } else {
        	imf = (ImageFont)o;
        	maxLines = imf.maxLines;
        }

        int pos = 0;
        int ascentPos = 0;
        int joy = 0;
        int extra = 0;

        int startTxtPos = pstart[ startLine ];
        int endTxtPos = pstart[ startLine + lines ] - 1;

        final short[] pcharPos = new short[ endTxtPos - startTxtPos + 2 ];
        // par rows are {gap count, spare pixels}, indexed from startLine rather than from the
        // start of the text, and a zero count leaves the line unjustified. Row {3, 20} gives joy 6
        // and extra 2, so the first two gaps widen by 7 and the third by 6, 20 in all.
        if ( par != null && par[0][0] != 0 && justify ) {
            joy = par[0][1] / par[0][0];
            extra = par[0][1] % par[0][0];
        }

        int xd;
        if ( rtl ) 
            xd = this.orgX + clipMaxX; 
        else 
        	xd = this.orgX;     
        
        pcharPos[ pos ] = (short)xd; // pos 1st letter of line k

        for ( pos = startTxtPos; pos <= endTxtPos; pos++ ) {

             int code = Config.mainApp.charMapper.toUnsigned(campos[pos]);
             switch (code) {

                case 0xdf: {
                    int gw = charWidth( 0xdf, padvances );
                    if ( rtl ) {
                         xd -= gw;
                         xd -= joy;
                         if ( extra > 0 ) {   // distribute extra pixel over all chars of that line
                            --xd;
                            extra--;
                         }
                    } else {
                         xd += gw;
                         xd += joy;
                         if ( extra > 0 ) {    // distribute extra pixel over all chars of that line
                             ++xd;
                             extra--;
                         }

                    }

                    break;
                 }

                case 0xf6: // line seperator
                case 0xe0: {
                    // Each break moves to the next par row; rows at or past maxLines are not read,
                    // so those lines stay unjustified.
                    ascentPos++;
                    extra = 0;
                    joy = 0;
                    if ( justify && par != null && ascentPos < maxLines ) {
                        if ( par[ ascentPos ][0] != 0 ) {
                            joy = par[ascentPos][1] / par[ascentPos][0];
                            extra = par[ascentPos][1] % par[ascentPos][0];
                        }
                    }

                    if ( rtl )  
                        xd = this.orgX + clipMaxX;
                    else 
                    	xd = this.orgX;

                    break;
                }

                case 0xf1: // not show this symbols on the screen
                case 0xf2:
                case 0xf3:
                    break;
                default:
                if ( code >= 0xe9 && code <= 0xf0 ) {
                    break;
                }

                int gw = charWidth( code, padvances );
                if ( rtl ) {
                    xd -= gw;
                } else {
                    xd += gw;

                }
            }

            pcharPos[ pos - startTxtPos + 1 ] = (short)xd;
        }
        return pcharPos;
    } // computePositions method.
    
    /**
     * Runs PersianTextReorderer.reorderPersian on campos and returns that same array rather than a
     * copy, so the caller's buffer holds whatever the call changed.
     */
    public static byte[] unpack( byte[] campos ){

        PersianTextReorderer gf = new PersianTextReorderer();
        gf.reorderPersian(campos);
        return campos;
    } // of unpack(byte[] campos)
    
    /**
     * Sets where lines start; wrapLines later sets orgY back to 0.
     */
    public final void setOrigin( int x, int y ) {
        this.orgX = x;
        this.orgY = y;
    }

    private void setCursor( int x, int y ) {

        this.penX = x;
        this.penY = y;
    }
    /**
     * Glyphs 0x77 to 0xE8 sit in a second image whose strip begins at padvances[0x77], so their
     * source x is shifted by it. The region height is glyphHeight, set in drawText.
     */
    private void drawGlyph( Image fontImage, int c, Graphics g, short[] padvances ) {
        
        // With a PagedText, y comes from kerning, given the previous glyph's code and buffer
        // index; otherwise the pen's y is used as is.
        int gw = charWidth( c, padvances );
        
        int yy;
        if ( this.imgfont instanceof PagedText ) {
        	final PagedText pt = (PagedText)this.imgfont;
        	yy = pt.kerning( c, this.penY, this.prevChar, this.prevPosIdx );   //计算当前penY值
        } else {
        	yy = this.penY;
        }
        
        // Passed as the anchor; in MIDP an anchor of zero acts as TOP | LEFT, so penX, yy is the
        // glyph's top-left corner.
        int dy = 0;
        int sx;
        if ( c < 0xe9 && c >= 0x77 ) {
        	sx = padvances[ c ] - padvances[ 0x77 ];
        } else {
        	sx = padvances[c];
        }
        
        g.drawRegion( fontImage, sx, 0, gw, this.glyphHeight, Sprite.TRANS_NONE, this.penX, yy, dy ); 
    }

    /**
     * Asks a PagedText to highlight buffer index position, width pixels wide, at the pen before it
     * advances: the glyph's left edge in left-to-right, its right edge in right-to-left. Other
     * font objects draw nothing.
     */
    private void drawMarker(int position, int width, Graphics g) {
        if (this.imgfont instanceof PagedText) {
            PagedText pt = (PagedText)this.imgfont;
                pt.drawHighlight( position, width, g, this.penX, this.penY);
        }
    }

    
       /**
        * Draws lines startLine to startLine + lines - 1, line i covering campos[pstart[i +
        * startLine]..pstart[i + startLine + 1] - 1] at y orgY + i * lineHeight. Codes below 0x77
        * come from latinFontA, 0x77–0xE8 from latinFontB, and 0xE9–0xF0 from superScript without
        * advancing. Break codes and 0xF1–0xF3 draw nothing, as do codes above 0xF0 that no case
        * handles, which also do not move the pen.
        */
       public final void drawText( Object imgfont, byte[] campos, short[] padvances, int[][] par, boolean justify,
            int startLine, int[] pstart, int lines, int clipMaxX,
            Image latinFontA , Image latinFontB , Image superScript,
            Graphics g ) {

        // Kept in the field so drawGlyph and drawMarker can tell a PagedText from an ImageFont.
        this.imgfont = imgfont;
        boolean rtl;
        
        if ( this.imgfont instanceof PagedText ) {
        	rtl = Config.showHeader;
        } else {
                rtl = ( Config.showFooter || Config.useLargeFont);
        }

        int yHeight = 0;
        if ( this.imgfont instanceof PagedText ) 
            yHeight = ((PagedText)this.imgfont).lineHeight ; //lineHeight
        else 
            yHeight = ((ImageFont)this.imgfont).lineHeight ;
        
        // Glyph region height: the PagedText ascent for its current style, or the ImageFont
        // advanceWidths entry at fontSet.
        int frameHeight = 0;
        if ( this.imgfont instanceof PagedText ) 
             frameHeight = ((PagedText)this.imgfont ).ascents[ PagedText.styleIndex ] ;
        else 
       	     frameHeight = ((ImageFont)this.imgfont).advanceWidths[ ImageFont.fontSet ];
        
        this.glyphHeight = frameHeight;    

        int line = -1;
        
        int ascentPos = -1;
                int endPos;
        int startPos;

        int joy = 0;
        int xd;                    
        // Starts one line above orgY because each line adds yHeight before drawing.
        int dy = this.orgY - yHeight;
        int extra = 0;

            for ( int i = 0; i < lines; i++ ){

                line++;
                ascentPos = line;
                extra = 0;
                joy = 0;
                // Same split as computePositions, with par row i relative to startLine; rows at or
                // past lines are not read.
                if (justify&&par!=null&&ascentPos<lines)
                    if (par[ascentPos][0]!=0) {
                    joy = par[ascentPos][1] / par[ascentPos][0];
                    extra = par[ascentPos][1] % par[ascentPos][0];
                }

                dy += yHeight;
                if ( rtl ) 
                     xd = this.orgX + clipMaxX;
                else 
                	xd = orgX;
                
                this.setCursor( xd, dy );

                endPos = pstart[ i + startLine + 1 ];  
                startPos = pstart[ i + startLine];
                int k = startPos;

                while ( k < endPos) {

                        int code = Config.mainApp.charMapper.toUnsigned(campos[k]);
                        switch (code) {

                        case 0xf6: // line seperator
                        case 0xe0:
                        case 0xf1: // not show this symbols on the screen
                        case 0xf2:
                        case 0xf3:
                                break;
                        case 0xdf: {
                            int px = xd;
                            int gw = charWidth( 0xdf, padvances );
                            if ( rtl ) { 
                                xd -= gw;
                                xd -= joy;
                                if ( extra > 0 ) {
                                     --xd;
                                     extra--;
                                }
                                this.drawMarker(k, px - xd, g);
                            } else {
                                xd += gw;
                                xd += joy;
                                if ( extra > 0 ) {
                                    ++xd;
                                    extra--;
                                }
                                this.drawMarker( k, xd - px, g );
                            }

                            setCursor( xd, dy );
                            break;
                        } //end case
                        default: {
                            if ( code >= 0xe9 && code <= 0xf0 ) {
                                    setCursor( xd, dy);
                                    this. drawGlyph( superScript, code, g, padvances);
                                    break;
                            }

                            if ( code < 0xe9 ) {

                                // Right-to-left steps left by the width first so the glyph's left
                                // edge lands at the pen; left-to-right draws at the pen and then
                                // steps right.
                                if ( rtl == true ) {

                                    int gw = charWidth( code, padvances );
                                    this.drawMarker(k, gw, g);

                                    xd = xd - gw;
                                    setCursor( xd, dy );

                                      if (code<0x77) 
                                           drawGlyph(latinFontA, code, g, padvances);
                                      else
                                          drawGlyph(latinFontB, code, g, padvances);

                                } else {  

                                    int gw = charWidth( code, padvances ); 
                                    this.drawMarker( k, gw, g );
                                    if ( code < 0x77 ) 
                                         drawGlyph( latinFontA, code, g, padvances );
                                    else
                                        drawGlyph( latinFontB, code, g, padvances );
                                    
                                    xd = xd + gw;
                                    setCursor( xd, dy );
                                }
                                 // Updated only for glyphs below 0xE9, so kerning of the next
                                 // glyph ignores gaps and codes 0xE9–0xF0.
                                 this.prevChar = code;
                                 prevPosIdx = k;

                            }
                            break;
                        }
                    }
                    k++;

            }// end while
        } // end for

    } // end method


}
