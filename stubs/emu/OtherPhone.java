// Stand-in for the other phone of "send the application over Bluetooth": a second device on BlueCove's
// emulated stack (bluecove-emu, this JVM; address ADDRESS, friendly name from bluecove.emulator.properties)
// that offers OBEX Object Push (btgoep, UUID 0x1105) and keeps what it receives: each push becomes a file named
// by its NAME header in <user.home>/.microemulator/bt-inbox/, and a line "name<TAB>type<TAB>bytes" in received.txt there.
package emu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

public final class OtherPhone extends ServerRequestHandler implements Runnable {
    public static final String ADDRESS = "0B10000000F0";
    public static final File INBOX = new File(System.getProperty("user.home"), ".microemulator/bt-inbox");
    /** The friendly name this phone shows in a search, once started. */
    public static String name;

    private SessionNotifier notifier;

    /** Starts the phone on its own emulated device, in its own thread; returns once its service is offered. */
    public static synchronized void start() throws InterruptedException {
        OtherPhone phone = new OtherPhone();
        Thread thread = new Thread(phone, "OtherPhone");
        thread.setDaemon(true);
        thread.start();
        synchronized (phone) {
            while (phone.notifier == null && thread.isAlive()) {
                phone.wait(100);
            }
        }
    }

    public void run() {
        try {
            EmulatorTestsHelper.useThreadLocalEmulator(null, ADDRESS);
            name = LocalDevice.getLocalDevice().getFriendlyName();
            SessionNotifier n = (SessionNotifier) MicroeditionConnector.open("btgoep://localhost:" + new UUID(0x1105)
                    + ";name=OPP");
            synchronized (this) {
                notifier = n;
                notifyAll();
            }
            while (true) {
                n.acceptAndOpen(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        return ResponseCodes.OBEX_HTTP_OK;
    }

    public int onPut(Operation op) {
        try {
            HeaderSet headers = op.getReceivedHeaders();
            String objectName = (String) headers.getHeader(HeaderSet.NAME);
            InputStream in = op.openInputStream();
            byte[] body = in.readAllBytes();
            in.close();
            INBOX.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(INBOX, objectName))) {
                out.write(body);
            }
            try (FileOutputStream log = new FileOutputStream(new File(INBOX, "received.txt"), true)) {
                log.write((objectName + "\t" + headers.getHeader(HeaderSet.TYPE) + "\t" + body.length + "\n").getBytes("UTF-8"));
            }
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }
}
