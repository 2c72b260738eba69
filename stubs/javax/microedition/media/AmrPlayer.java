// Stand-in for the phone's AMR playback: a Player for "audio/amr" (see Manager). It reads the whole clip
// and keeps what AzanPlayer uses: the player's state, changed by realize, prefetch, start, stop and close
// as a phone's player changes it, and the volume level of its VolumeControl. It decodes nothing and makes
// no sound, so a started clip plays until it is stopped or closed. The other members of Player and
// VolumeControl, which nothing here calls, have one-line bodies.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class AmrPlayer implements Player, VolumeControl {

    private int state = UNREALIZED;
    private int level = 100;

    AmrPlayer(InputStream stream) throws IOException {
        stream.readAllBytes();
    }

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        state = STARTED;
    }

    public synchronized void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public synchronized void close() {
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized int getState() {
        return state;
    }

    public Control getControl(String type) {
        return type.equals("VolumeControl") ? this : null;
    }

    public synchronized int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public void deallocate() { }

    public long setMediaTime(long now) { return TIME_UNKNOWN; }

    public long getMediaTime() { return TIME_UNKNOWN; }

    public long getDuration() { return TIME_UNKNOWN; }

    public String getContentType() { return "audio/amr"; }

    public void setLoopCount(int count) { }

    public void addPlayerListener(PlayerListener listener) { }

    public void removePlayerListener(PlayerListener listener) { }

    public Control[] getControls() { return new Control[] {this}; }

    public void setMute(boolean mute) { }

    public boolean isMuted() { return false; }
}
