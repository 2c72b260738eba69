// Stand-in for the phone's media manager (javax.microedition.media.Manager) as far as the MIDlet goes:
// the phone plays "audio/amr" clips (the azan), which MicroEmulator's own Manager does not know (it
// returns null). This class takes the place of MicroEmulator's Manager (target/classes comes before
// the jars): for "audio/amr" it returns an AmrPlayer, a silent player that reads the clip and keeps the
// player's state and volume; playTone stays as MicroEmulator's, which links it.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    private static final PCTone pcTone = new PCTone();

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/amr")) {
            AmrPlayer player = new AmrPlayer(stream);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
