/*
 * Checks which player SoundManager picks on phones with and without the Nokia sound class and the
 * javax.microedition.media Manager, and which clip or tone each game event sends to the player. A
 * recording player replaces the real one by reflection, and a separate class loader loads the game
 * again as a phone lacking some classes would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player SoundManager picks, and the clip each game event plays. */
public class SoundTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    /** Loads the game's classes afresh, as on a phone that lacks the hidden classes. */
    static class PhoneWithout extends ClassLoader {
        private final List hidden;

        PhoneWithout(String... hidden) {
            super(SoundTest.class.getClassLoader());
            this.hidden = Arrays.asList(hidden);
        }

        /**
         * Refuses the hidden names, leaves dotted names to the parent, and defines each
         * default-package class from the parent's bytes once per loader, so the game's classes
         * load anew and their lookups of the hidden classes fail.
         */
        protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (hidden.contains(name)) {
                throw new ClassNotFoundException(name);
            }
            if (name.indexOf('.') >= 0) {
                return super.loadClass(name, resolve);
            }
            Class c = findLoadedClass(name);
            if (c == null) {
                try {
                    InputStream in = getParent().getResourceAsStream(name + ".class");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (int b = in.read(); b >= 0; b = in.read()) {
                        bytes.write(b);
                    }
                    c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }

        String player() throws Exception {
            // Builds a SoundManager of this loader's own class and names the class of the player
            // it chose.
            return Phone.get(loadClass("SoundManager").newInstance(), "player").getClass().getName();
        }
    }

    @Test
    public void nokiaPlayerWhereThePhoneHasItElseMediaElseSilent() throws Exception {
        // With both the Nokia class and Manager present, the Nokia player wins; without Nokia's,
        // the media player; without either, NullListener.
        assertEquals("NokiaMediaPlayer", Phone.get(new SoundManager(), "player").getClass().getName());
        assertEquals("MediaPlayer", new PhoneWithout("com.nokia.mid.sound.Sound").player());
        assertEquals("NullListener", new PhoneWithout("com.nokia.mid.sound.Sound",
                "javax.microedition.media.Manager").player());
    }

    /** Writes down what it is asked to play. */
    static class Recorder extends NullListener {
        StringBuffer played = new StringBuffer();

        public void playClip(int k) {
            played.append("key" + k + " ");
        }

        public void playTone(int type, int a1, int a2) {
            played.append("tone" + type + " ");
        }
    }

    /**
     * Swaps in a Recorder and plays six events in a fixed order: win, splash, game over, power-up,
     * kill, hit.
     */
    private static String play(SoundManager sounds) {
        Recorder recorder = new Recorder();
        try {
            Phone.set(sounds, "player", recorder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        sounds.playWin();
        sounds.playSplash();
        sounds.playGameOver();
        sounds.playPowerUp();
        sounds.playKill();
        sounds.playHit();
        return recorder.played.toString();
    }

    @Test
    public void eachEventPlaysItsOwnClipOnlyWhileSoundIsOn() throws Exception {
        SoundManager sounds = (SoundManager) Phone.get(phone.midlet, "soundManager");
        GameStorage.setSoundSetting(1);
        // With the Nokia player, power-up, kill and hit play clips 2, 6 and 6; with
        // nokiaPlayerFound false they become tones 80, 70 and 40, while the first three stay clips
        // 5, 1 and 4.
        assertEquals("key5 key1 key4 key2 key6 key6 ", play(sounds));
        Phone.set(sounds, "nokiaPlayerFound", Boolean.FALSE);
        assertEquals("key5 key1 key4 tone80 tone70 tone40 ", play(sounds));
        // Sound setting 0 silences every event.
        GameStorage.setSoundSetting(0);
        assertEquals("", play(sounds));

        // The game's own events reach the same player: a new level plays the win clip.
        Recorder recorder = new Recorder();
        Phone.set(sounds, "player", recorder);
        GameField field = (GameField) Phone.get(Phone.get(phone.midlet, "gameScreen"), "field");
        // startLevel plays the win clip only once sound is on.
        field.startLevel(2);
        assertEquals("", recorder.played.toString());
        GameStorage.setSoundSetting(1);
        field.startLevel(2);
        assertEquals("key5 ", recorder.played.toString());

        // This phone has no tone device: after a clip, a tone event finds no tone player to start.
        MediaPlayer media = new MediaPlayer();
        // Playing a clip leaves the MIDI player at least prefetched.
        media.playClip(3);
        assertTrue(media.midiPlayer.getState() >= Player.PREFETCHED);
        media.playTone(40, 20, 40);
        assertNull(media.tonePlayer);
    }
}
