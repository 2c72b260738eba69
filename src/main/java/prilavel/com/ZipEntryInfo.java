/*
 * Plain holder for the size and name-length values that buildZipHeader writes.
 */
package prilavel.com;

final class ZipEntryInfo
{
	public int uncompressedSize = 0;
	public int compressedSize = 0;
	public int nameLength = 0;
	
	ZipEntryInfo()
	{
	}
}
