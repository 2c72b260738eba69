// Stand-in for the phone's AMR playback: a Player for "audio/amr" (see Manager). It reads the whole
// clip (AMR-NB storage format: "#!AMR\n", then frames of 20 ms), takes its duration from the frame
// count and keeps the player's state, media time, loop count, listeners and volume as a phone's
// player would. It decodes nothing and makes no sound; the end of the clip comes after its duration.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

final class AmrPlayer implements Player, VolumeControl {

    /** Bytes per frame (header byte included) for frame types 0..15 of AMR-NB. */
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private static final Timer clock = new Timer(true);

    private final byte[] clip;
    private final long duration;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long mediaTime;
    private long startedAt;
    private TimerTask endTask;
    private int level = 100;
    private boolean muted;

    AmrPlayer(InputStream stream) throws IOException, MediaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        clip = out.toByteArray();
        if (clip.length < 6 || !new String(clip, 0, 6, "ISO-8859-1").equals("#!AMR\n")) {
            throw new MediaException("not an AMR-NB clip");
        }
        int frames = 0;
        for (int i = 6; i < clip.length; i += FRAME_SIZES[(clip[i] >> 3) & 0x0F]) {
            frames++;
        }
        duration = frames * 20000L;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        if (loopCount != -1) {
            endTask = new TimerTask() {
                public void run() {
                    endOfMedia();
                }
            };
            clock.schedule(endTask, ((duration - mediaTime) + (loopCount - 1) * duration) / 1000);
        }
        notify(PlayerListener.STARTED, Long.valueOf(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            halt();
            notify(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    private synchronized void endOfMedia() {
        if (state == STARTED) {
            halt();
            mediaTime = duration;
            notify(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
        }
    }

    private void halt() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
        state = PREFETCHED;
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stop() of an open player does not fail
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            mediaTime = getMediaTime();
            halt();
            notify(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
        notify(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        long time = Math.max(0, Math.min(now, duration));
        if (state == STARTED) {
            halt();
            mediaTime = time;
            start();
        } else {
            mediaTime = time;
        }
        return time;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        if (state != STARTED) {
            return mediaTime;
        }
        long time = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
        return duration == 0 ? 0 : (time >= duration && loopCount != 1 ? time % duration : Math.min(time, duration));
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return duration;
    }

    public String getContentType() {
        checkRealized();
        return "audio/amr";
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] {this};
    }

    public Control getControl(String type) {
        checkRealized();
        if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
            return this;
        }
        return null;
    }

    public synchronized int setLevel(int newLevel) {
        int old = level;
        level = Math.max(0, Math.min(100, newLevel));
        if (level != old) {
            notify(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        if (mute != muted) {
            muted = mute;
            notify(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    private void notify(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }
}
