// Start command of the README's run (run.sh): no radio here, so it starts BlueCove's emulated Bluetooth stack
// (bluecove-emu) in this JVM, makes its device the MIDlet's phone, starts the other phone (OtherPhone), then
// MicroEmulator with the given arguments.
package emu;

import javax.bluetooth.BluetoothStateException;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        startStack();
        OtherPhone.start();
        org.microemu.app.Main.main(args);
    }

    /** The emulated stack in process; this thread's device becomes every thread's, so the MIDlet's own. */
    public static void startStack() throws BluetoothStateException {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }
}
