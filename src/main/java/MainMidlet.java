/*
 * Runs the MIDlet: the constructor stores this object in the static instance field, startApp shows
 * a new GameCanvas, and exitApp uses that field to destroy and end the MIDlet from any class.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
	public MainMidlet() {
		instance = this;
	}
	public void startApp() {
		Display display = Display.getDisplay(this);
		display.setCurrent(new GameCanvas());
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public static void exitApp() {
		try {
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		} catch (MIDletStateChangeException e) {
			System.out.println("推出错误！");
		}
	}
	/**
	 * Set by the constructor and cleared by exitApp after notifyDestroyed.
	 */
	public static MainMidlet instance;
}
