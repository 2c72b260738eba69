/*
 * Turns a byte array into text: decodeText looks each byte up in a table of 16-bit values loaded
 * from a resource on every call, then optionally passes the result to reorderText. reorderText
 * mirrors bracket characters and reverses, in place, each run that starts at an alphanumeric code.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TextDecoder
{

	private static boolean isPunctuation(int i)
	{
		byte symbols[] = {
			33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
			43, 44, 45, 46, 47, 58, 59, 60, 61, 62,
			63, 64, 91, 92, 93, 94, 95, 96, 123, 124,
			125, 126
		};
		for (byte k = 0; k < symbols.length; k++)
			if (symbols[k] == i)
				return true;

		return false;
	}

	private static boolean isAlphanumeric(int i)
	{
		byte symbols[] = {
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
			75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
			85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
			101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
			111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
			121, 122
		};
		for (byte k = 0; k < symbols.length; k++)
			if (symbols[k] == i)
				return true;

		return false;
	}

	/**
	 * Works in two passes over one char array; the first mirrors each bracket unless it sits
	 * between two alphanumeric codes, e.g. the '(' in a(b stays.
	 */
	public final String reorderText(String s, boolean rightToLeft)
	{
		char chars[] = s.toCharArray();
		int length = s.length();
		for (int j = 0; j < length; j++)
		{
			boolean mirror;
			if (j < length - 1 && j > 0 && isPunctuation(chars[j]) && isAlphanumeric(chars[j - 1]) && isAlphanumeric(chars[j + 1]))
				mirror = false;
			else
				mirror = true;
			if (mirror)
			{
				switch (chars[j])
				{
				default:
					break;

				case 40: // '('
					chars[j] = ')';
					break;

				case 41: // ')'
					chars[j] = '(';
					break;

				case 60: // '<'
					chars[j] = '>';
					break;

				case 62: // '>'
					chars[j] = '<';
					break;

				case 91: // '['
					chars[j] = ']';
					break;

				case 93: // ']'
					chars[j] = '[';
					break;

				case 123: // '{'
					chars[j] = '}';
					break;

				case 125: // '}'
					chars[j] = '{';
					break;
				}
			}
		}

		for (int i = 0; i < length; i++)
		{
			if (isAlphanumeric(chars[i]))
			{
				int start = i;
				boolean beforeLetter = true;
				// A run spans codes 32 to 126, but a space ends it until a letter has been seen,
				// so 12 34 splits into two runs while ab cd stays one.
				while (i < length && chars[i] >= 32 && chars[i] <= 126 && (chars[i] != ' ' || !beforeLetter)) 
				{
					byte letters[] = {
						65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
						75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
						85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
						101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
						111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
						121, 122
					};
					boolean isLetter = false;
					for (byte k = 0; k < letters.length; k++)
					{
						if (letters[k] != chars[i])
							continue;
						isLetter = true;
						break;
					}

					if (isLetter)
						beforeLetter = false;
					i++;
				}
				// Trailing listed symbols and spaces are trimmed so they keep their place; the
				// alphanumeric at start always stops this scan.
				int end = i - 1;
				do
				{
					if (!isPunctuation(chars[end]) && chars[end] != ' ')
						break;
					end--;
				} while (true);
				// Swapping inward reverses the run, e.g. abc! becomes cba!.
				for (; start <= end; start++)
				{
					char c = chars[start];
					chars[start] = chars[end];
					chars[end] = c;
					end--;
				}

				// Steps back so the loop's increment revisits the character that ended the run.
				i--;
			}
		}

		return new String(chars);
	}

	public final String decodeText(byte data[], boolean reorder)
	{
		String s = "";
		short table[] = null;
		try
		{
			InputStream is = getClass().getResourceAsStream("/mth.fo/mth.nf/mth.uni");
			DataInputStream stream = new DataInputStream(is);
			// The table size assumes available reports the whole resource; readShort reads
			// big-endian pairs.
			table = new short[stream.available() / 2];
			for (int k = 0; k < table.length; k++)
				table[k] = stream.readShort();

			System.out.println(new StringBuffer(" faunicode : ").append(table.length).toString());
			is.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		for (int i = 0; i < data.length; i++)
		{
			int index = Config.mainApp.charMapper.toUnsigned(data[i]);
			// Codes above 240 are dropped; code 224 appends its mapped char followed by a newline.
			if (index <= 240)
				if (index == 224)
				{
					s = new StringBuffer().append(s).append((char)table[index]).toString();
					s = new StringBuffer().append(s).append('\n').toString();
				} else
				{
					s = new StringBuffer().append(s).append((char)table[index]).toString();
				}
		}

		if (reorder)
			s = reorderText(s, true);
		return s;
	}

	public TextDecoder()
	{
	}
}
