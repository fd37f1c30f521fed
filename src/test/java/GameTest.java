/*
 * Plays whole games on the headless phone, restarting the MIDlet before each test, and checks the
 * rules through the canvas's keys and ticks and by reading or setting private fields of the canvas
 * and field by reflection. Movement, firing, enemy lanes, damage and pick-ups, level and boss
 * progression, pause and resume, and game over are each checked on a fresh game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A new game, play, pause and resume, game over. Where a test steps the game itself,
 * it pauses first, so that the loop ticks the menu and the test alone ticks the game.
 */
public class GameTest {

    private static Phone phone;
    private GameCanvas game;
    private GameField field;
    private Sprite sub;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Before
    public void newGame() throws Exception {
        // Restarts the MIDlet so each test starts on level 1 with full oxygen and no score, then
        // opens the game from menu item 0.
        phone.restart();
        phone.toMenu();
        phone.choose(0);
        game = (GameCanvas) phone.screen(GameCanvas.class);
        field = (GameField) Phone.get(game, "field");
        sub = (Sprite) Phone.get(game, "submarine");
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    private int rockets() throws Exception {
        return Phone.getInt(field, "rocketCount");
    }

    @Test
    public void newGameStartsFullAndTheSubEasesWithinItsBandAndFires() throws Exception {
        assertEquals(1, Phone.getInt(field, "level"));
        assertEquals(250, sub.oxygen);
        assertEquals(0, field.score);
        assertTrue(phone.labels().indexOf("[Pause]") >= 0);
        phone.command("Pause");

        int w = game.getWidth();
        int h = game.getHeight();
        int x = sub.x;
        // Holding RIGHT, the sub stands still for the first two ticks; after 22 ticks one more
        // tick moves it 2 pixels.
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        ticks(2);
        assertEquals(x, sub.x);
        ticks(20);
        x = sub.x;
        game.tick();
        assertEquals(x + 2, sub.x);
        // With RIGHT and UP held for 100 ticks, x stays within 3 and w-28 and y within h-25 and
        // h-10, ending at the top of that band.
        game.keyPressed(game.getKeyCode(Canvas.UP));
        for (int i = 0; i < 100; i++) {
            game.tick();
            assertTrue(sub.x >= 3 && sub.x + 25 <= w - 3);
            assertTrue(sub.y >= h - 25 && sub.y <= h - 10);
        }
        assertEquals(h - 25, sub.y);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        game.keyReleased(game.getKeyCode(Canvas.UP));

        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        assertEquals(1, rockets());
        // A second press on the very next tick launches nothing; after 13 more ticks FIRE launches
        // again.
        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        assertEquals(1, rockets());
        ticks(13);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        game.tick();
        assertEquals(2, rockets());
        // With triple shot on, one press adds three rockets, 2 to 5.
        field.tripleShotActive = true;
        field.tripleShotTimer = 100;
        ticks(15);
        game.keyPressed(Canvas.KEY_NUM5);
        game.tick();
        assertEquals(5, rockets());
    }

    @Test
    public void enemiesSpawnInFreeLanesAndRocketsSinkThem() throws Exception {
        phone.command("Pause");
        Sprite[] boats = (Sprite[]) Phone.get(field, "smallBoats");
        Sprite[] planes = (Sprite[]) Phone.get(field, "airplanes");
        // seen holds last tick's live sprites, so a sprite counts as spawned when it first appears
        // and again each time it comes back from its pool.
        Set seen = new HashSet();
        Map lastSpawn = new HashMap();
        int spawned = 0;
        for (int t = 0; t < 1500; t++) {
            sub.oxygen = 250;
            game.tick();
            Set now = new HashSet();
            int count = Phone.getInt(field, "smallBoatCount");
            int all = count + Phone.getInt(field, "airplaneCount");
            for (int i = 0; i < all; i++) {
                Sprite b = i < count ? boats[i] : planes[i - count];
                now.add(b);
                if (!seen.contains(b)) {
                    spawned++;
                    // Sprites above the screen (negative y) are filed under the first lane; every
                    // other one must sit exactly on a Config.lanes value.
                    Integer lane = Integer.valueOf(b.y < 0 ? Config.lanes[0] : b.y);
                    assertTrue(b.y < 0 || Arrays.binarySearch(Config.lanes, b.y) >= 0);
                    Integer last = (Integer) lastSpawn.get(lane);
                    // Two spawns in one lane must be at least 75 ticks apart.
                    assertTrue(last == null || t - last.intValue() >= 75);
                    lastSpawn.put(lane, Integer.valueOf(t));
                }
            }
            seen = now;
        }
        assertTrue(spawned >= 20);

        Sprite target = null;
        for (int i = 0; i < Phone.getInt(field, "smallBoatCount"); i++) {
            // Picks an unsunk boat on screen with oxygen 50; a rocket at its x+4 sinks it in one
            // tick for 20 points.
            if (!boats[i].sunk && boats[i].y > 0 && boats[i].oxygen == 50) {
                target = boats[i];
            }
        }
        assertNotNull(target);
        int score = field.score;
        field.fireRocket(target.x + 4, target.y, 0, 0);
        game.tick();
        assertTrue(target.sunk);
        assertEquals(score + 20, field.score);
    }

    @Test
    public void aBoatThatDrivesPastTheRightEdgeMakesWayForTheNext() throws Exception {
        phone.command("Pause");
        field.spawnBoat(1);
        Sprite boat = (Sprite) Phone.get(field, "torpedoBoat");
        // Puts the torpedo boat just past the right edge; within 100 ticks it is cleared, so
        // spawnBoat(2) creates a different one.
        boat.x = game.getWidth() + 1;
        ticks(100);
        field.spawnBoat(2);
        assertNotNull(Phone.get(field, "torpedoBoat"));
        assertNotSame(boat, Phone.get(field, "torpedoBoat"));
    }

    @Test
    public void bombsCostOxygenOrTheShieldValueAndPickUpsRefillInOrder() throws Exception {
        phone.command("Pause");
        // A bomb on the sub costs 50 oxygen, 250 to 200; with a shield of 50, the next one costs
        // only the shield.
        field.dropBomb(sub.x + 5, sub.y, 100, 0);
        game.tick();
        assertEquals(200, sub.oxygen);
        sub.shield = 50;
        field.dropBomb(sub.x + 5, sub.y, 100, 0);
        game.tick();
        assertEquals(200, sub.oxygen);
        assertEquals(0, sub.shield);

        Image image = (Image) Phone.get(field, "powerUpImage");
        // Pick-ups apply in order: the first refills oxygen from 200 to 250, the next three add 50
        // shield each up to 150, and the fifth turns on triple shot with a timer of 600.
        int[][] expected = {{250, 0}, {250, 50}, {250, 100}, {250, 150}};
        for (int i = 0; i < 5; i++) {
            Sprite pickUp = new Sprite(image);
            pickUp.x = sub.x + 5;
            pickUp.y = sub.y;
            Phone.set(field, "powerUp", pickUp);
            assertFalse(field.tripleShotActive);
            game.tick();
            assertNull(Phone.get(field, "powerUp"));
            if (i < 4) {
                assertEquals(expected[i][0], sub.oxygen);
                assertEquals(expected[i][1], sub.shield);
            }
        }
        assertTrue(field.tripleShotActive);
        assertEquals(600, field.tripleShotTimer);
    }

    @Test
    public void spawnsAdvanceTheLevelAndEveryThirdLevelToTwelveEndsWithABoss() throws Exception {
        phone.command("Pause");
        // On level 1 a spawn count of 34 moves play to level 2 on the next tick.
        Phone.set(field, "spawnCount", Integer.valueOf(34));
        game.tick();
        assertEquals(2, Phone.getInt(field, "level"));

        int[] bossLevels = {3, 6, 9, 12};
        for (int i = 0; i < bossLevels.length; i++) {
            int level = bossLevels[i];
            field.startLevel(level);
            // 33 * level + 1 spawns, e.g. 100 on level 3, bring boss type level / 3 and a new wave
            // rather than a new level.
            Phone.set(field, "spawnCount", Integer.valueOf(33 * level + 1));
            Object wave = Phone.get(game, "currentWave");
            game.tick();
            Sprite boss = (Sprite) Phone.get(field, "boss");
            assertNotNull(boss);
            assertEquals(i + 1, Phone.getInt(field, "bossType"));
            assertNotSame(wave, Phone.get(game, "currentWave"));
            // While the boss lives, ten ticks leave level and boss unchanged.
            ticks(10);
            assertEquals(level, Phone.getInt(field, "level"));
            assertSame(boss, Phone.get(field, "boss"));

            // A boss left with 10 oxygen dies to one rocket within three ticks, scoring 30 + 500
            // and starting the next level.
            boss.oxygen = 10;
            int score = field.score;
            field.fireRocket(boss.x + 5, boss.y + 2, 0, 0);
            ticks(3);
            assertEquals(level + 1, Phone.getInt(field, "level"));
            assertNull(Phone.get(field, "boss"));
            assertEquals(score + 30 + 500, field.score);
        }
    }

    @Test
    public void pauseAndThePhonesPauseShowResumeWhichReturnsToTheSameGame() throws Exception {
        // The Pause command opens the menu with Resume as item 0, and resuming shows the same
        // canvas with the score untouched.
        GameMenuScreen menu = (GameMenuScreen) Phone.get(phone.midlet, "pauseScreen");
        phone.command("Pause");
        phone.screen(GameMenuScreen.class);
        assertTrue((Boolean) Phone.get(menu, "hasResume"));
        field.score = 77;
        phone.choose(0);
        assertSame(game, phone.screen(GameCanvas.class));
        assertEquals(GameState.STATE_GAME, phone.midlet.getState());
        assertEquals(77, field.score);

        // A platform pause through pauseApp also lands on the menu in STATE_PAUSE with Resume on
        // offer.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.screen(GameMenuScreen.class);
        assertEquals(GameState.STATE_PAUSE, phone.midlet.getState());
        assertTrue((Boolean) Phone.get(menu, "hasResume"));
        phone.choose(0);
        assertSame(game, phone.screen(GameCanvas.class));
        assertEquals(77, field.score);
    }

    @Test
    public void noOxygenEndsTheGameSavesTheScoreAndAKeyLaterReturnsToTheMenu() throws Exception {
        phone.command("Pause");
        field.startLevel(8);
        // With 50 oxygen left, the bomb placed on the sub ends the game once item 0 resumes it,
        // and the score of 120 becomes the top high score.
        sub.oxygen = 50;
        field.score = 120;
        field.dropBomb(sub.x + 5, sub.y, 100, 0);
        phone.choose(0);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return phone.midlet.getState() == GameState.STATE_GAME_OVER;
            }
        });
        assertEquals(120, Phone.getInt(game, "score"));
        assertEquals(120, GameStorage.getHighScores()[0]);
        assertEquals("[Exit]", phone.labels());

        // A key right after game over keeps the game screen; once gameOverTicks passes 5, a key
        // goes to the main menu, now without Resume.
        phone.tap(Canvas.KEY_NUM5);
        assertSame(game, phone.current());
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.getInt(game, "gameOverTicks") > 5;
            }
        });
        phone.tap(Canvas.KEY_NUM5);
        GameMenuScreen menu = (GameMenuScreen) phone.screen(GameMenuScreen.class);
        assertFalse((Boolean) Phone.get(menu, "hasResume"));

        // The next game's bomber starts with one tomahawk in flight again, not level 8's three.
        phone.choose(0);
        phone.screen(GameCanvas.class);
        assertEquals(1, Phone.getInt(field, "maxTomahawks"));
    }
}
