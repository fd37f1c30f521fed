import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    private static final int SPLASH_GREY = 0x808080;
    private static final int LOGO_NAVY = 0x000080;

    @Test
    public void splashTakesGoAfterFiveTicksThenLogoThenMenu() throws Exception {
        final Phone phone = new Phone();
        final long started = System.currentTimeMillis();
        phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return phone.current() instanceof UiFonts;
            }
        }, 5000);
        final int x = phone.current().getWidth() / 2;
        final int y = phone.current().getHeight() / 2;
        assertEquals(SPLASH_GREY, phone.pixel(x, y));
        assertEquals("[Go][Cancel]", phone.labels());

        phone.command("Go");
        assertEquals(SPLASH_GREY, phone.pixel(x, y));

        // Go is pressed again until the splash gives way; five ticks of 500 ms come first.
        phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                Thread.sleep(100);
                phone.command("Go");
                return phone.pixel(x, y) == LOGO_NAVY;
            }
        }, 5000);
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals("", phone.labels());

        phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return phone.current() instanceof GameMenuScreen;
            }
        }, 5000);
        assertEquals("[Select]", phone.labels());
    }
}
