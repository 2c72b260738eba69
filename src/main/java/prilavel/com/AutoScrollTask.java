package prilavel.com;

import java.util.TimerTask;

final class AutoScrollTask extends TimerTask {
   private final ReviewCanvas owner;

   private AutoScrollTask(ReviewCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      if (!ReviewCanvas.resolve(this.owner).finished) {
         this.owner.callServer();
      } else {
         this.cancel();
         ReviewCanvas.clearPollTask(this.owner, null);
      }
   }

   AutoScrollTask(ReviewCanvas owner, byte unused) {
      this(owner);
   }
}
