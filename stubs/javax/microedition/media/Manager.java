// Stand-in for the phone's media manager (javax.microedition.media.Manager) as far as AMR goes:
// the phone plays "audio/amr" clips (the azan), which MicroEmulator's own Manager does not know (it
// returns null). This class takes the place of MicroEmulator's Manager (target/classes comes before
// the jars) and keeps its behaviour for every other type and for tones; for "audio/amr" it returns
// an AmrPlayer, a silent player that reads the clip and keeps the player's state, time and volume.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/amr")) {
            AmrPlayer player = new AmrPlayer(stream);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
