/*
 * Runs the Bluetooth side of the send flow with JSR-82 and OBEX, reporting each step back to a
 * BluetoothScreen. initBluetooth must come first to obtain the discovery agent; startInquiry then
 * feeds each new device to screen.addDevice and ends in onDevicesFound or notifyNoDevices.
 * searchServices looks for the Object Push service on the chosen device, servicesDiscovered keeps
 * the records, and a completed search calls screen.beginSend, which runs sendFile. The state field
 * tells cancelSearch which discovery to cancel, and the volatile sending flag lets stopSending end
 * a running transfer.
 */
package prilavel.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

public final class BluetoothSender implements DiscoveryListener
{
	private DiscoveryAgent discoveryAgent;
	/**
	 * Devices in discovery order; the screen's list index picks from here, so both are filled in
	 * the same order.
	 */
	private Vector foundDevices;
	private final int[] attributeSet;
	private ServiceRecord[] serviceRecords;
	private final UUID[] uuidSet;
	private BluetoothScreen screen;
	/**
	 * state is 1 during an inquiry and 2 during a service search; searchTransactionId is the id
	 * needed to cancel that search, or -1 if it failed to start.
	 */
	private int state, searchTransactionId;
	/**
	 * Volatile so that a clear by stopSending is seen by the sendFile loop, which can run on
	 * another thread.
	 */
	private volatile boolean sending = false;
	
	public BluetoothSender(BluetoothScreen displayable)
	{
		screen = displayable;
		state = 0;
		uuidSet = new UUID[] { new UUID(0x1105L) }; // OBEX Object Push
		attributeSet = new int[] { 0x100 }; // service name attribute
		foundDevices = new Vector();		
	}
	
	/**
	 * Returns false instead of throwing when the local Bluetooth device is unavailable; the later
	 * calls need the discoveryAgent set here.
	 */
	public final boolean initBluetooth()
	{
		boolean success = false;		
		try {
			discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			success = true;
		}
		catch(Exception e){
			System.err.println("Can't initialize bluetooth: " + e);
		}
		return success;
	}
	
	/**
	 * Earlier devices are cleared first so the counts passed to addDevice start again at 1;
	 * returns false if the stack refuses to start the inquiry.
	 */
	public final boolean startInquiry()
	{
		state = 1;
		foundDevices.removeAllElements();
		try {
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
		}
		catch(BluetoothStateException e){
			System.err.println("Can't start inquiry now: " + e);
			return false;
		}
		return true;
	}
	
	public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) 
	{
		// Vector.indexOf compares with equals, so a device reported twice is added only once, and
		// the new size is the count addDevice expects.
		if(foundDevices.indexOf(remoteDevice) == -1) {
			foundDevices.addElement(remoteDevice);
			screen.addDevice(remoteDevice, foundDevices.size());
		}
	}
	
	/**
	 * A completed and a cancelled inquiry both show what was found; an error or any other code
	 * reports no devices.
	 */
	public void inquiryCompleted(int discType)
	{
		switch(discType)
		{
			case DiscoveryListener.INQUIRY_COMPLETED:
			case DiscoveryListener.INQUIRY_TERMINATED:
				screen.onDevicesFound();
				break;
			case DiscoveryListener.INQUIRY_ERROR:
				screen.notifyNoDevices();
				break;
			default:
				screen.notifyNoDevices();
				break;
		}
	}
	
	/**
	 * deviceIndex must be a valid position in foundDevices. Earlier records are cleared so
	 * sendFile sees only this search's results.
	 */
	public boolean searchServices(int deviceIndex)
	{
		state = 2;
		serviceRecords = null;		
		boolean success = false;
		RemoteDevice btDevice = (RemoteDevice)foundDevices.elementAt(deviceIndex);		
		try {
			searchTransactionId = discoveryAgent.searchServices(attributeSet, uuidSet,
			btDevice, this);
			success = true;
		}
		catch(BluetoothStateException e){
			System.err.println("Can't search services for: " + btDevice.getBluetoothAddress() + "" + e);
			searchTransactionId = -1;
		}
		return success;
	}
	
	/**
	 * Records from each call replace the earlier ones, and sendFile uses the first record of the
	 * last batch.
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] records)
	{
		serviceRecords = records;
	}
	
	/**
	 * Only a normal completion goes on to sending; every other response code shows the failure
	 * message.
	 */
	public void serviceSearchCompleted(int transID, int respCode)
	{
		if(respCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED)
			screen.beginSend();
		else 
			screen.notifyFailure();
	}
	
	/**
	 * The state set by startInquiry or searchServices decides what to cancel; in state 0 nothing
	 * happens.
	 */
	public void cancelSearch()
	{
		synchronized(this)
		{
			if(state == 1) discoveryAgent.cancelInquiry(this);
			else if(state == 2) discoveryAgent.cancelServiceSearch(searchTransactionId);
		}
	}
	
	public void releaseDevices() 
	{
		foundDevices.removeAllElements();
		foundDevices = null;
	}
	
	/**
	 * Clears the flag the send loop checks, so the transfer stops after the current chunk and is
	 * reported as cancelled.
	 */
	public void stopSending(boolean bKillApp)
	{
		sending = false;
	}
	
	public void sendFile()
	{
		final int BUFFER_SIZE = 30 * 1024;
		ClientSession clientSession;
		String connectionURL;
		boolean sendFailed = false;
		String appName = Config.mainApp.getAppProperty("MIDlet-Name");
		String fileName = appName + ".jar";
		
		if(serviceRecords == null) {
			screen.notifyFailure();
			return;
		}
		
		// Uses the first record, with no authentication or encryption and without requiring the
		// master role.
		connectionURL = serviceRecords[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		
		try {
			// The third argument asks for timeout exceptions; if the open fails, the failure
			// message is shown.
			clientSession = (ClientSession)Connector.open(connectionURL, Connector.READ_WRITE, true);
		}
		catch(Exception e){
			e.printStackTrace();
			screen.notifyFailure();
			return;
		}
		
		try {
			ProgressBar progressBar = screen.showProgressBar();
			// A connect response other than ACCEPTED or OK counts as a rejection and ends the
			// send.
			HeaderSet hs = clientSession.connect(null);
			int responseCode = hs.getResponseCode();
			if(responseCode != ResponseCodes.OBEX_HTTP_ACCEPTED &&
				responseCode != ResponseCodes.OBEX_HTTP_OK) {
				screen.notifyRejected();
				clientSession.close();
				return;
			}
			
			InputStream is = getClass().getResourceAsStream("");
			HeaderSet headerSet = clientSession.createHeaderSet();
			headerSet.setHeader(HeaderSet.TYPE, "application/java-archive");
			headerSet.setHeader(HeaderSet.NAME, fileName);
			// The declared LENGTH adds the zip local header size, which is 30 fixed bytes plus the
			// file name length, to the stream's available bytes.
			int headerBytesCount = 30 + fileName.length(); // 30 is a portion of file header in zip archive
			long size = is.available() + headerBytesCount;			
			headerSet.setHeader(HeaderSet.LENGTH, new Long(size));
			Operation putOperation = clientSession.put(headerSet);
			OutputStream os = putOperation.openOutputStream();


			byte[] zipHeader = buildZipHeader(is, "");
			os.write(zipHeader);


			
			byte[] buffer = new byte[BUFFER_SIZE];
			// Number of BUFFER_SIZE chunks, rounded up, used to turn the chunk counter into a
			// percentage; for example, 75000 bytes gives (75000 + 30719) / 30720 = 3, so progress
			// runs 33, 66, 100.
			int totalRead = (is.available() + buffer.length - 1) / buffer.length;
			int currentRead = 0;

			sending = true;
			try {
				int read;				
				// Stops at end of stream, after a short read, or when stopSending clears sending;
				// the screen repaints only when updateProgress returns true.
				while(sending) {
					currentRead++;
					read = is.read(buffer);
					if(read < 0) break;
					os.write(buffer, 0, read);
					if(progressBar.updateProgress((byte)(currentRead * 100 / totalRead))) {
						screen.repaint();
						screen.serviceRepaints();
					}
					if(read < buffer.length) break;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				// After a read or write error the send counts as cancelled, and the session is
				// closed without closing the put or disconnecting.
				sending = false;
				sendFailed = true;
			}
			// The put response is read only while sending is still true; a stopped or failed send
			// goes to notifyCancelled instead.
			int respCode = ResponseCodes.OBEX_HTTP_OK;
			if(sending) respCode = putOperation.getResponseCode();

			if(!sendFailed) {
				os.close();
				putOperation.close();
				clientSession.disconnect(null);
			}

			is.close();
			
			if(sending) {
				if(respCode == ResponseCodes.OBEX_HTTP_ACCEPTED ||
					respCode == ResponseCodes.OBEX_HTTP_OK)
					screen.notifySuccess();
				else screen.notifyRejected();
			}
			else screen.notifyCancelled();
			clientSession.close();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
			try {
				clientSession.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			screen.notifyCancelled();
			return;
		}
	}
	
	/**
	 * Builds a 30-byte zip local file header followed by fileName, with no compression and with
	 * sizes taken from is.available() at the time of the call; if an exception occurs, it returns
	 * the bytes written so far.
	 */
	private byte[] buildZipHeader(InputStream is, String fileName)
	{
		ZipEntryInfo zei = new ZipEntryInfo();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			zei.uncompressedSize = is.available();
			zei.nameLength = fileName.length();
			zei.compressedSize = is.available(); // Assume no compress on the file stored in the .jar
			baos.write(toLittleEndian(0x04034B50)); // Local File Header Signature
			baos.write(toLittleEndian(20), 0, 2); // Version needed to extract
			baos.write(toLittleEndian(0), 0, 2); // General purpose bit flag
			baos.write(toLittleEndian(0), 0, 2); // Compression method
			baos.write(toLittleEndian(0)); // MS-DOS file time and date
			baos.write(toLittleEndian(0x4D5448C0)); // CRC-32 (fake)
			baos.write(toLittleEndian(zei.uncompressedSize)); // Compressed size
			baos.write(toLittleEndian(zei.compressedSize)); // Uncompressed size
			baos.write(toLittleEndian(zei.nameLength), 0, 2); // Filename length
			baos.write(toLittleEndian(0), 0, 2); // Extra field length
			baos.write(fileName.getBytes());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	/**
	 * Returns the int's four bytes, lowest first; for example, 0x12345678 gives 78 56 34 12, and
	 * writing only the first two bytes gives a 16-bit field, such as 20 written as 14 00 in hex.
	 */
	private static byte[] toLittleEndian(int i)
	{
		byte[] bb = new byte[4];
		bb[3] = (byte)(i >> 24);
		bb[2] = (byte)(i >> 16);
		bb[1] = (byte)(i >> 8);
		bb[0] = (byte)i;
		return bb;
	}
}
