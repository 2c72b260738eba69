package prilavel.com;

import java.util.TimerTask;

final class ResultPollTask extends TimerTask {
   private final ResultCanvas owner;

   private ResultPollTask(ResultCanvas owner) {
      this.owner = owner;
   }

   public final void run() {
      if (!ResultCanvas.resolve(this.owner).completed) {
         this.owner.callServer();
      } else {
         this.cancel();
         ResultCanvas.clearPollTask(this.owner, null);
      }
   }

   ResultPollTask(ResultCanvas owner, byte unused) {
      this(owner);
   }
}
