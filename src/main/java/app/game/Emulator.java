/*
 * Holds the whole emulated machine in static fields: PRG memory, sprite RAM, a memory map of
 * pattern and nametable banks, bank offsets and cartridge settings read from the header. attach
 * builds the tables, picks a renderer and creates the Cpu. parseHeader then fills the cartridge
 * fields, and loadRom uses them together with that cpu and renderer. startGame and loadState start
 * or resume the cpu thread, and playing and frameDone carry the frame handshake with callers such
 * as waitForFrame.
 */
package app.game;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Machine state is held in statics; subclasses load, save and restore the games.
 */
public abstract class Emulator {
	public static byte[] prgRom;
	public static byte[] spriteRam;
	public static byte[][][] memoryMap;
	
	private static byte[][] ramBanks;
	public static int[] bankOffsets;
	
	public static int prgBankCount;
	public static int chrBankCount;
	public static int mapperNumber;
	public static boolean horizontalMirroring;
	public static boolean fourScreen;
	
	/** True while the emulator is attached and not disposed. */
	public static boolean running;

	public static boolean playing;
	public static boolean frameDone;
	
	public static Object canvas;
	
	public static String romName;
	public static int romId;
	
	public static Cpu cpu;
	public static TileRenderer renderer;
	public static DataSink mapper;
	
	public static long frameStartTime;
	public static long elapsedTime;
	
	public Emulator() {
		playing = false;
		// frameDone always starts as the opposite of playing.
		frameDone = !playing;

		SharedBuffer.buffer = new byte[8];
	}

	public abstract boolean loadGame(int id, String name, String resource);
	
	public abstract int saveState(String gameName, int slot);
	
	public abstract int restoreState(String gameName, int slot);
	
	public abstract int getSaveTime(String gameName, int slot);
	
	public final void attach(Object canvas) {
		this.canvas = canvas;
		// The tables come first because createRenderer and createCpu pass memoryMap and spriteRam
		// into their constructors.
		initTables();
		createRenderer();
		createCpu();
		running = true;
	}

	private void initTables() {
		spriteRam = new byte[256];

		bankOffsets = new int[8];
		// Slot i gets -(i * 0x2000), and slot 3 gets 0x800 - 0x6000 = -0x5800; allocatePrg later
		// overwrites slots 4 to 7.
		for (int i = 0; i < bankOffsets.length; i++) {
			if (i == 3) {
				bankOffsets[i] = 0x800 - (i << 13);
			} else {
				bankOffsets[i] = -(i << 13);
			}
		}

		allocateBanks();
	}

	private void createRenderer() {
		// Screens wider than 220 pixels get FullRenderer and narrower ones get TileRenderer2; the
		// canvas must be a GameCanvas or the cast throws.
		if (((GameCanvas) canvas).getWidth() > 220) {
			renderer = new FullRenderer(memoryMap, spriteRam, canvas);
		} else {
			renderer = new TileRenderer2(memoryMap, spriteRam, canvas);
		}
	}

	private void createCpu() {
		cpu = new Cpu(renderer, memoryMap, spriteRam);
	}

	/**
	 * Bytes 0 to 2 must spell NES and byte 3 must be 0x1A; if any check fails it returns false
	 * before any field is changed.
	 */
	public static final boolean parseHeader(byte[] data) {
		if (data == null) {
			return false;
		}
		if (data.length < 16) {
			return false;
		}

		String ident = "";
		byte[] src = data;

		ident += (char) src[0];
		ident += (char) src[1];
		ident += (char) src[2];

		if (!ident.equals("NES")) {
			return false;
		}

		if (src[3] != 0x1a) {
			return false;
		}

		prgBankCount = src[4];
		chrBankCount = src[5];

		// horizontalMirroring is true when bit 0 of byte 6 is clear.
		horizontalMirroring = (src[6] & 1) == 0;
		fourScreen = (src[6] & 8) > 0;

		// Byte 7 is cleared in the caller's array when its low nibble exceeds 2, or when it is 16
		// or more while byte 9 is nonzero, so its high nibble then adds nothing to the mapper
		// number.
		if ((src[7] & 15) > 2 || src[7] >= 16 && src[9] != 0) {
			src[7] = 0;
		}

		// Example: byte 6 = 0x41 and byte 7 = 0x10 give 4 + 16 = mapper 20.
		mapperNumber = (((src[6] & 255) >>> 4) + (src[7] & 240));
		return true;
	}

	/**
	 * Needs parseHeader and attach first, since it reads the header fields and uses cpu and
	 * renderer.
	 */
	public static final void loadRom() {
		mapper = MapperFactory.create(mapperNumber);

		allocatePrg(prgBankCount);

		// Horizontal mirroring gives 0, vertical gives 1, and fourScreen adds 2.
		renderer.setMirroring((fourScreen ? 2 : 0) + (horizontalMirroring ? 0 : 1));

		cpu.setMapper(mapper);

		resetRamBanks();

		System.gc();
	}

	public static final void allocatePrg(int prgBanks) {
		// 10240 bytes come before 16 KB per PRG bank; with 2 banks the array is 43008 bytes.
		prgRom = new byte[10240 + (prgBanks * 0x4000)];

		cpu.setMemory(prgRom);

		bankOffsets[4] = -0x5800;
		bankOffsets[5] = -0x5800;
		// Slots 6 and 7 map the last two 8 KB pages: with 2 banks, 0xC000 plus slot 6's offset
		// gives 10240 + 16384 = 26624, and 0xE000 plus slot 7's offset gives 34816.
		bankOffsets[6] = 10240 + (((prgBanks * 2) - 2) << 13) - 0xC000;
		bankOffsets[7] = 10240 + (((prgBanks * 2) - 1) << 13) - 0xE000;
	}

	public static final void allocateBanks() {
		memoryMap = new byte[4][][];

		memoryMap[0] = new byte[1][4096];
		memoryMap[1] = new byte[1][4096];
		// These four slots stay empty until resetRamBanks points them at the two ramBanks arrays.
		memoryMap[2] = new byte[4][];

		ramBanks = new byte[2][];

		ramBanks[0] = new byte[4096];
		ramBanks[1] = new byte[4096];

		memoryMap[3] = new byte[1][4096];
	}

	public static final void resetRamBanks() {
		for (int i = 0; i < 4096; i++) {
			ramBanks[0][i] = 0;
			ramBanks[1][i] = 0;
		}

		// Horizontal mirroring shares one bank between slots 0 and 1 and the other between slots 2
		// and 3; vertical mirroring pairs 0 with 2 and 1 with 3.
		if (horizontalMirroring) {
			memoryMap[2][0] = memoryMap[2][1] = ramBanks[0];
			memoryMap[2][2] = memoryMap[2][3] = ramBanks[1];
		} else {
			memoryMap[2][0] = memoryMap[2][2] = ramBanks[0];
			memoryMap[2][1] = memoryMap[2][3] = ramBanks[1];
		}
	}

	public static final void startGame() {
		if (cpu.isStarted()) {
			cpu.prepare();
			resume();
		} else {
			playing = true;
			frameDone = !playing;
			cpu.prepare();
			Thread cpuThread;
			(cpuThread = new Thread(cpu)).setPriority(6);
			cpuThread.start();
		}
		frameStartTime = System.currentTimeMillis();
		elapsedTime = 0;
	}
	
	/**
	 * On a first start the thread runs before the state is restored, and playing becomes true only
	 * afterwards.
	 */
	public final void loadState(String gameName, int slot) {
		if (cpu.isStarted()) {
			restoreState(gameName, slot);
			resume();
		} else {
			Thread cpuThread = null;
			(cpuThread = new Thread(cpu)).setPriority(6);
			cpuThread.start();
			restoreState(gameName, slot);
			playing = true;
			frameDone = !playing;
			frameStartTime = System.currentTimeMillis();
		}
	}

	public final void waitForFrame() {
		playing = false;
		// Whole seconds only: a run that began 2500 ms ago adds 2. The loop then blocks until
		// frameDone turns true.
		elapsedTime = (elapsedTime + (System.currentTimeMillis() - frameStartTime) / 1000);

		while (!frameDone) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static final void resume() {
		playing = true;
		frameStartTime = System.currentTimeMillis();
	}
	
	/**
	 * The arrays are dropped, so attach must run again before the emulator is reused.
	 */
	public final void dispose() {
		running = false;
		if (cpu != null) {
			cpu.stop();
		}
		prgRom = null;
		spriteRam = null;
		memoryMap = null;
		if (renderer != null) {
			renderer.release();
		}
	}

	public final boolean isFrameRunning() {
		if (!frameDone) {
			return true;
		}
		return false;
	}
	
	public static final String getRomName() {
		return romName;
	}
	
	public static final int getRomId() {
		return romId;
	}

}
