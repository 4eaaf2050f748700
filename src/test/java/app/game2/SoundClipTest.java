package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * SoundClip reads its clip with "".getClass().getResourceAsStream, which only MicroEmulator's
 * MIDlet class loader rewrites to read the MIDlet's resources. So the clip is loaded here through
 * that loader, set up as the emulator sets it up for the MIDlet.
 */
public class SoundClipTest {

    @Test
    public void aClipTheEngineLoadsHasAPlayerThatPrepares() throws Exception {
        org.microemu.app.Headless.main(new String[0]);
        MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
        loader.disableClassPreporcessing(org.microemu.Injected.class);
        loader.addClassURL("app.game.SoundClip");
        ClassLoader before = MIDletResourceLoader.classLoader;
        MIDletResourceLoader.classLoader = loader;
        try {
            Class<?> soundClip = loader.loadClass("app.game.SoundClip");
            Object clip = soundClip.getConstructor(String.class).newInstance("move");
            Player player = (Player) soundClip.getField("player").get(clip);
            assertNotNull(player);
            assertEquals(Boolean.TRUE, soundClip.getMethod("prepare").invoke(clip));
            assertEquals(Player.PREFETCHED, player.getState());
            player.close();
        } finally {
            MIDletResourceLoader.classLoader = before;
        }
    }
}
