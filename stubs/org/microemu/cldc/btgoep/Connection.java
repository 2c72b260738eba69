// Host fix, not a device: MicroEmulator opens "btgoep:" (OBEX over Bluetooth) through a class of this name when
// there is one, else through BlueCove's directly. This one opens BlueCove's connection and, for a client session,
// makes Operation.getResponseCode() close the operation's output stream first, as JSR-82 says it does: BlueCove
// 2.1.0 ends the PUT before it flushes that stream, so the last bytes written never reached the other phone.
package org.microemu.cldc.btgoep;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.obex.ClientSession;
import javax.obex.Operation;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        javax.microedition.io.Connection connection = MicroeditionConnector.open(name, mode, timeouts);
        return connection instanceof ClientSession ? (ClientSession) wrap(connection, ClientSession.class) : connection;
    }

    private static Object wrap(final Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            private OutputStream out;

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("getResponseCode") && out != null) {
                    out.close();
                }
                Object result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (method.getName().equals("put")) {
                    return wrap(result, Operation.class);
                }
                if (method.getName().equals("openOutputStream")) {
                    out = (OutputStream) result;
                }
                return result;
            }
        });
    }
}
