/*
 * Reads catalogue resources. loadCounts must run first: it fills nbCat with the number of entries
 * in each catalogue file. getFileAtPosition then maps a flat zero-based position to a file and an
 * entry within it. loadCatFileB parses that entry into an index table and a list of byte strings,
 * which getIndex and getFileAtPosition return.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

public final class CatalogLoader {
	private int[][] index = null;
	private byte[][] byteTab;
	private int[] nbCat;

	private void loadCatFileB(int numCat, String fileName) {
		byte[] mfile = {};
		try {
			InputStream inputStream1 = getClass().getResourceAsStream(fileName);
			DataInputStream dataIn = new DataInputStream(inputStream1);
			if (inputStream1 == null) return;
			dataIn.read(mfile);
			int size = dataIn.readInt();
			if (numCat > size - 1) { inputStream1.close(); return; }
			if (numCat <= 0) { inputStream1.close(); return; }
			// After the int count comes a table of size int offsets; skipping (numCat - 1) ints
			// reaches this entry's offset pair. Their difference is the entry's block length.
			int n = (numCat - 1) << 2;
			dataIn.skip(n);
			int index1 = dataIn.readInt();
			int index2 = dataIn.readInt();
			int maxSize = index2 - index1;
			// Skips the remaining size - numCat - 1 table ints, then index1 bytes, since the
			// offsets count from the end of the table.
			dataIn.skip(((size - numCat - 1) << 2) + index1);
			int nbItem = dataIn.readInt();
			index = new int[nbItem][3];
			byteTab = new byte[nbItem][];
			for (int i = 0; i < nbItem; i++) {
				index[i][0] = dataIn.readInt();
				index[i][1] = dataIn.readInt();
				index[i][2] = dataIn.readInt();
			}
			// The string area is the block minus the item count and three ints per item; for
			// example, 2 items take (6 + 1) * 4 = 28 bytes.
			byte[] buf = new byte[maxSize - (((nbItem * 3) + 1) << 2)];
			dataIn.readFully(buf);
			int cpt = -1;
			// entries are separated by 0xE0; an empty entry ends the list
			for (int j = 0; j < buf.length; j++) {
				if (buf[j] == (byte) 0xE0) break;
				cpt++;
				// j jumps to the separator after the string, and the loop's j++ then steps past it
				// to the next string.
				int km = j;
				int mSize = km;
				while ((mSize < buf.length) && (buf[mSize] != (byte) 0xE0)) mSize++;
				mSize -= km;
				byteTab[cpt] = null;
				byteTab[cpt] = new byte[mSize];
				System.arraycopy(buf, km, byteTab[cpt], 0, mSize);
				j = km + mSize;
			}
			inputStream1.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * Example: with nbCat {3, 5}, position 4 becomes 5, which passes file 1 (3 entries) and lands
	 * on entry 2 of file 2. If the load returns early, the arrays from the previous call are
	 * returned unchanged.
	 */
	public final byte[][] getFileAtPosition(int positionE) {
		positionE++;
		int nbfile = 0;
		int pos[] = { 1, 1 };
		for (int i = 0; i < nbCat.length; i++) {
			if (positionE <= nbfile + nbCat[i]) {
				pos[0] = i + 1;
				break;
			}
			nbfile += nbCat[i];
		}
		pos[1] = positionE - nbfile;
		if (pos[1] > 0 && pos[0] != -1) loadCatFileB(pos[1], "/mth.da/mth.cat/" + Config.catalogSection + "/" + pos[0]);
		return byteTab;
	}

	public final int[][] getIndex() {
		return index;
	}

	public final void loadCounts(String fileName) {
		try {
			InputStream fc;
			if ((fc = getClass().getResourceAsStream(fileName)) == null) {
				nbCat = null;
				return;
			}
			DataInputStream dataIn = new DataInputStream(fc);
			// The resource is read as a plain run of ints, so the count is the available bytes
			// divided by four.
			nbCat = new int[fc.available() / 4];
			for (int i = 0; i < nbCat.length; i++) {
				nbCat[i] = dataIn.readInt();
			}
			fc.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}
}
