import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts MainMidlet in MicroEmulator in-process, presses its keys and reads the game's state. */
public class GameHost {
    /**
     * Negative device key codes are sent as they are, and positive ones such as '5' are sent as
     * characters.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Static state allows only one running game per JVM, so these tests cannot run in parallel.
     */
    private static Common emulator;
    private static MIDlet midlet;

    /** Starts the game with its record stores emptied. */
    public static void startClean() throws Exception {
        // Removes the whole .microemulator directory, not only the record stores.
        deleteRecordStores(new File(System.getProperty("user.home"), ".microemulator"));
        start();
    }

    /**
     * Children go first because a non-empty directory cannot be deleted.
     */
    private static void deleteRecordStores(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecordStores(child);
            }
        }
        file.delete();
    }

    /** Starts the game; record stores are files under user.home, so they survive a restart. */
    public static void start() throws Exception {
        // Stops any running game so that a restart within one test leaves a single MIDlet.
        stop();
        emulator = new Common(new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                // Resources such as /i and /l load through the running MIDlet's class.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        });
        // "--rms file" keeps record stores on disk, which the restart tests depend on.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "file", "MainMidlet")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        while (display() == null || display().getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show a screen");
            }
            Thread.sleep(50);
        }
        // Set only once a screen is shown, so get() works from here on.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Runs after every test of each subclass, including failed ones.
     */
    @After
    public void stopTheGame() throws Exception {
        stop();
    }

    public static void stop() throws Exception {
        if (midlet != null) {
            // A game that already exited has a null gameThread and is not destroyed again.
            if (get("gameThread") != null) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
            midlet = null;
            Thread.sleep(300);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then gives the game's loop time to take it. */
    public static void press(int... keys) throws Exception {
        // Each key is held 120 ms, then 180 ms pass before the next, so a press takes about 300
        // ms.
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(120);
            display().keyReleased(key);
            Thread.sleep(180);
        }
    }

    /** Reads a static field of GameScreen (an array element with index). */
    public static Object get(String name, int... index) throws Exception {
        // Loads GameScreen through the MIDlet's class loader, so the statics read belong to the
        // running game.
        Field field = midlet.getClass().getClassLoader().loadClass("GameScreen").getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // Each index steps one array level down.
        for (int i : index) {
            value = Array.get(value, i);
        }
        return value;
    }

    public static int getInt(String name, int... index) throws Exception {
        return ((Number) get(name, index)).intValue();
    }

    public static boolean getFlag(String name, int... index) throws Exception {
        return (Boolean) get(name, index);
    }

    /** The menu page on top of the menu stack, or -1 with no menu open. */
    public static int page() throws Exception {
        int depth = getInt("menuDepth");
        return depth < 0 ? -1 : getInt("menuStack", depth);
    }

    /** Waits up to ten seconds for a condition of the game's state. */
    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Conditions may press keys, so each poll can also drive the game on.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitForSoundQuestion() throws Exception {
        waitFor("the sound question", new Condition() {
            public boolean holds() throws Exception { return getFlag("confirmDialogOpen"); }
        });
    }

    /** Starts the game, answers the sound question (Yes or No), skips the splash and waits for the main menu. */
    public static void toMainMenu(boolean sound) throws Exception {
        waitForSoundQuestion();
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        press(FIRE);
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception { return !getFlag("startupActive") && page() == 0; }
        });
    }

    /** From the turn screens, goes to the four answers and picks the right one or a wrong one. */
    public static void answer(boolean right) throws Exception {
        waitFor("the answers", new Condition() {
            public boolean holds() throws Exception {
                // Waiting through a pending screen change avoids pressing keys mid-change.
                if (getInt("nextScreen") >= 0) {
                    return false; // a change of screen is still to come
                }
                int screen = getInt("currentScreen");
                if (screen != 7) {
                    // Screen 6 takes RIGHT and other screens take FIRE until screen 7 shows.
                    press(screen == 6 ? RIGHT : FIRE);
                }
                return getInt("currentScreen") == 7 && getInt("nextScreen") < 0;
            }
        });
        // The wrong pick is the next choice modulo 4, so it never equals the right one.
        int choice = right ? getInt("correctChoice") : (getInt("correctChoice") + 1) % 4;
        for (int i = 0; i < choice; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the result", new Condition() {
            public boolean holds() throws Exception { return getInt("currentScreen") == 8; }
        });
    }

    /** Presses fire on the result and ranking screens until the next question or the end of the game. */
    public static void nextTurn() throws Exception {
        waitFor("the next turn", new Condition() {
            public boolean holds() throws Exception {
                // A finished game also ends the wait.
                if (!getFlag("playing")) {
                    return true;
                }
                int screen = getInt("currentScreen");
                if (screen == 6 || screen == 7) {
                    return true;
                }
                press(FIRE);
                return false;
            }
        });
    }

    /** From the main menu: Play, then the menu entries given, then Start on the player setup page. */
    public static void newGame(int... entries) throws Exception {
        // Plays the entry selected on the main menu, so callers leave the selection on Play.
        press(FIRE);
        for (int entry : entries) {
            for (int i = 0; i < entry; i++) {
                press(DOWN);
            }
            press(FIRE);
        }
        waitFor("the player setup", new Condition() {
            // Start is focused as widget 0, so the FIRE below starts the game.
            public boolean holds() throws Exception { return page() == 13 && getInt("focusedWidget") == 0; }
        });
        press(FIRE);
        waitFor("the game", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
    }

    public static Object slot(int player, String field) throws Exception {
        Object slot = Array.get(get("slots"), player);
        Field member = slot.getClass().getDeclaredField(field);
        member.setAccessible(true);
        return member.get(slot);
    }

    /** Opens the pause menu with the right soft key, chooses Quit game and confirms it. */
    public static void quitGame() throws Exception {
        press(RIGHT_SOFT);
        waitFor("the pause menu", new Condition() {
            public boolean holds() throws Exception { return page() == 2; }
        });
        // UP moves to Quit game, FIRE picks it, and the left soft key confirms.
        press(UP, FIRE, LEFT_SOFT);
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception { return page() == 0 && !getFlag("inGame"); }
        });
    }
}
