import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The game as a player has it: the packaged suite started from its JAD in a headless
 * MicroEmulator, as org.microemu.app.Headless starts it, with the record store in memory. Once
 * started, the MIDlet is paused, which stops its frame loop; the tests then run its frames
 * themselves through GameMain.frame() and reach the game's classes, which the MIDlet's class loader
 * loaded, by reflection.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, CLEAR = -8, STAR = 42;

    private static Common emulator;
    private static final DisplayComponent display = new NoUiDisplayComponent();
    Object midlet;

    /**
     * A fresh start with an empty record store.
     */
    Phone() {
        this(true);
    }

    /**
     * Starts the game, with an empty record store or with what earlier starts saved.
     */
    Phone(boolean emptyStore) {
        if (emulator == null) {
            emulator = new Common(new Context());
            List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory",
                    "--resizableDevice", "176", "208", System.getProperty("game.jad")));
            emulator.initParams(params, new DeviceEntry("Default device", null,
                    DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        if (emptyStore) {
            ((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
        }
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        Thread loop = (Thread) get(midlet, "loop");
        MIDletBridge.getMIDletAccess().pauseApp();
        try {
            loop.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A field of an object, or a static field when target is a class name.
     */
    Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    void set(Object target, String name, Object value) {
        try {
            Field f = field(target, name);
            if (f.getType() == byte.class) {
                value = Byte.valueOf(((Number) value).byteValue());
            }
            f.set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private Field field(Object target, String name) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            call(midlet, "frame");
        }
    }

    /**
     * Presses and releases a key, as the emulator's keyboard does, then runs one frame.
     */
    void press(int keyCode) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            access.getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            while (!ran[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        frames(1);
    }

    /**
     * Runs frames until the condition holds, failing after maxFrames.
     */
    void until(String what, Condition condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.holds()) {
                return;
            }
            frames(1);
        }
        if (!condition.holds()) {
            fail("not reached in " + maxFrames + " frames: " + what);
        }
    }

    void untilPage(final int page, int maxFrames) {
        until("page " + page, new Condition() {
            public boolean holds() {
                return page() == page;
            }
        }, maxFrames);
    }

    void untilMode(final int mode, int maxFrames) {
        until("mode " + mode, new Condition() {
            public boolean holds() {
                return mode() == mode;
            }
        }, maxFrames);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * The screen's colour at x, y, as 0xRRGGBB.
     */
    int pixel(int x, int y) {
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        return screen.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * How many pixels of the given colour the rectangle holds.
     */
    int count(int x, int y, int width, int height, int rgb) {
        int n = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                n += pixel(i, j) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    int page() {
        return getInt("MenuScreen", "currentPage");
    }

    Object game() {
        return get("GameMain", "gameScreen");
    }

    int mode() {
        return getInt(game(), "mode");
    }

    /**
     * From the start to the main menu, through the sound prompt (sound off) and the intro page.
     */
    Phone toMenu() {
        untilPage(13, 60);
        press(RIGHT_SOFT);
        press(FIRE);
        return this;
    }

    /**
     * Moves the menu cursor down to the item, opens it and paints it once.
     */
    void open(final int item) {
        for (int i = getInt("MenuScreen", "menuIndex"); i != item; i = (i + 1) % 8) {
            press(DOWN);
        }
        press(FIRE);
        until("page of menu item " + item, new Condition() {
            public boolean holds() {
                return page() != 2 || getInt("GameMain", "sessionFlag") == 1;
            }
        }, 40);
        frames(1);
    }

    /**
     * START from the menu, then through loading to the first screen the game shows.
     */
    void startGame() {
        open(0);
        until("the loading's end", new Condition() {
            public boolean holds() {
                return mode() != 0;
            }
        }, 40);
    }

    /**
     * In play: walls on every cell, so that the next tick crashes with the lives given.
     */
    void crash(int lives) {
        Object game = game();
        set(game, "lives", lives);
        set(game, "inputCooldown", 0);
        for (int[] row : (int[][]) get(game, "tiles")) {
            Arrays.fill(row, 0);
        }
        frames(1);
    }

    /**
     * In play: the pause menu's MAIN MENU, from its first item, until the menu has the screen.
     */
    void pauseToMenu() {
        press(RIGHT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        until("the main menu", new Condition() {
            public boolean holds() {
                return getInt("GameMain", "sessionFlag") == 0;
            }
        }, 40);
    }

    private static final class Context implements EmulatorContext {

        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    }
}
