package app.game;

import javax.microedition.lcdui.Display;

import mfc.platform.midp20.JuicenesMIDlet;

/**
 * Creates the game list and shows it.
 */
public final class Launcher {
	/** The canvas on screen; the Cpu reads its key states. */
	public static GameMenuCanvas host;

	public static final void start(JuicenesMIDlet midlet) {
		host = new GameMenuCanvas();
		midlet.setApp(host);
		Display.getDisplay(midlet).setCurrent(host);
	}
}
