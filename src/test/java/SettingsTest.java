/*
 * Changes the FPS and sound settings through the Settings menu and checks GameStorage,
 * SoundManager and the game loop's repaint spacing. Then checks that exiting from the main menu or
 * the game screen writes the settings to the record store that the next start reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** FPS and sound in Settings, saved on exit; the ways to exit. */
public class SettingsTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    /** The most ticks the running game's loop lets pass between two repaints. */
    private static int mostTicksBetweenRepaints() throws Exception {
        // Waits 200 ms for the loop to settle, then samples its frameSkip every 5 ms for 1.2 s and
        // keeps the highest value.
        Object loop = Phone.get(phone.midlet, "gameLoop");
        Thread.sleep(200);
        int most = 0;
        for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; ) {
            most = Math.max(most, Phone.getInt(loop, "frameSkip"));
            Thread.sleep(5);
        }
        return most;
    }

    @Test
    public void fpsCyclesAndSetsTheRepaintRateSoundToggles() throws Exception {
        phone.restart();
        GameMenuScreen menu = phone.toMenu();
        // Starting from 15, each Change moves FPS through 3, 5, 10, 15 and back to 3.
        GameStorage.setFps(15);
        phone.choose(4);
        assertEquals("[Change][Go back]", phone.labels());
        int[] cycle = {3, 5, 10, 15, 3};
        for (int i = 0; i < cycle.length; i++) {
            phone.choose(0);
            assertEquals(cycle[i], GameStorage.getFps());
        }
        // Painting refreshes the FPS item, whose value then reads "3".
        phone.pixel(0, 0);
        assertEquals("3", Phone.get(Phone.get(menu, "fpsItem"), "value"));

        boolean on = GameStorage.getSoundSetting() != 0;
        phone.choose(1);
        assertEquals(!on, SoundManager.soundEnabled);
        assertEquals(on ? "off" : "on", Phone.get(Phone.get(menu, "soundItem"), "value"));
        phone.choose(1);
        assertEquals(on, SoundManager.soundEnabled);

        phone.command("Go back");
        phone.choose(0);
        phone.screen(GameCanvas.class);
        // At 3 FPS that is 1000 / 3 / 50 = 6 in integer division; at 15 FPS below, 1.
        assertEquals(1000 / 3 / 50, mostTicksBetweenRepaints());
        phone.command("Pause");
        // Item 5 of the pause menu, shifted by Resume, opens Settings; three Changes take FPS from
        // 3 to 15.
        phone.choose(5);
        phone.choose(0);
        phone.choose(0);
        phone.choose(0);
        assertEquals(15, GameStorage.getFps());
        phone.command("Go back");
        phone.choose(0);
        phone.screen(GameCanvas.class);
        assertEquals(1000 / 15 / 50, mostTicksBetweenRepaints());
    }

    @Test
    public void exitInTheMenuSavesSettingsThatTheNextStartLoads() throws Exception {
        phone.restart();
        phone.toMenu();
        phone.choose(4);
        phone.choose(0);
        int fps = GameStorage.getFps();
        phone.choose(1);
        int sound = GameStorage.getSoundSetting();
        phone.command("Go back");
        // Item 6 of the main menu exits and ends the MIDlet.
        phone.choose(6);
        assertTrue(phone.ended());

        // A new start has only its defaults in memory; the settings come from the record store.
        GameStorage.nextFps();
        GameStorage.setSoundSetting(1 - sound);
        phone.restart();
        assertEquals(fps, GameStorage.getFps());
        assertEquals(sound, GameStorage.getSoundSetting());
        assertEquals(sound != 0, SoundManager.soundEnabled);
    }

    @Test
    public void theGameScreensExitSavesSettingsAndEndsTheMidlet() throws Exception {
        phone.restart();
        phone.toMenu();
        phone.choose(0);
        phone.screen(GameCanvas.class);
        GameStorage.nextFps();
        phone.command("Exit");
        assertTrue(phone.ended());
        // The exit has written the current FPS into record 1 of the Settings store.
        assertEquals(GameStorage.getFps(), StorageTest.record("Settings", 1));
    }
}
