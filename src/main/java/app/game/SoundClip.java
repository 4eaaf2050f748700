/*
 * Loads an audio resource into memory and wraps it in an MMAPI Player, choosing the MIME type from
 * the resource's first byte. GameCanvas calls prepare to realize, prefetch and set the volume,
 * then starts the player looped or calls playOnce; stop halts it. Checked media exceptions surface
 * unchecked through rethrow, which is why callers catch Exception.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundClip {
    /**
     * Resource bytes after the type byte, kept in memory as the player's input stream.
     */
    private byte[] data;
    /**
     * Stays null when the type byte matches none of the four known values; prepare then returns
     * false.
     */
    public Player player;

    public SoundClip(String str) {
        this.player = null;
        try {
            // The absolute path "/name.b" resolves from the root of the class path.
            InputStream inputStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(str).append(".b").toString());
            // first byte of the resource tells the audio format
            int fileType = inputStream.read();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            this.data = out.toByteArray();
            inputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
            // Types 0, 1, 2 and 73 map to WAV, MIDI, AMR and MPEG; any other value leaves player
            // null without an error.
            switch (fileType) {
                case 0:
                    this.player = Manager.createPlayer(byteArrayInputStream, "audio/x-wav");
                    break;
                case 1:
                    this.player = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                    break;
                case 2:
                    this.player = Manager.createPlayer(byteArrayInputStream, "audio/amr");
                    break;
                case 73:
                    this.player = Manager.createPlayer(byteArrayInputStream, "audio/mpeg");
                    break;
            }
        } catch (Throwable thrown) {
            // Any failure, a missing resource included, propagates unchecked.
            throw rethrow(thrown);
        }
    }

    /**
     * Must succeed before playOnce, which does not check for a null player.
     */
    public final boolean prepare() {
        if (this.player == null) {
            return false;
        }
        try {
            // realize then prefetch, in that order, acquire the player's resources before start;
            // the volume is set again from GameCanvas.volume on each call.
            this.player.realize();
            this.player.prefetch();
        } catch (MediaException ex) {
            throw rethrow(ex);
        }
        VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(GameCanvas.volume);
        }
        return true;
    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (MediaException ex) {
            throw rethrow(ex);
        }
    }

    public final boolean playOnce() {
        // A loop count of 1 plays the clip once.
        this.player.setLoopCount(1);
        try {
            this.player.start();
        } catch (MediaException ex) {
            throw rethrow(ex);
        }
        return true;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and callers infer RuntimeException, so any throwable, checked
        // or not, leaves with its own type; the return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
