/*
 * Opens a game through the headless phone, pauses it so only these tests step the field, and
 * reaches the field and submarine by reflection. Checks the oxygen each weapon index costs, that a
 * shield of 50 soaks up a whole hit of 100, and that each sprite pool's live and spare counts add
 * up to its capacity through a long boss fight and after a game over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, on the game's own field with the loop paused. */
public class GameFieldTest {

    private static GameCanvas game;
    private static GameField field;
    private static Sprite sub;

    @BeforeClass
    public static void start() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        phone.choose(0);
        game = (GameCanvas) phone.screen(GameCanvas.class);
        phone.command("Pause");
        field = (GameField) Phone.get(game, "field");
        sub = (Sprite) Phone.get(game, "submarine");
    }

    @Test
    public void eachWeaponCostsItsOwnDamageAndTheShieldValueTakesAWholeHit() throws Exception {
        int[] damage = {50, 100, 50, 100};
        for (int weapon = 0; weapon < damage.length; weapon++) {
            sub.oxygen = 250;
            sub.shield = 0;
            Phone.call(field, "damagePlayer", weapon);
            assertEquals(250 - damage[weapon], sub.oxygen);
        }
        sub.oxygen = 250;
        // A shield of 50 takes the whole 100 of weapon 1: oxygen stays 250, the shield drops to 0
        // and triple shot is lost.
        sub.shield = 50;
        field.tripleShotActive = true;
        Phone.call(field, "damagePlayer", 1);
        assertEquals(250, sub.oxygen);
        assertEquals(0, sub.shield);
        assertFalse(field.tripleShotActive);
    }

    private static final String[] POOLS = {"bomb", "tomahawk", "dropRocket", "depthCharge", "rocket",
        "smallBoat", "airplane", "bigPlane"};
    private static final int[] CAPACITY = {12, 5, 6, 2, 10, 10, 10, 2};

    private static void assertPoolsWhole() throws Exception {
        for (int i = 0; i < POOLS.length; i++) {
            // Builds the spare counter's name, e.g. "bomb" to "spareBomb", so bombCount plus
            // spareBombCount must equal 12.
            String spare = "spare" + Character.toUpperCase(POOLS[i].charAt(0)) + POOLS[i].substring(1);
            assertEquals(POOLS[i], CAPACITY[i],
                    Phone.getInt(field, POOLS[i] + "Count") + Phone.getInt(field, spare + "Count"));
        }
    }

    @Test
    public void poolsKeepEverySpriteThroughRecyclingAndTheEndOfAGame() throws Exception {
        // Level 12 with boss 1 keeps enemies coming, and the huge boss oxygen keeps it afloat for
        // all 3000 ticks.
        field.startLevel(12);
        field.spawnBoss(1);
        Sprite boss = (Sprite) Phone.get(field, "boss");
        boss.oxygen = 1000000;
        int launched = 0;
        for (int t = 0; t < 3000; t++) {
            sub.oxygen = 250;
            int before = Phone.getInt(field, "rocketCount");
            game.keyPressed(Canvas.KEY_NUM5);
            game.tick();
            // Counts only rises of the live rocket count, so rockets that end between ticks are
            // not subtracted.
            launched += Math.max(0, Phone.getInt(field, "rocketCount") - before);
            assertPoolsWhole();
        }
        assertTrue(field.score > 0);
        assertTrue(launched > 10 * 10);

        // 50 oxygen against weapon 0's cost of 50 ends the game, after which every pool's sprites
        // are all spare.
        sub.oxygen = 50;
        sub.shield = 0;
        Phone.call(field, "damagePlayer", 0);
        assertPoolsWhole();
        for (int i = 0; i < POOLS.length; i++) {
            assertEquals(POOLS[i], 0, Phone.getInt(field, POOLS[i] + "Count"));
        }
    }
}
