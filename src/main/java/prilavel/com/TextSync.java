/*
 * Rewrites a buffer of glyph codes in place so each joining glyph takes the form its neighbours
 * call for. map reduces any stored form to a base code through shapeTable (0x00–0x76) or
 * extraTable (0xE1–0xE8). shape then walks the glyphs by rising index, stepping over mark bytes
 * 0xE9–0xFF. It sets the two join flags and picks the form from a switch on the base code, with
 * toFinal holding the final forms. The buffer lives in text during a call, so toFinal always works
 * on the buffer that shape last set.
 */
package prilavel.com;

public final class TextSync 
{
	/**
	 * Buffer of the running shape call, shared with toFinal; null until shape gets past its length
	 * check.
	 */
	private byte text[] = null;

	/*
	 * Maps every glyph code below 0x77 to the base code of its letter; the
	 * contextual form is then chosen from that base code.
	 */
	private final byte shapeTable[] =
	{ 0x00, 0x00, 0x23, 0x26, 0x04, 0x04, 0x04, 0x07, 0x07, 0x38, 0x0A, 0x0A, 0x0C, 0x0C, 0x41, 0x41, 0x43, 0x52, 0x5D, 0x6C, 0x14, 0x14, 0x14, 0x17, 0x17, 0x17, 0x1A, 0x1A, 0x1C, 0x1C, 0x1E, 0x1E, 0x1E, 0x1E, 0x22, 0x23, 0x23, 0x23, 0x26, 0x26,
			0x26, 0x04, 0x2A, 0x2A, 0x2A, 0x2A, 0x07, 0x07, 0x30, 0x30, 0x30, 0x30, 0x34, 0x34, 0x34, 0x34, 0x38, 0x38, 0x38, 0x3B, 0x3B, 0x3D, 0x3D, 0x3F, 0x3F, 0x41, 0x41, 0x43, 0x43, 0x43, 0x46, 0x46, 0x46, 0x46, 0x4A, 0x4A, 0x4A, 0x4A, 0x4E, 0x4E,
			0x4E, 0x4E, 0x52, 0x52, 0x52, 0x55, 0x55, 0x55, 0x55, 0x59, 0x59, 0x59, 0x59, 0x5D, 0x5D, 0x5D, 0x60, 0x60, 0x60, 0x60, 0x64, 0x64, 0x64, 0x64, 0x68, 0x68, 0x68, 0x68, 0x6C, 0x6C, 0x6C, 0x14, 0x17, 0x1C, 0x1C, 0x73, 0x74, 0x74, 0x74 };
					
	
	/**
	 * Indexed by code minus 0xE1: each pair 0xE1/0xE2, 0xE3/0xE4, 0xE5/0xE6, 0xE7/0xE8 reduces to
	 * its first code.
	 */
	private final byte extraTable[] =
	{ (byte) 0xE1, (byte) 0xE1, (byte) 0xE3, (byte) 0xE3, (byte) 0xE5, (byte) 0xE5, (byte) 0xE7, (byte) 0xE7 };
	
	private byte map(byte b) 
	{
		// Bytes are signed, so codes from 0x80 up are negative and fail b >= 0.
		if (b >= 0 && b < 0x77) {
			return shapeTable[b];
		}else if (b >= (byte) 0xE1 && b <= (byte) 0xE8){
			// (byte)0xE1 is -31, so adding 0x1F turns 0xE1..0xE8 into indexes 0..7.
			return extraTable[b + 0x1f]; 
					
		}
		// Codes 0x77–0xE0 and 0xE9–0xFF come back unchanged, and none of the form switches has a
		// case for them.
		return b;
	}

	/**
	 * True when the glyph does not join the one after it. shape applies it to the previous glyph
	 * after that glyph was rewritten, so the list holds shaped codes too, such as both 0x0A and
	 * its final form 0x0B.
	 */
	private static boolean isNotConnectingForm(byte b) 
	{
	    final byte notConnectingLetter[] = {0x22,0x00,0x01,0x0A,0x0B,0x3B,0x3C,0x0C,0x0D,0x3D,0x3E,0x3F,0x40,0x1A,0x1B,0x73,(byte)0xE1,(byte)0xE2,(byte)0xE5,(byte)0xE6,(byte)0xE7,(byte)0xE8};
		for (byte i = 0; i < notConnectingLetter.length; i++) { 
			if (notConnectingLetter[i] == b)
				return true;
		}
		return false;
	}
	
	/**
	 * A glyph listed here keeps the glyph before it from joining forward; 0x73 is the only entry.
	 */
	private static boolean isSpecial(byte b)
	{
		final byte specials[] = { 0x73 };
		for (byte i = 0; i < specials.length; i++) {
			if (specials[i] == b)
				return true;
		}
		return false;
	}
	
	/**
	 * Sets text[j] to the final form of its base code; base codes with no case, such as 0x73 or
	 * 0x74, keep their stored code.
	 */
	private void toFinal(int j) 
	{
		byte mapped_char = map(text[j]);

		switch (mapped_char) {
		case 0x00:
			text[j] = 0x01;
			break;
		case 0x04:
			text[j] = 0x29;
			break;
		case 0x07:
			text[j] = 0x2E;
			break;
		case 0x0A:
			text[j] = 0x0B;
			break;
		case 0x0C:
			text[j] = 0x0D;
			break;
		case 0x14:
			text[j] = 0x6F;
			break;
		case 0x17:
			text[j] = 0x70;
			break;
		case 0x1A:
			text[j] = 0x1B;
			break;
		case 0x1C:
			text[j] = 0x71;
			break;
		case 0x1E:
			text[j] = 0x1F;
			break;
		case 0x23:
			text[j] = (byte) 0x24;
			break;
		case 0x26:
			text[j] = (byte) 0x27;
			break;
		case 0x2A:
			text[j] = (byte) 0x2B;
			break;
		case 0x30:
			text[j] = (byte) 0x31;
			break;
		case 0x34:
			text[j] = (byte) 0x35;
			break;
		case 0x38:
			text[j] = (byte) 0x39;
			break;
		case 0x3B:
			text[j] = (byte) 0x3C;
			break;
		case 0x3D:
			text[j] = (byte) 0x3E;
			break;
		case 0x3F:
			text[j] = (byte) 0x40;
			break;
		case 0x41:
			text[j] = (byte) 0x0E;
			break;
		case 0x43:
			text[j] = (byte) 0x10;
			break;
		case 0x46:
			text[j] = (byte) 0x47;
			break;
		case 0x4A:
			text[j] = (byte) 0x4B;
			break;
		case 0x4E:
			text[j] = (byte) 0x4F;
			break;
		case 0x52:
			text[j] = (byte) 0x53;
			break;
		case 0x55:
			text[j] = (byte) 0x56;
			break;
		case 0x59:
			text[j] = (byte) 0x5A;
			break;
		case 0x5D:
			text[j] = (byte) 0x5E;
			break;
		case 0x60:
			text[j] = (byte) 0x61;
			break;
		case 0x64:
			text[j] = (byte) 0x65;
			break;
		case 0x68:
			text[j] = (byte) 0x69;
			break;
		case 0x6C:
			text[j] = (byte) 0x6D;
			break;
		case (byte) 0xE1:
			text[j] = (byte) 0xE2;
			break;
		case (byte) 0xE3:
			text[j] = (byte) 0xE4;
			break;
		case (byte) 0xE5:
			text[j] = (byte) 0xE6;
			break;
		case (byte) 0xE7:
			text[j] = (byte) 0xE8;
			break;
		}

	} // end toFinal

	/**
	 * Shapes textBuffer[0..length-1] in place. previousJoins says whether the glyph
	 * before charIndex joins forward. nextJoins says whether the glyph after it can
	 * join back. Both set gives the medial form, only the first the final form, only the second
	 * the initial form. With neither set, the code is left as is.
	 */
	public final void shape(byte textBuffer[], int length) 
	{
		// charIndex is the glyph being shaped, prevCharIndex the one before it, and nextCharIndex
		// the next glyph that is not a mark.
		int charIndex = 0;
		int prevCharIndex = 0;
		boolean previousJoins = false;
		boolean nextJoins = false;
		int nextCharIndex = 1;              

		if (length <= 1)
			return;
		this.text = textBuffer;

		// Marks after the first glyph are stepped over as in the loop below; a glyph followed only
		// by marks stays as stored.
		while (nextCharIndex < length && text[nextCharIndex] >= (byte) 0xE9 && text[nextCharIndex] < 0)
			nextCharIndex++;
		if (nextCharIndex >= length)
			return;

		// set flag nextJoins and check special character
		if (text[nextCharIndex] < 0x77 && text[nextCharIndex] > (byte)0xE0
				&& !isSpecial(text[nextCharIndex]))
			nextJoins = true;

		// run loop in all glyph except last one
		while (charIndex < length - 1) {

			// at least one side connects
			if (previousJoins || nextJoins) {
				// pre->true && current->true
				if (previousJoins && nextJoins) {
					// Medial form. Codes that only join the glyph before them, such as 0x0A, get
					// the same code here as in toFinal.
					byte mapped_char = map(text[charIndex]);

					switch (mapped_char) {
					case (byte) 0x00:
						text[charIndex] = 0x01;
						break;
					case 0x04:
						text[charIndex] = 0x06;
						break;
					case 0x07:
						text[charIndex] = 0x2F;
						break;
					case 0x0A:
						text[charIndex] = 0x0B;
						break;
					case 0x0C:
						text[charIndex] = 0x0D;
						break;
					case 0x14:
						text[charIndex] = 0x16;
						break;
					case 0x17:
						text[charIndex] = 0x19;
						break;
					case 0x1A:
						text[charIndex] = 0x1B;
						break;
					case 0x1C:
						text[charIndex] = 0x72;
						break;
					case 0x1E:
						text[charIndex] = 0x21;
						break;
					case 0x23:
						text[charIndex] = 0x25;
						break;
					case 0x26:
						text[charIndex] = 0x28;
						break;
					case 0x2A:
						text[charIndex] = 0x2D;
						break;
					case 0x30:
						text[charIndex] = 0x33;
						break;
					case 0x34:
						text[charIndex] = 0x37;
						break;
					case 0x38:
						text[charIndex] = 0x3A;
						break;
					case 0x3B:
						text[charIndex] = 0x3C;
						break;
					case 0x3D:
						text[charIndex] = 0x3E;
						break;
					case 0x3F:
						text[charIndex] = 0x40;
						break;
					case 0x41:
						text[charIndex] = 0x42;
						break;
					case 0x43:
						text[charIndex] = 0x45;
						break;
					case 0x46:
						text[charIndex] = 0x49;
						break;
					case 0x4A:
						text[charIndex] = 0x4D;
						break;
					case 0x4E:
						text[charIndex] = 0x51;
						break;
					case 0x52:
						text[charIndex] = 0x11;
						break;
					case 0x55:
						text[charIndex] = 0x58;
						break;
					case 0x59:
						text[charIndex] = 0x5C;
						break;
					case 0x5D:
						text[charIndex] = 0x5F;
						break;
					case 0x60:
						text[charIndex] = 0x63;
						break;
					case 0x64:
						text[charIndex] = 0x67;
						break;
					case 0x68:
						text[charIndex] = 0x6B;
						break;
					case 0x6C:
						text[charIndex] = 0x6E;
						break;
					case 0x74:
						text[charIndex] = 0x76;
						break;
					case (byte) 0xE1:
						text[charIndex] = (byte) 0xE2;
						break;
					case (byte) 0xE3:
						text[charIndex] = (byte) 0xE4;
						break;
					case (byte) 0xE5:
						text[charIndex] = (byte) 0xE6;
						break;
					case (byte) 0xE7:
						text[charIndex] = (byte) 0xE8;
						break;
					}
					// pre->true && current->false
				} else if (previousJoins && nextJoins == false) {
					toFinal(charIndex);
					// pre->false && current->true
				} else if (previousJoins == false && nextJoins) {
					// Initial form; base codes with no case here, such as 0x00 or 0x0A, keep their
					// stored code.
					byte mapped_char = map(text[charIndex]);

					switch (mapped_char) {
					case 0x04:
						text[charIndex] = 0x05;
						break;
					case 0x07:
						text[charIndex] = 0x08;
						break;
					case 0x14:
						text[charIndex] = 0x15;
						break;
					case 0x17:
						text[charIndex] = 0x18;
						break;
					case 0x1C:
						text[charIndex] = 0x1D;
						break;
					case 0x1E:
						text[charIndex] = 0x20;
						break;
					case 0x23:
						text[charIndex] = 0x02;
						break;
					case 0x26:
						text[charIndex] = 0x03;
						break;
					case 0x2A:
						text[charIndex] = 0x2C;
						break;
					case 0x30:
						text[charIndex] = 0x32;
						break;
					case 0x34:
						text[charIndex] = 0x36;
						break;
					case 0x38:
						text[charIndex] = 0x09;
						break;
					case 0x41:
						text[charIndex] = 0x0F;
						break;
					case 0x43:
						text[charIndex] = 0x44;
						break;
					case 0x46:
						text[charIndex] = 0x48;
						break;
					case 0x4A:
						text[charIndex] = 0x4C;
						break;
					case 0x4E:
						text[charIndex] = 0x50;
						break;
					case 0x52:
						text[charIndex] = 0x54;
						break;
					case 0x55:
						text[charIndex] = 0x57;
						break;
					case 0x59:
						text[charIndex] = 0x5B;
						break;
					case 0x5D:
						text[charIndex] = 0x12;
						break;
					case 0x60:
						text[charIndex] = 0x62;
						break;
					case 0x64:
						text[charIndex] = 0x66;
						break;
					case 0x68:
						text[charIndex] = 0x6A;
						break;
					case 0x6c:
						text[charIndex] = 0x13;
						break;
					case 0x74:
						text[charIndex] = 0x75;
						break;
					}
				}
			}

			// The shaped glyph becomes prev and the next glyph becomes current, and the search for
			// a new next starts one past it.
			prevCharIndex = charIndex;
			charIndex = nextCharIndex;
			nextCharIndex++;

			// Leaves with charIndex on the last glyph, which the code after the loop handles.
			if (nextCharIndex >= length)
				break;

			// skip marks between letters
			while (nextCharIndex < length
					&& text[nextCharIndex] >= (byte) 0xE9
					&& text[nextCharIndex] < 0) {
				nextCharIndex++;
			}
			if (nextCharIndex >= length)
				break;

			// nextJoins starts true and is cleared below; previousJoins is recomputed each step
			// from prev's already shaped code.
			nextJoins = true;
	         // Signed compares: >= 0x77 or <= (byte)0xE0 catches 0x77–0xE0, so only 0x00–0x76 and
	         // 0xE1–0xE8 can join.
	         if (text[prevCharIndex] >= 0x77 || text[prevCharIndex] <= (byte) 0xE0 || isNotConnectingForm(text[prevCharIndex]))
	        	 previousJoins = false;
		    else
		        previousJoins = true;
			// The same range test applies to the next glyph, and a next glyph of 0x73 also stops
			// the current one from joining forward.
			if (text[nextCharIndex] >= 0x77 || text[nextCharIndex] <= (byte) 0xE0 || isSpecial(text[nextCharIndex]))
				nextJoins = false;		

		} // end while.

		// the last glyph takes its final form when the glyph before it connects
		if (text[prevCharIndex] >= 0x77
				|| text[prevCharIndex] <= (byte) 0xE0
				|| isNotConnectingForm(text[prevCharIndex]))
			previousJoins = false;
		else
			previousJoins = true;

		// Without a joining predecessor, the last glyph keeps its stored code.
		if (previousJoins)
			toFinal(charIndex);
	}
}
