/*
 * Persists a fixed set of static settings as one RMS record. The constructor opens or creates the
 * store. loadSettings either seeds an empty store with the current in-memory values or reads
 * record 1 back into the same fields, and save overwrites record 1. serialize and loadSettings
 * must list the same fields in the same order and types, because the record holds no names or
 * version.
 */
package prilavel.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SettingsStore
{
  /**
   * The Config.cachePrefix suffix gives each prefix its own store.
   */
  private final String storeName = new StringBuffer("SettingDb").append(Config.cachePrefix).toString();
  private RecordStore recordStore;
  
  /**
   * If a write fails, the exception is printed and the bytes written so far are still returned.
   */
  private static byte[] serialize()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try
    {
      dos.writeByte(PagedText.styleIndex);
      dos.writeByte(Config.skin);
      dos.writeByte(OptionSelector.styleMode);
      dos.writeByte(Config.fontSize);
      dos.writeByte(Config.scrollSpeed);
      dos.writeByte(HelpPage.volumeLevel);
      dos.writeByte(Config.fontIndex);
      dos.writeShort(Config.persianYear);
      dos.writeShort(Config.hijriYear);
      dos.writeShort(Config.hijriMonth);
      dos.writeShort(Config.hijriDay);
      dos.writeShort(Config.baseYear);
      dos.writeShort(Config.baseMonth);
      dos.writeShort(Config.baseDay);
      // Written with no length, and read back into the existing array, so its length must match on
      // both sides.
      dos.write(Config.monthLengths);
      dos.writeUTF(Config.clockCorrection);
      dos.writeUTF(Config.saveFolder);
      dos.writeBoolean(SliderPanel.lightOn);
      dos.writeByte(SliderPanel.sliderValue);
      dos.writeDouble(Config.defaultLatitude);
      dos.writeDouble(Config.defaultLongitude);
      dos.writeByte(Config.azanSound);
      dos.writeShort(Config.cityIndex);
      dos.writeByte(Config.timeZone);
      // Written without a count, so dayFlags must keep the same length when read.
      for (int i = 0; i < Config.dayFlags.length; i++) {
        dos.writeBoolean(Config.dayFlags[i]);
      }
      // The length prefix is a single signed byte, so cityName must stay under 128 entries.
      dos.writeByte(Config.cityName.length);
      dos.write(Config.cityName);
      dos.writeBoolean(Config.daylightSaving);
      dos.writeInt(PagedText.fontTint);
      dos.writeInt(PagedText.fontTintE);
      dos.writeInt(Config.tintCursorX);
      dos.writeInt(Config.tintCursorY);
      dos.writeInt(Config.tintECursorX);
      dos.writeInt(Config.tintECursorY);
      dos.writeInt(Config.lastKey);
      dos.writeInt(Config.lastX);
      dos.writeInt(Config.lastY);
      dos.writeInt(Config.frameCount);
      dos.write(Config.markedDays);
      dos.writeByte(Config.cacheState);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return baos.toByteArray();
  }
  
  public SettingsStore()
  {
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * True when an empty store got a one-byte placeholder, which becomes record ID 1; also true if
   * counting fails, so the caller then saves.
   */
  private boolean ensureRecord()
  {
    try
    {
      int count = recordStore.getNumRecords();
      if (count == 0)
      {
        byte[] payload = new byte[] { 0 };
        recordStore.addRecord(payload, 0, payload.length);
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  private boolean saveRecord(byte[] data, int unused)
  {
    try
    {
      // Always record ID 1, which ensureRecord creates in a new store.
      recordStore.setRecord(1, data, 0, data.length);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  private byte[] loadRecord(int unused)
  {
    byte[] data = null;
    try
    {
      data = recordStore.getRecord(1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return data;
  }
  
  public final void loadSettings()
  {
    // On a new store the current in-memory values become the stored defaults and nothing is read.
    boolean isNew = ensureRecord();
    if (isNew)
    {
      saveRecord(serialize(), 1);
      return;
    }
    byte[] data = loadRecord(1);
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try
    {
      PagedText.styleIndex = dis.readByte();
      Config.skin = dis.readByte();
      OptionSelector.styleMode = dis.readByte();
      Config.fontSize = dis.readByte();
      Config.scrollSpeed = dis.readByte();
      HelpPage.volumeLevel = dis.readByte();
      Config.fontIndex = dis.readByte();
      Config.persianYear = dis.readShort();
      Config.hijriYear = dis.readShort();
      Config.hijriMonth = dis.readShort();
      Config.hijriDay = dis.readShort();
      Config.baseYear = dis.readShort();
      Config.baseMonth = dis.readShort();
      Config.baseDay = dis.readShort();
      // Fills the existing array in place; the returned count is not checked.
      dis.read(Config.monthLengths);
      Config.clockCorrection = dis.readUTF();
      Config.saveFolder = dis.readUTF();
      SliderPanel.lightOn = dis.readBoolean();
      SliderPanel.sliderValue = dis.readByte();
      Config.defaultLatitude = dis.readDouble();
      Config.defaultLongitude = dis.readDouble();
      Config.azanSound = dis.readByte();
      Config.cityIndex = dis.readShort();
      Config.timeZone = dis.readByte();
      for (int i = 0; i < Config.dayFlags.length; i++) {
        Config.dayFlags[i] = dis.readBoolean();
      }
      // The length byte recreates cityName at the stored size before its bytes are read.
      Config.cityName = new byte[dis.readByte()];
      dis.read(Config.cityName);
      Config.daylightSaving = dis.readBoolean();
      PagedText.fontTint = dis.readInt();
      PagedText.fontTintE = dis.readInt();
      Config.tintCursorX = dis.readInt();
      Config.tintCursorY = dis.readInt();
      Config.tintECursorX = dis.readInt();
      Config.tintECursorY = dis.readInt();
      Config.lastKey = dis.readInt();
      Config.lastX = dis.readInt();
      Config.lastY = dis.readInt();
      Config.frameCount = dis.readInt();
      dis.read(Config.markedDays);
      Config.cacheState = dis.readByte();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final void save()
  {
    saveRecord(serialize(), 1);
  }
  
  public final void close()
  {
    try
    {
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
