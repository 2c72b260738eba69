/*
 * Thin wrappers over the MIDP RecordStore API that catch every exception, print its stack trace
 * and report failure through the return value instead of throwing. openStore creates the named
 * store if missing and returns null on failure; closeStore, deleteRecordAt and updateRecord return
 * a success flag, addRecord returns the new record ID or -1, and readRecord returns the bytes or
 * null. Callers open a store first, pass it to the other methods, then close it.
 */
package prilavel.com;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper
{
	/**
	 * Because createIfNecessary is true, a missing store is created rather than reported; the
	 * catches cover a full device, an invalid name and general store errors.
	 */
	public final RecordStore openStore(final String storeName)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreNotFoundException rnfex)
		{
			rnfex.printStackTrace();
		}
		catch (RecordStoreFullException rsfex)
		{
			rsfex.printStackTrace();
		}
		catch (IllegalArgumentException iax)
		{
			iax.printStackTrace();
		}
		catch (RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return recordStore;
	}
	
	/**
	 * RMS keeps a store open until every open is matched by a close; a null store ends in the
	 * generic catch and returns false.
	 */
	public final boolean closeStore(final RecordStore recordStore)
	{
		try
		{
			recordStore.closeRecordStore();
			return true;
		}
		catch (RecordStoreNotOpenException rsnoex)
		{
			rsnoex.printStackTrace();
		}
		catch (RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * position is a record ID, not an index; IDs are not reused after deletion.
	 */
	public final boolean deleteRecordAt(final RecordStore store, final int position)
	{
		try 
		{ 
			store.deleteRecord(position);
			return true;
		} 
		catch (RecordStoreNotFoundException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (RecordStoreException re)
		{
			re.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false; 
	}

	/**
	 * -1 cannot be a real record ID because RMS IDs start at 1, so it marks failure; a null data
	 * array throws before the call and also gives -1.
	 */
	public final int addRecord(final RecordStore store, byte[] data)
	{
		int result = -1;
		try 
		{ 
			result = store.addRecord(data, 0, data.length);
		} 
		catch (RecordStoreNotOpenException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (RecordStoreFullException rfe)
		{
			rfe.printStackTrace();
		}
		catch (SecurityException se)
		{
			se.printStackTrace();
		}
		catch (RecordStoreException re)
		{
			re.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * Replaces the whole record content with data; an unknown ID gives false.
	 */
	public final boolean updateRecord(final RecordStore store, byte[] data, final int position)
	{
		try 
		{ 
			store.setRecord(position, data, 0, data.length);
			return true;
		} 
		catch (RecordStoreNotOpenException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (InvalidRecordIDException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (RecordStoreFullException rfe)
		{
			rfe.printStackTrace();
		}
		catch (SecurityException se)
		{
			se.printStackTrace();
		}
		catch (RecordStoreException re)
		{
			re.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false; 
	}
	
	/**
	 * A record stored with zero bytes also comes back as null from getRecord, so null alone does
	 * not prove failure.
	 */
	public final byte[] readRecord(final RecordStore store, final int position)
	{
		byte[] data = null;
		try 
		{ 
			data = store.getRecord(position);
		} 
		catch (RecordStoreNotOpenException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (InvalidRecordIDException rnf)
		{ 
			rnf.printStackTrace();
		}
		catch (RecordStoreException re)
		{
			re.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return data; 
	}
	
}
//*** END CLASS
