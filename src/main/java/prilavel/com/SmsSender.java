package prilavel.com;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
   private String address;
   private String payload;
   private MessageConnection connection;
   private final SmsCanvas canvas;

   public SmsSender(SmsCanvas canvas, String payload) {
      this.canvas = canvas;
      this.payload = payload;
      // The address is fixed in unicodeMode. Otherwise it is the field's selected text, captured
      // when the sender is created.
      if (SmsCanvas.getUnicodeMode(canvas)) {
         this.address = "";
      } else {
         this.address = SmsCanvas.getPageList(canvas).getText(SmsCanvas.getPageList(canvas).getCurrentIndex());
      }

   }

   public final void run() {
      try {
         if (this.connection != null) {
            this.connection.close();
            this.connection = null;
         }

         this.connection = (MessageConnection)Connector.open("sms://" + this.address);
         TextMessage message = (TextMessage)this.connection.newMessage(MessageConnection.TEXT_MESSAGE);
         System.out.println(" byteMessage  ---------- : " + this.payload);
         message.setPayloadText(this.payload);
         this.connection.send(message);
         this.connection.close();
         // completed is set before wake, so the loop reads this chunk's result once it resumes.
         SmsCanvas.setCompleted(this.canvas, true);
         System.out.println("send ...");
         SmsCanvas.getSendThread(this.canvas).wake();
      } catch (Exception e) {
         e.printStackTrace();
         // A failure still wakes the loop, which then stops and shows the alert.
         SmsCanvas.setCompleted(this.canvas, false);
         SmsCanvas.getSendThread(this.canvas).wake();

         try {
            if (this.connection != null) {
               this.connection.close();
            }
         } catch (Exception closeError) {
            closeError.printStackTrace();
         }
      }

   }
}
