// Stand-in for the phone's SMS service (JSR-120). microemu-jsr-120's class of this name is an empty stub
// (Connector.open("sms://...") gives null); this one, compiled into target/classes, comes before that jar on
// the class path and takes its place. Connector.open("sms://<number>[:port]") gives a MessageConnection; an
// address with no number (or not a number) is refused with IllegalArgumentException, as a phone refuses it.
// Each text message sent is delivered to the outbox: one file per message,
// <user.home>/.microemulator/sms-outbox/<n>.txt (UTF-8: the address on the first line, then the text),
// and a line "SMS to <address>: <text>" on standard output.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String number = name.substring("sms://".length());
        if (number.indexOf(':') != -1) {
            number = number.substring(0, number.indexOf(':'));
        }
        if (!number.matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("no phone number in " + name);
        }
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, this.address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        File outbox = new File(System.getProperty("user.home"), ".microemulator/sms-outbox");
        synchronized (Connection.class) {
            if (!outbox.isDirectory() && !outbox.mkdirs()) {
                throw new IOException("message not sent: no outbox " + outbox);
            }
            File file = new File(outbox, (outbox.list().length + 1) + ".txt");
            Files.write(file.toPath(), (message.getAddress() + "\n" + text).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("SMS to " + message.getAddress() + ": " + text);
    }

    public void close() {
    }

    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException();
    }

    public Message receive() {
        throw new UnsupportedOperationException();
    }

    public void setMessageListener(MessageListener listener) {
        throw new UnsupportedOperationException();
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return this.text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
