/*
 * Checks Sprite's box collision and its explosion animation on a shared 10x10 image. collidesWith
 * takes a sprite, a boolean and two reductions. The explode test steps advanceFrame and reads
 * frameIndex and sinkTicks as they change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

    private static Image square;

    @BeforeClass
    public static void start() throws Exception {
        new Phone();
        square = Image.createImage(10, 10);
    }

    /**
     * Each call makes a new Sprite on the shared square and sets x and y directly, so every test
     * gets its own sprites.
     */
    private static Sprite at(int x, int y) {
        Sprite s = new Sprite(square);
        s.x = x;
        s.y = y;
        return s;
    }

    @Test
    public void touchingEdgesCountAsAHitAndTheReductionShrinksOnlyThisBox() {
        Sprite a = at(0, 0);
        // With both boxes 10 wide, a sprite at x=10 touches the edge of the one at 0 and counts as
        // a hit. At x=11 a one-pixel gap leaves them apart.
        assertTrue(a.collidesWith(at(10, 0), false, 0, 0));
        assertTrue(a.collidesWith(at(0, 10), false, 0, 0));
        assertTrue(a.collidesWith(at(-10, -10), false, 0, 0));
        assertFalse(a.collidesWith(at(11, 0), false, 0, 0));
        assertFalse(a.collidesWith(at(0, -11), false, 0, 0));
        // An x reduction of 1 on a alone turns the touch at x=10 into a miss, while x=9 still
        // hits.
        assertFalse(a.collidesWith(at(10, 0), false, 1, 0));
        assertTrue(a.collidesWith(at(9, 0), false, 1, 0));
        assertFalse(a.collidesWith(at(0, 10), false, 0, 1));
    }

    @Test
    public void explosionFramesPlayInTurnWhileTheSinkCountRunsDown() {
        Sprite s = at(20, 20);
        s.explode(new Image[] {Image.createImage(4, 4), Image.createImage(4, 4)});
        assertTrue(s.sunk);
        // Exploding moves the sprite from y=20 to 17 and sets sunk.
        assertEquals(17, s.y);
        for (int i = 0; i < 3; i++) {
            s.advanceFrame();
        }
        // With two frames, three ticks move frameIndex to 1 and sinkTicks to 13. Three more wrap
        // frameIndex to 0 and take sinkTicks to 12.
        assertEquals(1, s.frameIndex);
        assertEquals(13, s.sinkTicks);
        for (int i = 0; i < 3; i++) {
            s.advanceFrame();
        }
        assertEquals(0, s.frameIndex);
        assertEquals(12, s.sinkTicks);
    }
}
