/*
 * Timer tick that scrolls the ReviewCanvas one line until its reader reports finished, then
 * cancels itself and clears the canvas's task reference.
 */
package prilavel.com;

import java.util.TimerTask;

final class ResultPollTask extends TimerTask {
   private final ReviewCanvas owner;

   ResultPollTask(ReviewCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      if (!ReviewCanvas.getReader(this.owner).finished) {
         this.owner.scrollOneLine();
      } else {
         this.cancel();
         ReviewCanvas.setAutoScrollTask(this.owner, null);
      }
   }
}
