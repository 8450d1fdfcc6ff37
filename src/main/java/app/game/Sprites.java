package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the images of the pack and draws them by index.
 */
public final class Sprites {
	private static Image[] images;

	public static final void loadImages(String url) {
		images = ImageLoader.loadImages(url);
	}

	public static final void drawImage(Graphics g, int index, int x, int y, int anchor) {
		g.drawImage(images[index], x, y, anchor);
	}

	public static final void drawImageRegion(Graphics g, int index, int srcX, int srcY, int width, int height, int x, int y, int transform, int anchor) {
		g.drawRegion(images[index], srcX, srcY, width, height, transform, x, y, anchor);
	}
}
