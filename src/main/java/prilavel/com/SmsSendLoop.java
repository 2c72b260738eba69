/*
 * Worker thread that sends the canvas message as SMS chunks, one SmsSender at a time. After
 * starting each sender it waits on itself until that sender, or a cancel in the canvas, calls
 * wake. After the loop it resets the canvas. In unicodeMode a success opens a ScrollableCanvas if
 * the resource check passes and exits the application otherwise; a failure in either mode shows
 * the alert.
 */
package prilavel.com;

final class SmsSendLoop extends Thread {
   private final SmsCanvas canvas;
   private boolean woken;

   public SmsSendLoop(SmsCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      String remaining = SmsCanvas.getMessage(this.canvas);
      // The chunk count rounds up; for example, 1000 characters in unicodeMode give chunks of 960
      // and 40.
      int chunkSize = SmsCanvas.getUnicodeMode(this.canvas) ? 960 : 420;
      int length = remaining.length();
      int chunks = length / chunkSize;
      if (length % chunkSize != 0) {
         ++chunks;
      }

      // Send one chunk at a time and wait for the sender to finish
      for(int chunk = 1; chunk <= chunks && SmsCanvas.isMenuVisible(this.canvas); ++chunk) {
         String part;
         if (chunk == chunks) {
            part = remaining;
         } else {
            part = remaining.substring(0, chunkSize);
            remaining = remaining.substring(chunkSize, remaining.length());
         }

         SmsCanvas.setSmsThread(this.canvas, new SmsSender(this.canvas, part));
         SmsCanvas.getSmsThread(this.canvas).start();
         synchronized(this) {
            try {
               // The woken flag covers a wake that arrives before wait is called. It is reset
               // afterwards so that the next chunk waits again.
               while (!this.woken) {
                  this.wait();
               }
            } catch (Exception e) {
               e.printStackTrace();
               this.canvas.resetState();
               this.canvas.repaint();
            }
            this.woken = false;
         }
         if (!SmsCanvas.isCompleted(this.canvas)) {
            break;
         }
      }

      this.canvas.resetState();
      this.canvas.repaint();
      if (SmsCanvas.getUnicodeMode(this.canvas) && SmsCanvas.isCompleted(this.canvas)) {
         if (SmsCanvas.checkResources(this.canvas)) {
            ScrollableCanvas next;
            (next = new ScrollableCanvas()).enableBack();
            Config.mainApp.setCurrent(next);
         } else {
            Config.mainApp.finalexit();
         }

      } else {
         if (!SmsCanvas.isCompleted(this.canvas)) {
            SmsCanvas.showAlert(this.canvas);
         }

      }
   }

   public final synchronized void wake() {
      this.woken = true;
      this.notify();
   }
}
