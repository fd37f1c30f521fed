/*
 * Drives a restarted Phone from the splash through the logo to the menu, telling screens apart by
 * the pixel at screen centre and by the command labels. A second test checks that Cancel on the
 * splash ends the MIDlet and sets GameState.stopRequested.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The splash, the logo and the way to the menu. */
public class StartTest {

    private static final int SPLASH_GREY = 0x808080;
    private static final int LOGO_NAVY = 0x000080;

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void splashTakesGoAfterFiveTicksThenLogoThenMenu() throws Exception {
        phone.restart();
        final long started = System.currentTimeMillis();
        final int x = phone.current().getWidth() / 2;
        final int y = phone.current().getHeight() / 2;
        assertEquals(SPLASH_GREY, phone.pixel(x, y));
        assertEquals("[Go][Cancel]", phone.labels());

        // One early Go leaves the splash showing, so the condition below keeps pressing it.
        phone.command("Go");
        assertEquals(SPLASH_GREY, phone.pixel(x, y));

        // Go is pressed again until the splash gives way; five ticks of 500 ms come first.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                Thread.sleep(100);
                phone.command("Go");
                return phone.pixel(x, y) == LOGO_NAVY;
            }
        });
        assertTrue(System.currentTimeMillis() - started >= 2000);
        // The logo screen offers no commands.
        assertEquals("", phone.labels());

        // The menu comes without any command, so the test only waits for it.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return phone.current() instanceof GameMenuScreen;
            }
        });
        assertEquals("[Select]", phone.labels());
    }

    @Test
    public void cancelOnTheSplashEndsTheMidlet() throws Exception {
        phone.restart();
        phone.command("Cancel");
        assertTrue(phone.ended());
        assertTrue(GameState.stopRequested);
    }
}
