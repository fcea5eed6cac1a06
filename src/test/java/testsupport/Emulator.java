package testsupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator 2.0.4 started headless in the test JVM, as its Headless main does (no window, record
 * stores in memory), running a MIDlet from the test's own class loader, so that Display, RecordStore
 * and Connector work in tests: the plain TestMidlet below (midlet()), or the game (start(...)). Started
 * once per JVM, with one MIDlet.
 */
public final class Emulator {
    private static MIDlet midlet;
    private static boolean started;

    /** The running MIDlet (starts the emulator with TestMidlet on the first call). */
    public static synchronized MIDlet midlet() {
        if (midlet == null) {
            start(TestMidlet.class.getName());
            midlet = TestMidlet.started;
            if (midlet == null) {
                throw new IllegalStateException("the emulator did not start the test MIDlet");
            }
        }
        return midlet;
    }

    /**
     * Starts the emulator with the MIDlet class named, before it the emulator's own arguments (e.g.
     * "--resizableDevice", "240", "320", "--propertiesjad", "xmessage.jad"); returns once the MIDlet
     * is constructed and started.
     */
    public static synchronized void start(String midletClass, String... emulatorArgs) {
        if (started) {
            throw new IllegalStateException("the emulator runs one MIDlet a JVM");
        }
        started = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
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
                return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common emulator = new Common(context);
        ArrayList<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory"));
        args.addAll(Arrays.asList(emulatorArgs));
        args.add(midletClass);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** A plain screen standing for the game's own screen. */
    public static Form gameScreen() {
        midlet();
        return new Form("game");
    }

    /** What the display shows, once a change asked for has been made (it is made on the emulator's event thread). */
    public static Object current(Object expected) throws InterruptedException {
        Display display = Display.getDisplay(midlet());
        for (int i = 0; i < 100 && display.getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }

    /**
     * Types text on the phone's keypad into the native text entry that is open, through the emulator's
     * input method, and OKs it with the right soft key.
     */
    public static void type(String text) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int i = 0; i < text.length(); i++) {
            J2SEButton button = button(text.charAt(i), null, input.getInputMode());
            input.buttonPressed(button, text.charAt(i));
            input.buttonReleased(button, text.charAt(i));
        }
        J2SEButton ok = button('\0', "SOFT2", 0);
        input.buttonPressed(ok, '\0');
        input.buttonReleased(ok, '\0');
    }

    private static J2SEButton button(char c, String name, int mode) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) b;
            if (name != null ? name.equals(button.getName()) : button.isChar(c, mode)) {
                return button;
            }
        }
        throw new AssertionError("no key for " + (name != null ? name : String.valueOf(c)));
    }

    public static final class TestMidlet extends MIDlet {
        static TestMidlet started;

        protected void startApp() {
            // the display is made at start, as a MIDlet (the game's XMessage) does, not on whichever
            // thread asks for it first
            Display.getDisplay(this);
            started = this;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
