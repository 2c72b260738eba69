/*
 * Runnable that performs SmsCanvas's deferred setup by calling SmsCanvas.initialize on its canvas.
 */
package prilavel.com;

final class CanvasInitTask implements Runnable {
   private final SmsCanvas canvas;

   CanvasInitTask(SmsCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      SmsCanvas.initialize(this.canvas);
   }
}
