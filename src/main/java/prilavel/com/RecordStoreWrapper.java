/*
 * Thin wrapper over one MIDP RecordStore, named by the decimal text of a numeric id, that passes
 * add, update, delete, read and close to RecordStoreHelper and reports results as booleans or
 * arrays.
 */
package prilavel.com;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper
{
	private String storeName;
	private RecordStore recordStore;
	private RecordStoreHelper manager = null;
	
	public RecordStoreWrapper()
	{
		this.storeName = "";
		
		this.manager = new RecordStoreHelper();
	}
	
	/**
	 * Id 12 opens the store named "12". If the helper returns no store, this returns false and
	 * clears the helper reference.
	 */
	public final boolean openStore(short storeId)
	{
		this.storeName = new StringBuffer().append(storeId).toString();
		
		this.recordStore = this.manager.openStore(this.storeName);
		
		if (this.recordStore != null)
		{
			return true;
		}
		
		this.manager = null;
		return false;
	}
	
	/**
	 * The helper signals failure with -1; the new record id is not returned.
	 */
	public final boolean addRecord(byte[] data)
	{
		int index;
		
		if ((index = this.manager.addRecord(this.recordStore, data)) == -1) 
		{
			return false;
		}
		
		return true;
	}
	
	public final boolean updateRecord(int id, byte[] data)
	{
		boolean ok = true;
		
		if (!this.manager.updateRecord(this.recordStore, data, id))
		{
			ok = false;
		}
		
		return ok;
	}
	
	public final boolean deleteRecord(int id)
	{
		boolean ok = true;
		
		if (!this.manager.deleteRecordAt(this.recordStore, id))
		{
			ok = false;
		}
		
		return ok;
	}
	
	public final byte[] getRecord(int id)
	{
		byte[] record;
		
		record = this.manager.readRecord(this.recordStore, id);
		
		return record;
	}
	
	/**
	 * Walks the enumeration backward with previousRecordId to fill the array. Returns null when
	 * the store is empty or enumeration throws.
	 */
	public final int[] getRecordIds()
	{
		try 
		{
			RecordEnumeration enumeration;
			
			if ((enumeration = this.recordStore.enumerateRecords(null, null, false)).numRecords() > 0)
			{
				int ids[];
				
				ids = new int[enumeration.numRecords()];
				
				for (int i = 0; i < ids.length && enumeration.hasPreviousElement(); i++)
				{
					ids[i] = enumeration.previousRecordId();
				}
				
				enumeration = null;
				
				return ids;
			}
			else
			{
				enumeration = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns true whatever the helper does.
	 */
	public final boolean closeStore()
	{
		this.manager.closeStore(this.recordStore);
		return true;
	}
}
