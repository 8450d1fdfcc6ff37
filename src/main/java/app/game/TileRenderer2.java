package app.game;

/**
 * Screens 220 pixels wide or less: FullRenderer's picture at three quarters of its size, every
 * fourth column and line left out, drawn from the top left.
 */
public final class TileRenderer2 extends FullRenderer {
	private final int[] frame = new int[192 * 168];

	public TileRenderer2(byte[][][] memoryMap, byte[] spriteRam, Object canvas) {
		super(memoryMap, spriteRam, canvas);
	}

	protected final void showFrame() {
		int dst = 0;
		for (int y = 0; y < 224; y++) {
			if ((y & 3) == 3) {
				continue;
			}
			// Screen column x is buffer column x + 8 of buffer line y + 8.
			int src = 2056 + (y << 8);
			for (int x = 0; x < 248; x++) {
				if ((x & 3) != 3) {
					frame[dst++] = buffer[src + x];
				}
			}
			dst += 6;
		}
		graphics.drawRGB(frame, 0, 192, 0, 0, Math.min(192, view.width), 168, false);
		view.repaint(0, 0, 192, 168);
	}
}
