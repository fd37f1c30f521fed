/*
 * Works the menu of a freshly restarted MIDlet with taps and held keys and reads the menu screen's
 * private state by reflection. Checks wrap-around and key repeat, scrolling of the instruction and
 * credit texts, the difficulty menu and the pace it sets, the word-wrapping of long text, and the
 * one-place shift that Resume adds to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's keys, the difficulty menu, instructions and credits. */
public class MenuTest {

    /**
     * Values of the menu's screenState for each screen checked here.
     */
    private static final int MAIN = 1;
    private static final int INSTRUCTIONS = 5;
    private static final int CREDITS = 4;
    private static final int DIFFICULTY = 6;

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    private static int selected(GameMenuScreen menu) throws Exception {
        return Phone.getInt(menu, "selectedIndex");
    }

    @Test
    public void downAndUpWrapAndAHeldKeyRepeatsAfterThreeTicks() throws Exception {
        phone.restart();
        final GameMenuScreen menu = phone.toMenu();
        // The main menu's last index is 6: UP from 0 wraps to 6 and DOWN from 6 back to 0.
        phone.tap(phone.code(Canvas.UP));
        assertEquals(6, selected(menu));
        phone.tap(phone.code(Canvas.DOWN));
        assertEquals(0, selected(menu));

        // The loop ticks the menu every 100 ms; repeating waits three ticks.
        long pressed = System.currentTimeMillis();
        // A press moves the highlight once at once; the held key takes at least 250 ms for the
        // next move, then keeps going, and after release the highlight stays put for 400 ms.
        phone.press(phone.code(Canvas.DOWN));
        assertEquals(1, selected(menu));
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return selected(menu) >= 2;
            }
        });
        assertTrue(System.currentTimeMillis() - pressed >= 250);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return selected(menu) >= 4;
            }
        });
        phone.release(phone.code(Canvas.DOWN));
        int stopped = selected(menu);
        Thread.sleep(400);
        assertEquals(stopped, selected(menu));
    }

    @Test
    public void instructionsScrollToTheirLastLineAndCreditsGoBack() throws Exception {
        phone.restart();
        GameMenuScreen menu = phone.toMenu();
        phone.choose(3);
        assertEquals(INSTRUCTIONS, Phone.getInt(menu, "screenState"));
        assertEquals("[Go back]", phone.labels());
        GameMenuScreen.TextPages text = (GameMenuScreen.TextPages) Phone.get(menu, "instructionsText");
        int visible = Phone.getInt(menu, "visibleLines");
        assertTrue(text.size() > visible);
        // One DOWN per line is more than enough: the scroll stops at size minus visible lines, and
        // one UP backs off by one.
        for (int i = 0; i < text.size(); i++) {
            phone.tap(phone.code(Canvas.DOWN));
        }
        assertEquals(text.size() - visible, text.scrollOffset);
        phone.tap(phone.code(Canvas.UP));
        assertEquals(text.size() - visible - 1, text.scrollOffset);
        phone.command("Go back");
        assertEquals(MAIN, Phone.getInt(menu, "screenState"));

        phone.choose(5);
        assertEquals(CREDITS, Phone.getInt(menu, "screenState"));
        // DOWN leaves the credits' scroll at 0.
        phone.tap(phone.code(Canvas.DOWN));
        assertEquals(0, ((GameMenuScreen.TextPages) Phone.get(menu, "creditsText")).scrollOffset);
        phone.command("Go back");
        assertEquals(MAIN, Phone.getInt(menu, "screenState"));
        assertEquals("[Select]", phone.labels());
    }

    @Test
    public void chosenDifficultyIsHighlightedAgainAndSetsTheNextGamesPace() throws Exception {
        phone.restart();
        GameMenuScreen menu = phone.toMenu();
        // The difficulty menu opens with the current difficulty, 1, highlighted; choosing 2
        // returns to the main menu.
        phone.choose(1);
        assertEquals(DIFFICULTY, Phone.getInt(menu, "screenState"));
        assertEquals(1, selected(menu));
        phone.choose(2);
        assertEquals(MAIN, Phone.getInt(menu, "screenState"));

        phone.choose(1);
        assertEquals(2, selected(menu));
        phone.command("Go back");
        // The next game takes difficulty 2 as a pace of 10 in both the field and the canvas.
        phone.choose(0);
        GameCanvas game = (GameCanvas) phone.screen(GameCanvas.class);
        assertEquals(10, Phone.getInt(Phone.get(game, "field"), "pace"));
        assertEquals(10, Phone.getInt(game, "pace"));
    }

    @Test
    public void textWrapsAtTheLastSpaceOrInsideAWordTooLong() throws Exception {
        GameMenuScreen menu = phone.toMenu();
        // fit counts how many 'a' characters fit in the menu width less 20; the text repeats "ab "
        // to three lines' worth.
        int maxWidth = menu.getWidth() - 20;
        int fit = maxWidth / UiFonts.menuFont.charWidth('a');
        StringBuffer words = new StringBuffer();
        while (words.length() < 3 * fit) {
            words.append("ab ");
        }
        GameMenuScreen.TextPages lines = menu.new TextPages() {};
        Phone.call(menu, "wrapText", words.toString().toCharArray(), lines);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // Every line but the last must end in a space and fit the width, and together they
            // rebuild the text less its outer spaces.
            assertTrue(lines.get(i).endsWith(" ") || i == lines.size() - 1);
            assertTrue(UiFonts.menuFont.stringWidth(lines.get(i)) <= maxWidth);
            joined.append(lines.get(i));
        }
        assertEquals(words.toString().trim(), joined.toString().trim());

        StringBuffer word = new StringBuffer();
        // A single word of 2*fit+3 letters has no space to break at, so it is cut into three
        // lines, the first fit+1 characters long.
        while (word.length() < 2 * fit + 3) {
            word.append('w');
        }
        lines = menu.new TextPages() {};
        Phone.call(menu, "wrapText", word.toString().toCharArray(), lines);
        assertEquals(3, lines.size());
        assertEquals(fit + 1, lines.get(0).length());
        assertEquals(word.toString(), lines.get(0) + lines.get(1) + lines.get(2));
    }

    @Test
    public void resumeShiftsTheMainMenuByOne() throws Exception {
        phone.restart();
        GameMenuScreen menu = phone.toMenu();
        phone.choose(0);
        phone.command("Pause");
        assertTrue((Boolean) Phone.get(menu, "hasResume"));
        // With Resume first, item 2 is the difficulty menu, which is item 1 without it.
        phone.choose(2);
        assertEquals(DIFFICULTY, Phone.getInt(menu, "screenState"));
    }
}
