/*
 * Reads packed text from bundled resources under /mth.da/1/ plus Config.catalogSection. loadIndex
 * fills lookup from the info resource. readAtPosition then maps a global position to a book and
 * entry through getBookNum, and readPageData pulls that entry's bytes from the book resource.
 * Every read goes through the shared is field, which closeStream releases.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataFileReader
 {
	
	/**
	 * Stream of the resource being read, shared by loadIndex, readPageData and closeStream; null
	 * when nothing is open.
	 */
	private InputStream is = null;
	/**
	 * One length per book, in book order; null when the info resource is missing.
	 */
	private int lookup[];
	private short currentBook = 0; 

	public final void loadIndex() 
	{
		String name = "/mth.da/1/" + Config.catalogSection + "/info";
		
		try
		{
			is = (DataFileReader.class).getResourceAsStream(name);
			DataInputStream dataIn = new DataInputStream(is);
			if (is == null) {
				lookup = null;
				return;
			}
			
			// One int for every 4 bytes that available() reports.
			lookup = new int[is.available() / 4];
			
			for (int j = 0; j < lookup.length; j++) {
				lookup[j] = dataIn.readInt();
			}
			is.close();
			is = null;
			
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
	}

	/**
	 * Turns a global position into {book, offset}, both 1-based, and needs lookup filled. With
	 * lookup {10, 20}, pos 15 gives {2, 5}; a pos past the last book gives book -1.
	 */
	private short[] getBookNum(int pos) 
	{
		short totalLen = 0;
		short[] result = { -1, 1 };
		short i = 0;
		for (i = 0; i < lookup.length; i++) {
			if (pos <= totalLen + lookup[i]) {
				result[0] = (short) (i + 1);
				break;
			} else {
				totalLen += lookup[i];
			}
		}

		result[1] = (short)(pos - totalLen);
		return result;
	} // end fun name

	public final byte[] readAtPosition( int pos ) 
	{
		// {0xDF} comes back when pos lies past the last book or its offset within the book is not
		// positive.
		byte[] text = {(byte) 223};
		System.out.println("Pos:" + pos);
		short[] bookNum = getBookNum(pos);
		int textPosition = bookNum[1];
		if (bookNum[0] == -1)
			return text;
		if ( textPosition > 0 ) 
		{
			currentBook = bookNum[0];
			String name = "/mth.da/1/" + Config.catalogSection + "/"	+ currentBook;				
			text = readPageData(textPosition, name);
		}
		return text;

	} 


	public final byte[] readPageData(int startText, String pageName) 
	{
		byte[] b = new byte[0];
		byte[] text = {(byte) 223};		
		int len = 0;
		int dynamicStartTextPos = 0;
		
		try {
			is = (DataFileReader.class).getResourceAsStream(pageName);
			DataInputStream dataIn = new DataInputStream(is);
			if (is == null) 
				return b;
			
			int nItems = dataIn.readInt();		
			// Entries are 1-based and must be below nItems, because the entry after startText
			// supplies the end offset; anything else gives {0xDF}.
			if (startText > nItems - 1 || startText <= 0) {
				closeStream();
				return text;
			}
			
			is.skip((startText - 1) << 2);
			dynamicStartTextPos = dataIn.readInt();
			final int endTextPos = dataIn.readInt();			
			len = endTextPos - dynamicStartTextPos;
			// Layout: int nItems, then nItems int offsets, then text with offsets counted from its
			// start. With nItems 5 and startText 2: skip 4, read entries 2 and 3, then skip 8 more
			// plus the start offset.
			dataIn.skip(((nItems - startText - 1) << 2) + dynamicStartTextPos); // to the start of this text
			b = new byte[len];
			dataIn.readFully(b);
			
			closeStream();
			
		} catch (Exception e) {
			e.printStackTrace();
			closeStream();
			return b;
		}
		return b;
	}

	private void closeStream() 
	{
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
