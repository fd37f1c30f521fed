import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SubHunt in MicroEmulator's headless phone, record stores in memory, and works it as a
 * user would: soft-key commands by their labels, keys by their codes.
 */
public class Phone {

    public interface Condition {
        boolean holds() throws Exception;
    }

    public final SubHunt midlet;

    public Phone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SubHunt"});
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof SubHunt;
            }
        }, 10000);
        midlet = (SubHunt) MIDletBridge.getCurrentMIDlet();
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
        Vector commands = commands(current());
        for (int i = 0; i < commands.size(); i++) {
            s.append('[').append(((Command) commands.elementAt(i)).getLabel()).append(']');
        }
        return s.toString();
    }

    /** Chooses the current screen's command with this label, as its soft key would. */
    public void command(String label) throws Exception {
        Displayable d = current();
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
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
        }, 5000);
    }

    /** The colour at (x, y) of the current screen, painted afresh. */
    public int pixel(int x, int y) {
        Displayable d = current();
        Image image = Image.createImage(d.getWidth(), d.getHeight());
        access().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        m.setAccessible(true);
        return (Vector) m.invoke(d, new Object[0]);
    }

    public void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
