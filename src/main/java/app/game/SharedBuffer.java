package app.game;

/**
 * The pad buttons, one byte each (A, B, Select, Start, Up, Down, Left, Right), filled by the Cpu
 * once a frame and read back through 0x4016.
 */
public final class SharedBuffer {
	public static byte[] buffer;
}
