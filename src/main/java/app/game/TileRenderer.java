package app.game;

/**
 * The PPU's picture: the registers a line is drawn with, the nametable layout, the attribute
 * table, the palettes as RGB and the decoded tiles. Subclasses draw the lines.
 */
public abstract class TileRenderer {
	/** The 64 NES colours as RGB. */
	public static final int[] nesColors = {
		0x7C7C7C, 0x0000FC, 0x0000BC, 0x4428BC, 0x940084, 0xA80020, 0xA81000, 0x881400,
		0x503000, 0x007800, 0x006800, 0x005800, 0x004058, 0x000000, 0x000000, 0x000000,
		0xBCBCBC, 0x0078F8, 0x0058F8, 0x6844FC, 0xD800CC, 0xE40058, 0xF83800, 0xE45C10,
		0xAC7C00, 0x00B800, 0x00A800, 0x00A844, 0x008888, 0x000000, 0x000000, 0x000000,
		0xF8F8F8, 0x3CBCFC, 0x6888FC, 0x9878F8, 0xF878F8, 0xF85898, 0xF87858, 0xFCA044,
		0xF8B800, 0xB8F818, 0x58D854, 0x58F898, 0x00E8D8, 0x787878, 0x000000, 0x000000,
		0xFCFCFC, 0xA4E4FC, 0xB8B8F8, 0xD8B8F8, 0xF8B8F8, 0xF8A4C0, 0xF0D0B0, 0xFCE0A8,
		0xF8D878, 0xD8F878, 0xB8F8B8, 0xB8F8D8, 0x00FCFC, 0xF8D8F8, 0x000000, 0x000000
	};

	/** The PPU memory: pattern tables, nametables and palette RAM. */
	protected byte[][][] tileData;
	/** The sprite RAM. */
	protected byte[] spriteRam;

	/** The control register (0x2000). */
	public int control;
	/** The mask register (0x2001). */
	public int mask;
	/** The horizontal scroll; scrollX >>> 8 counts whole screens. */
	public int scrollX;
	/** The vertical scroll, 0-239. */
	public int scrollY;

	/** nameTables[n][h + 4*v]: the address of the nametable h screens right and v down from n. */
	public int[][] nameTables = new int[4][8];
	/** For each tile of a nametable, its attribute byte and the shift of its 2-bit field. */
	public int[][] pairTable = new int[960][2];

	/** The RGB of the 16 background and the 16 sprite palette entries. */
	public int[] backgroundPalette = new int[16];
	public int[] spritePalette = new int[16];

	protected int[] buffer;
	protected int[][] tilePixels;

	public TileRenderer(byte[][][] memoryMap, byte[] spriteRam, Object canvas) {
		tileData = memoryMap;
		this.spriteRam = spriteRam;
		setMirroring(2);
		for (int tile = 0; tile < 960; tile++) {
			int row = tile >> 5;
			int col = tile & 31;
			pairTable[tile][0] = ((row >> 2) << 3) + (col >> 2);
			pairTable[tile][1] = ((row & 2) << 1) | (col & 2);
		}
		setup();
	}

	public abstract void setup();

	/** Decodes all 512 tiles again. */
	public abstract void reset();

	public abstract void drawLine(int line);

	/**
	 * Lays out the nametables for a mirroring mode: 0 and 1 fold the screens side by side or one
	 * above the other onto one, 2 and 3 (four screens) keep all four.
	 */
	public final void setMirroring(int mode) {
		for (int n = 0; n < 4; n++) {
			for (int i = 0; i < 8; i++) {
				int h = ((n & 1) + (i & 3)) & 1;
				int v = ((n >> 1) + (i >> 2)) & 1;
				if (mode == 0) {
					h = 0;
				} else if (mode == 1) {
					v = 0;
				}
				nameTables[n][i] = 0x2000 + (h << 10) + (v << 11);
			}
		}
	}

	public final void refreshPatterns() {
		reset();
	}

	public final void release() {
		buffer = null;
		tilePixels = null;
	}
}
