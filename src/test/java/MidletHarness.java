import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet in MicroEmulator as the host does and presses its keys through the emulator. */
public abstract class MidletHarness {
    protected Tennis_N240_320 midlet;
    protected GameScreen screen;

    interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startMidlet() throws Exception {
        // The tests read and set the game's static fields directly. That reaches the running game
        // only if its classes come from the same system class loader.
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "Tennis_N240_320"});
        midlet = (Tennis_N240_320) MIDletBridge.getCurrentMIDlet();
        screen = midlet.canvas;
        // Every test begins at the sound question.
        waitForState(GameScreen.SOUND_OPTIONS_INTRODUCTION);
    }

    @After
    public void stopGameThread() {
        // Game statics outlive a test in the same JVM. Setting loopStopped lets the game thread
        // end before the next test starts another MIDlet.
        TennisSetupScreen.loopStopped = true;
    }

    /** Reads a private field of the game's own classes. */
    static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared in that class, so the search climbs
        // superclasses. It rethrows once the class with no superclass has been searched.
        for (Class c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    protected int intField(String name) throws Exception {
        return ((Integer) field(screen, name)).intValue();
    }

    /** The game's saved progress: record 1 of the record store "_Tennis". */
    static String savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("_Tennis", false);
        try {
            // The whole record is a single writeUTF string. Opening with false throws if the store
            // does not exist yet.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        } finally {
            store.closeRecordStore();
        }
    }

    protected DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    protected Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key code, then lets the emulator paint a few frames. */
    protected void press(int keyCode) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // The 200 ms pause lets the game thread take the key before the caller asserts on state.
        Thread.sleep(200);
    }

    protected void action(int gameAction) throws InterruptedException {
        // The screen's own key mapping is used, so tests name game actions, not device key codes.
        press(screen.getKeyCode(gameAction));
    }

    /** From the sound question: sound on and past the intro to the main menu. */
    protected void toMainMenu() throws Exception {
        press(Canvas.KEY_STAR);
        action(Canvas.FIRE);
        waitForState(GameScreen.MAIN_MENU);
    }

    /** Moves down the main menu to an item and chooses it. */
    protected void choose(int item) throws InterruptedException {
        // This counts from the current item, so it reaches item n only while the menu sits at item
        // 0, as it does on entry.
        for (int i = 0; i < item; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    protected void waitForState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return screen.state == state;
            }
        });
    }

    protected void waitFor(Condition condition) throws Exception {
        // The deadline is 5 seconds, polled every 20 ms; the failure message shows the last state.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out, state " + screen.state, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
