/*
 * MIDlet entry point: the constructor creates the GameScreen, starts it on its own thread and
 * makes it current on the shared static display. Lifecycle calls are passed on to that screen, and
 * destroyApp calls Input.stop2.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMessage extends MIDlet {
	public static GameScreen gameCanvas;

	public static Display display = null;

	public static Thread gameThread;

	public XMessage() {
		gameCanvas = new GameScreen(this);
		gameThread = new Thread(gameCanvas);
		gameThread.start();
		display = Display.getDisplay(this);
		display.setCurrent(gameCanvas);
	}

	public void startApp() {
		gameCanvas.showNotify();
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		Input.stop2();

	}
}
