package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import belrinex.Component;
import belrinex.Display2;
import belrinex.Widget;
import standin.HttpStandIn;
import testsupport.Emulator;

/**
 * The start as the README gives it, headless: the game's MIDlet in MicroEmulator (240x320, the
 * project's JAD) against the HTTP and world stand-ins, driven by the phone's keys alone from the
 * sound prompt to the world, where the player walks through the town's door. Every exception the
 * program prints on the way fails the test, except the option store missing on a first run (the
 * game reads it before anything was saved and prints that).
 */
public class StartTest {
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static PrintStream out;
    private static PrintStream err;
    private static HttpStandIn standIn;

    @BeforeClass
    public static void startTheGame() throws Exception {
        out = System.out;
        err = System.err;
        PrintStream both = new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (output) {
                    output.write(b);
                }
            }

            public void write(byte[] b, int off, int len) {
                synchronized (output) {
                    output.write(b, off, len);
                }
            }
        }, true, "UTF-8");
        System.setOut(both);
        System.setErr(both);
        standIn = HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
        Emulator.start(XMessage.class.getName(), "--resizableDevice", "240", "320", "--propertiesjad", "xmessage.jad");
    }

    @AfterClass
    public static void stop() {
        Input.stop2();
        standIn.stop();
        System.setOut(out);
        System.setErr(err);
    }

    @Test
    public void keysLeadFromTheSoundPromptThroughSignInAndANewRoleIntoTheWorldAndThroughADoor() throws Exception {
        await("the sound prompt", () -> GameScreen.currentState == 0 && GameScreen.loadState == 1);
        key(LEFT_SOFT);
        await("the SDK's init message", () -> GameScreen.isLoggedIn && GameScreen.needsRedraw && BagScreen.getStep() == 2);
        key(LEFT_SOFT);
        await("the intro", () -> GameScreen.currentState == 2 && !GameScreen.needsRedraw);
        for (int i = 0; i < 8 && GameScreen.loadPhase != 0; i++) { // the intro plays on while the message is up
            key(RIGHT_SOFT);
        }
        await("the title menu", () -> GameScreen.loadPhase == 0 && GameScreen.overlayMode == 0);
        assertEquals(240, XMessage.gameCanvas.getWidth());
        assertEquals(320, XMessage.gameCanvas.getHeight());

        GameScreen.isLoggedIn = false; // as when 进入游戏 comes before the SDK's init has answered
        key(LEFT_SOFT);
        GameScreen.isLoggedIn = true;
        await("the title menu with the wait message", () -> GameScreen.overlayMode == 0 && GameScreen.needsRedraw
                && BagScreen.getStep() == 2);
        key(LEFT_SOFT);
        await("the message closed", () -> !GameScreen.needsRedraw);

        key(LEFT_SOFT); // 进入游戏: the SDK's sign-in page
        typeInto(sdkWidget("account"), "tester");
        typeInto(sdkWidget("password"), "secret123");
        focus(sdkWidget("login"));
        key(XMessage.gameCanvas.getKeyCode(Canvas.FIRE));
        await("the server list", () -> GameScreen.currentState == 3 && BagScreen.guildList.hasItems() && !GameScreen.timerActive);

        key(LEFT_SOFT);
        await("the role screen", () -> GameScreen.currentState == 4 && !GameScreen.timerActive);
        assertTrue("slot 0 is empty", GameScreen.intTable[0] < 0);
        key(LEFT_SOFT); // the creation form
        await("the creation form", () -> GameScreen.loadStep == 1);
        key(XMessage.gameCanvas.getKeyCode(Canvas.DOWN));
        key(XMessage.gameCanvas.getKeyCode(Canvas.DOWN));
        assertEquals(2, GameScreen.fieldIndex);
        key(LEFT_SOFT); // the name's text entry
        type("hero");
        await("the name in the form", () -> "hero".equals(GameScreen.menuLabels[0]) && GameScreen.challengeState == 0);
        key(XMessage.gameCanvas.getKeyCode(Canvas.DOWN));
        key(LEFT_SOFT); // create
        await("the new role in the list", () -> GameScreen.loadStep == 0 && GameScreen.intTable[0] >= 0 && !GameScreen.timerActive);
        key(LEFT_SOFT); // enter

        await("the town", () -> GameScreen.currentState == 8 && SceneManager.mapNumber == 0 && !SceneManager.isTransitioning()
                && !GameScreen.timerActive);
        for (int i = 0; i < 30 && (GameScreen.modeSetting < 10 || GameScreen.hasActiveMessage); i++) {
            key(XMessage.gameCanvas.getKeyCode(Canvas.FIRE)); // each key moves the town's tutorial on, or closes its box
        }
        final int y = SceneManager.playerObject.posY;
        display().keyPressed(XMessage.gameCanvas.getKeyCode(Canvas.DOWN)); // held
        await("a step down", () -> SceneManager.playerObject.posY > y);
        await("the town's door, straight below, and the map behind it", () -> SceneManager.mapNumber != 0
                && !SceneManager.isTransitioning() && !GameScreen.timerActive);
        display().keyReleased(XMessage.gameCanvas.getKeyCode(Canvas.DOWN));
        assertEquals(8, GameScreen.currentState);
        assertNoException();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and lets go of a key, and waits until the phone and then the game's loop have had it. */
    private static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    private static void settle() throws InterruptedException {
        final CountDownLatch handled = new CountDownLatch(1);
        XMessage.display.callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        assertTrue("the phone is stuck", handled.await(5, TimeUnit.SECONDS));
        final int frame = Input.frameCount;
        await("two frames", () -> Input.frameCount >= frame + 2);
    }

    /** The widget with id on the SDK screen, once it is there. */
    private static Widget sdkWidget(final String id) throws Exception {
        final Widget[] found = new Widget[1];
        await("\"" + id + "\" on the SDK screen", () -> {
            try {
                found[0] = ((Widget) Display2.getInstance().getCanvas().root).findWidget(id);
            } catch (RuntimeException stillBuilding) {
                found[0] = null;
            }
            return found[0] != null && XMessage.display.getCurrent() == Display2.getInstance().getCanvas();
        });
        return found[0];
    }

    private static void focus(Widget w) throws InterruptedException {
        for (int i = 0; i < 20 && !((Component) w).focused; i++) {
            key(XMessage.gameCanvas.getKeyCode(Canvas.DOWN));
        }
        assertTrue("can't reach " + w.getAttribute("id"), ((Component) w).focused);
    }

    private static void typeInto(Widget field, String text) throws Exception {
        focus(field);
        key(XMessage.gameCanvas.getKeyCode(Canvas.FIRE));
        type(text);
        await("the SDK screen again", () -> XMessage.display.getCurrent() == Display2.getInstance().getCanvas());
    }

    /** Types text on the keypad into the native text entry that is opening, and OKs it (right soft key). */
    private static void type(String text) throws Exception {
        await("a text entry", () -> XMessage.display.getCurrent() instanceof TextBox);
        Emulator.type(text);
        settle();
    }

    /** Waits up to 20 s for what is named, failing at once when the program prints an exception. */
    private static void await(String what, Callable<Boolean> reached) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            assertNoException();
            try {
                if (reached.call()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Thread.sleep(20);
        }
        fail("did not reach " + what + " (state " + GameScreen.currentState + ", phase " + GameScreen.loadPhase + ", waiting "
                + GameScreen.timerActive + ", message " + GameScreen.needsRedraw + ", map " + SceneManager.mapNumber + ", tutorial "
                + GameScreen.modeSetting + ", player at " + (SceneManager.playerObject == null ? "-"
                : SceneManager.playerObject.posX + "," + SceneManager.playerObject.posY) + ", message box " + GameScreen.hasActiveMessage + ")\n" + tail());
    }

    /** Fails with the first exception the program printed, other than the first run's missing option store. */
    private static void assertNoException() {
        String[] lines = printed().split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("at ") || !(line.matches("[\\w.$]+(Exception|Error)(:.*)?") || line.startsWith("Exception in thread")
                    || line.contains("\u4e3b\u903b\u8f91\u9519\u8bef"))) {
                continue;
            }
            StringBuilder trace = new StringBuilder(line);
            for (int j = i + 1; j < lines.length && lines[j].startsWith("\tat "); j++) {
                trace.append('\n').append(lines[j]);
            }
            if (!trace.toString().contains("at unnamed.Input.loadRecord(")) {
                fail("the program threw:\n" + trace);
            }
        }
    }

    private static String printed() {
        synchronized (output) {
            try {
                return output.toString("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String tail() {
        String s = printed();
        return s.substring(Math.max(0, s.length() - 3000));
    }
}
