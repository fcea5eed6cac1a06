package belrinex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import testsupport.Emulator;

/**
 * The phone's keys in the emulator, taking the paths its keypad takes (the display's key events, the
 * input method for the text entry), and waiting for what the SDK screen shows.
 */
final class Keypad {
    static final int LEFT_SOFT = -6;

    private Keypad() {
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Emulator.midlet()).getDisplayAccess();
    }

    static Canvas2 canvas() {
        return Display2.getInstance().getCanvas();
    }

    /**
     * Presses and lets go of a key of the SDK screen, once the phone shows it (the SDK makes it
     * current after building its page, which can be seen first), and waits until the phone has
     * handled it.
     */
    static void key(int keyCode) throws InterruptedException {
        assertSame("the SDK screen is not shown", canvas(), Emulator.current(canvas()));
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /** Waits until the events given to the phone so far are handled (its event thread gets here). */
    static void settle() {
        final CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(Emulator.midlet()).callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        try {
            assertTrue("the phone is stuck", handled.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the key of a game action (Canvas.FIRE, DOWN, ...). */
    static void press(int gameAction) throws InterruptedException {
        key(canvas().getKeyCode(gameAction));
    }

    /** Moves the focus down to w. */
    static void focus(Widget w) throws InterruptedException {
        for (int i = 0; i < 20 && !((Component) w).focused; i++) {
            press(Canvas.DOWN);
        }
        assertTrue("can't reach " + w.getAttribute("id"), ((Component) w).focused);
    }

    /** Moves the focus down to field, opens its text entry, types text on the keypad and OKs it. */
    static void typeInto(Widget field, String text) throws InterruptedException {
        focus(field);
        press(Canvas.FIRE);
        for (int i = 0; i < 100 && !(display().getCurrent() instanceof TextBox); i++) {
            Thread.sleep(20);
        }
        assertTrue("no text entry open", display().getCurrent() instanceof TextBox);
        Emulator.type(text);
        settle();
        assertSame(canvas(), Emulator.current(canvas()));
    }

    /** Waits for the widget with id on the SDK screen. */
    static Widget await(String id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (Display2.LOCK) {
                Widget w = ((Widget) canvas().root).findWidget(id);
                if (w != null && (w.firstChild != null || !(w instanceof ListBox))) {
                    return w;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + id + " on the SDK screen");
    }

    /** Waits for a message with text on the SDK screen (messages already there may differ). */
    static void awaitMessage(String text) throws InterruptedException {
        String seen = null;
        for (int i = 0; i < 500; i++) {
            synchronized (Display2.LOCK) {
                for (Widget w = ((Widget) canvas().root).firstChild; w != null; w = w.nextSibling) {
                    if (w instanceof Timer2) {
                        seen = ((TextElement) w.firstChild).getText();
                        if (text.equals(seen)) {
                            return;
                        }
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message \"" + text + "\" on the SDK screen, last seen: " + seen);
    }
}
