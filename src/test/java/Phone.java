import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts SubHunt in MicroEmulator's headless phone, record stores in memory, and works it as a
 * user would: soft-key commands by their labels, keys by their codes.
 */
public class Phone {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public SubHunt midlet;

    public Phone() throws Exception {
        // Record stores live in memory, and the system class loader runs the MIDlet, so the test's
        // casts and static fields meet the same classes the game uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SubHunt"});
        // null matches any SubHunt.
        awaitMidlet(null);
    }

    /** Ends the running MIDlet, if any, and starts SubHunt again on the same phone. */
    public void restart() throws Exception {
        SubHunt old = midlet;
        // Exits only a MIDlet still current; one that already ended is left as is.
        if (MIDletBridge.getCurrentMIDlet() == old) {
            old.exitApp();
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits for a new SubHunt, not the one just ended.
        awaitMidlet(old);
    }

    private void awaitMidlet(final SubHunt old) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof SubHunt
                        && MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        midlet = (SubHunt) MIDletBridge.getCurrentMIDlet();
        // The first screen must be up before a test drives it.
        screen(UiFonts.class);
    }

    public boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Takes the splash and the logo to the main menu. */
    public GameMenuScreen toMenu() throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // UiFonts may show no command at first; Go is chosen once one appears.
                if (current() instanceof UiFonts && labels().length() > 0) {
                    command("Go");
                }
                Thread.sleep(50);
                return current() instanceof GameMenuScreen;
            }
        });
        // The loop ends its last 500 ms splash sleep before it ticks the menu.
        Thread.sleep(600);
        return (GameMenuScreen) current();
    }

    /** From the menu, moves the highlight to the item at index and selects it. */
    public void choose(int index) throws Exception {
        screen(GameMenuScreen.class);
        // index must be an item of the menu: DOWN is tapped until the highlight reaches it.
        while (getInt(current(), "selectedIndex") != index) {
            tap(code(Canvas.DOWN));
        }
        // Settings names its choose command Change rather than Select.
        command(labels().indexOf("[Select]") >= 0 ? "Select" : "Change");
    }

    /** Waits until a screen of this class shows, and gives it. */
    public Displayable screen(final Class type) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return type.isInstance(current());
            }
        });
        return current();
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The labels of the commands on the current screen. */
    public String labels() throws Exception {
        StringBuffer s = new StringBuffer();
        // getCommands is looked up on Displayable itself, as call searches only the class it is
        // given.
        Vector commands = (Vector) call(current(), Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            s.append('[').append(((Command) commands.elementAt(i)).getLabel()).append(']');
        }
        return s.toString();
    }

    /** Chooses the current screen's command with this label, as its soft key would. */
    public void command(String label) throws Exception {
        Displayable d = current();
        Vector commands = (Vector) call(d, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Goes through the display as a soft key would, then settles so the command's
                // effects are done on return.
                access().commandAction(c, d);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d + ": " + labels());
    }

    /** The current canvas's key code for a game action such as Canvas.DOWN. */
    public int code(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    public void press(int keyCode) throws Exception {
        access().keyPressed(keyCode);
        settle();
    }

    public void release(int keyCode) throws Exception {
        access().keyReleased(keyCode);
        settle();
    }

    public void tap(int keyCode) throws Exception {
        press(keyCode);
        release(keyCode);
    }

    /** Waits until the phone has handled the events queued so far. */
    public void settle() throws Exception {
        // After Exit ends the MIDlet, settle returns at once.
        if (ended()) {
            return;
        }
        // callSerially runs its Runnable after the events already queued, so the flag set means
        // they are handled; an array since the inner class needs a final.
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** The colour at (x, y) of the current screen, painted afresh. */
    public int pixel(int x, int y) {
        Displayable d = current();
        Image image = Image.createImage(d.getWidth(), d.getHeight());
        // Paints into an off-screen image; the mask drops alpha, so 0xRRGGBB comes back.
        access().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static void waitFor(Condition c) throws Exception {
        // Gives up with an AssertionError after 10 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** A field of the object (or of the class, for a static one), whatever its access. */
    public static Object get(Object target, String name) throws Exception {
        // A Class target reads its static field, with null as the receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static int getInt(Object target, String name) throws Exception {
        // The field must hold an int, which get returns boxed.
        return ((Integer) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        // getDeclaredField sees only one class's own fields, so superclasses are searched in turn.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the object, whatever its access, with int or object arguments. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        return call(target, target.getClass(), name, args);
    }

    private static Object call(Object target, Class c, String name, Object... args) throws Exception {
        // Takes the first of c's own methods with this name and argument count; int arguments come
        // boxed and invoke unboxes them.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
