package prilavel.com;

import java.util.TimerTask;

final class AutoScrollTask extends TimerTask {
   private final ReviewCanvas owner;

   private AutoScrollTask(ReviewCanvas owner) {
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

   AutoScrollTask(ReviewCanvas owner, byte unused) {
      this(owner);
   }
}
