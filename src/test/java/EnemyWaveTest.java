/*
 * Drives EnemyWave one step at a time over two blank tiles, 30 and 20 pixels wide, checking how x
 * wraps and how extent is computed and then carried along by scroll.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyWaveTest {

    private static Image[] tiles;

    @BeforeClass
    public static void start() throws Exception {
        new Phone();
        tiles = new Image[] {Image.createImage(30, 5), Image.createImage(20, 5)};
    }

    @Test
    public void wrapsByAWholeStripOnceItHasScrolledPast() {
        EnemyWave wave = new EnemyWave(tiles, tiles, 100, 176);
        for (int i = 0; i < 50; i++) {
            wave.scroll();
        }
        // Fifty steps reach -50; the next step, to -51, wraps by 50, the two tiles' summed width,
        // leaving -1.
        assertEquals(-50, wave.x);
        wave.scroll();
        assertEquals(-1, wave.x);
    }

    @Test
    public void extentAddsAStripWhenShortOfTheViewAndThenScrollsWithIt() {
        EnemyWave wave = new EnemyWave(tiles, tiles, 100, 176);
        wave.x = -30;
        assertEquals(70, wave.computeExtent());
        wave.x = 140;
        assertEquals(190, wave.computeExtent());

        wave.scroll();
        assertEquals(190, wave.extent);
        // With fillView on, the scroll left extent at 190; with it off, extent drops by one along
        // with x.
        wave.fillView = false;
        wave.scroll();
        assertEquals(138, wave.x);
        assertEquals(189, wave.extent);
    }
}
