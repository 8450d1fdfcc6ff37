package app.game;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The 6502 and the PPU registers. As a Runnable it runs frames while Emulator.playing is true,
 * idles otherwise, and serves the save and load requests either way.
 */
public final class Cpu implements Runnable {
	/** The canvas whose key states fill the pad. */
	public static GameCanvas host;

	public volatile boolean loadPending;
	public volatile boolean savePending;

	/** The Cpu's own state block: registers, PPU registers and latches, PRG window offsets. */
	public byte[] state = new byte[23 * 4];

	/** Addressing mode of each opcode; 'i' is implied or accumulator. */
	private static final String modes =
		"iIiiizzii#iiiaai" + "rJiiixxiiYiiiXXi" + "aIiizzzii#iiaaai" + "rJiiixxiiYiiiXXi"
		+ "iIiiizzii#iiaaai" + "rJiiixxiiYiiiXXi" + "iIiiizzii#iinaai" + "rJiiixxiiYiiiXXi"
		+ "iIiizzziiiiiaaai" + "rJiixxyiiYiiiXii" + "#I#izzzii#iiaaai" + "rJiixxyiiYiiXXYi"
		+ "#Iiizzzii#iiaaai" + "rJiiixxiiYiiiXXi" + "#Iiizzzii#iiaaai" + "rJiiixxiiYiiiXXi";

	/** Base cycle count of each opcode. */
	private static final String cycleCounts =
		"7628335532224466" + "2528446624274477" + "6628335542224466" + "2528446624274477"
		+ "6628335532223466" + "2528446624274477" + "6628335542225466" + "2528446624274477"
		+ "2626333322224444" + "2626444425255555" + "2626333322224444" + "2525444424244444"
		+ "2628335522224466" + "2528446624274477" + "2628335522224466" + "2528446624274477";

	private static final int[] branchFlags = { 0x80, 0x40, 0x01, 0x02 };

	/** The keys of A, B, Select, Start, Up, Down, Left and Right; Select has none. */
	private static final int[] buttons = { GameCanvas.GAME_D_PRESSED, GameCanvas.GAME_C_PRESSED, 0,
			GameCanvas.FIRE_PRESSED, GameCanvas.UP_PRESSED, GameCanvas.DOWN_PRESSED, GameCanvas.LEFT_PRESSED,
			GameCanvas.RIGHT_PRESSED };

	private TileRenderer renderer;
	private byte[][][] memoryMap;
	private byte[] spriteRam;
	private byte[] memory;
	private DataSink mapper;
	private Thread thread;
	private boolean stopped;

	private int a, x, y, s, p, pc, cycles;
	private int control, mask, status, oamAddress, scrollX, scrollY, address, highAddress, readBuffer;
	private boolean latch;
	private boolean chrDirty;
	private int padIndex;

	public Cpu(TileRenderer renderer, byte[][][] memoryMap, byte[] spriteRam) {
		this.renderer = renderer;
		this.memoryMap = memoryMap;
		this.spriteRam = spriteRam;
	}

	public final void setMemory(byte[] prgRom) {
		memory = prgRom;
	}

	public final void setMapper(DataSink mapper) {
		this.mapper = mapper;
	}

	public final boolean isStarted() {
		return thread != null && thread.isAlive();
	}

	/** Resets the registers and starts at the vector at 0xFFFC. */
	public final void prepare() {
		a = x = y = cycles = 0;
		s = 0xFD;
		p = 0x24;
		control = mask = status = oamAddress = scrollX = scrollY = address = readBuffer = 0;
		latch = false;
		pc = read(0xFFFC) | (read(0xFFFD) << 8);
	}

	public final void stop() {
		stopped = true;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public final void run() {
		thread = Thread.currentThread();
		long frames = 0;
		long start = System.currentTimeMillis();
		while (!stopped) {
			if (savePending) {
				saveState();
				savePending = false;
			}
			if (loadPending) {
				loadState();
				loadPending = false;
			}
			if (Emulator.playing) {
				Emulator.frameDone = false;
				frame();
				long wait = start + (++frames * 1000) / 60 - System.currentTimeMillis();
				if (wait < -200) {
					// Too far behind: pace from now on.
					frames = 0;
					start = System.currentTimeMillis();
				}
				sleep(wait);
			} else {
				Emulator.frameDone = true;
				frames = 0;
				start = System.currentTimeMillis();
				sleep(20);
			}
		}
	}

	private static void sleep(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Runs one frame of 262 lines, drawing lines 0-239. */
	final void frame() {
		readPad();
		for (int line = 0; line < 262; line++) {
			if (line < 240) {
				if (line == (spriteRam[0] & 255) + 1 && (mask & 0x18) == 0x18) {
					status |= 0x40;
				}
				if (chrDirty) {
					chrDirty = false;
					renderer.refreshPatterns();
				}
				renderer.control = control;
				renderer.mask = mask;
				renderer.scrollX = scrollX;
				renderer.scrollY = scrollY;
				renderer.drawLine(line);
			} else if (line == 241) {
				status |= 0x80;
				if ((control & 0x80) != 0) {
					interrupt(0xFFFA);
				}
			} else if (line == 261) {
				status = 0;
			}
			execute(114);
		}
	}

	private void readPad() {
		if (host == null) {
			return;
		}
		int keys = host.getKeyStates();
		for (int i = 0; i < 8; i++) {
			SharedBuffer.buffer[i] = (byte) ((keys & buttons[i]) != 0 ? 1 : 0);
		}
	}

	/** Runs instructions until the given number of cycles has passed. */
	final void execute(int count) {
		cycles += count;
		while (cycles > 0) {
			int spent = step();
			cycles -= spent;
		}
	}

	private void interrupt(int vector) {
		push(pc >> 8);
		push(pc & 0xFF);
		push((p & 0xEF) | 0x20);
		p |= 0x04;
		pc = read(vector) | (read(vector + 1) << 8);
		cycles -= 7;
	}

	/** Runs one instruction and answers its cycles. */
	private int step() {
		int op = read(pc);
		pc = (pc + 1) & 0xFFFF;
		int count = cycleCounts.charAt(op) - '0';
		int addr = 0;
		int base;
		switch (modes.charAt(op)) {
			case '#':
				addr = pc;
				pc++;
				break;
			case 'z':
				addr = read(pc++);
				break;
			case 'x':
				addr = (read(pc++) + x) & 0xFF;
				break;
			case 'y':
				addr = (read(pc++) + y) & 0xFF;
				break;
			case 'a':
				addr = word(pc);
				pc += 2;
				break;
			case 'X':
			case 'Y':
				base = word(pc);
				pc += 2;
				addr = (base + (modes.charAt(op) == 'X' ? x : y)) & 0xFFFF;
				// Reads pay one more cycle when the index crosses a page.
				if (count == 4 && (addr & 0xFF00) != (base & 0xFF00)) {
					count++;
				}
				break;
			case 'I':
				base = (read(pc++) + x) & 0xFF;
				addr = read(base) | (read((base + 1) & 0xFF) << 8);
				break;
			case 'J':
				base = read(pc++);
				base = read(base) | (read((base + 1) & 0xFF) << 8);
				addr = (base + y) & 0xFFFF;
				if (count == 5 && (addr & 0xFF00) != (base & 0xFF00)) {
					count++;
				}
				break;
			case 'n':
				// The pointer's high byte comes from the same page.
				base = word(pc);
				addr = read(base) | (read((base & 0xFF00) | ((base + 1) & 0xFF)) << 8);
				break;
			case 'r':
				addr = (pc + 1 + (byte) read(pc)) & 0xFFFF;
				pc++;
				if (((p & branchFlags[op >> 6]) != 0) == ((op & 0x20) != 0)) {
					count += (addr & 0xFF00) != (pc & 0xFF00) ? 2 : 1;
					pc = addr;
				}
				return count;
		}
		pc &= 0xFFFF;
		int v;
		switch (op) {
			case 0x69: case 0x65: case 0x75: case 0x6D: case 0x7D: case 0x79: case 0x61: case 0x71:
				add(read(addr));
				break;
			case 0xE9: case 0xE5: case 0xF5: case 0xED: case 0xFD: case 0xF9: case 0xE1: case 0xF1:
				add(read(addr) ^ 0xFF);
				break;
			case 0x29: case 0x25: case 0x35: case 0x2D: case 0x3D: case 0x39: case 0x21: case 0x31:
				setNZ(a &= read(addr));
				break;
			case 0x09: case 0x05: case 0x15: case 0x0D: case 0x1D: case 0x19: case 0x01: case 0x11:
				setNZ(a |= read(addr));
				break;
			case 0x49: case 0x45: case 0x55: case 0x4D: case 0x5D: case 0x59: case 0x41: case 0x51:
				setNZ(a ^= read(addr));
				break;
			case 0xC9: case 0xC5: case 0xD5: case 0xCD: case 0xDD: case 0xD9: case 0xC1: case 0xD1:
				compare(a, read(addr));
				break;
			case 0xE0: case 0xE4: case 0xEC:
				compare(x, read(addr));
				break;
			case 0xC0: case 0xC4: case 0xCC:
				compare(y, read(addr));
				break;
			case 0x24: case 0x2C:
				v = read(addr);
				p = (p & 0x3D) | (v & 0xC0) | ((a & v) == 0 ? 0x02 : 0);
				break;
			case 0xA9: case 0xA5: case 0xB5: case 0xAD: case 0xBD: case 0xB9: case 0xA1: case 0xB1:
				setNZ(a = read(addr));
				break;
			case 0xA2: case 0xA6: case 0xB6: case 0xAE: case 0xBE:
				setNZ(x = read(addr));
				break;
			case 0xA0: case 0xA4: case 0xB4: case 0xAC: case 0xBC:
				setNZ(y = read(addr));
				break;
			case 0x85: case 0x95: case 0x8D: case 0x9D: case 0x99: case 0x81: case 0x91:
				write(addr, a);
				break;
			case 0x86: case 0x96: case 0x8E:
				write(addr, x);
				break;
			case 0x84: case 0x94: case 0x8C:
				write(addr, y);
				break;
			case 0x0A: case 0x2A: case 0x4A: case 0x6A:
				a = shift(op, a);
				break;
			case 0x06: case 0x16: case 0x0E: case 0x1E: case 0x26: case 0x36: case 0x2E: case 0x3E:
			case 0x46: case 0x56: case 0x4E: case 0x5E: case 0x66: case 0x76: case 0x6E: case 0x7E:
				write(addr, shift(op, read(addr)));
				break;
			case 0xE6: case 0xF6: case 0xEE: case 0xFE:
				v = (read(addr) + 1) & 0xFF;
				write(addr, v);
				setNZ(v);
				break;
			case 0xC6: case 0xD6: case 0xCE: case 0xDE:
				v = (read(addr) - 1) & 0xFF;
				write(addr, v);
				setNZ(v);
				break;
			case 0xE8: setNZ(x = (x + 1) & 0xFF); break;
			case 0xCA: setNZ(x = (x - 1) & 0xFF); break;
			case 0xC8: setNZ(y = (y + 1) & 0xFF); break;
			case 0x88: setNZ(y = (y - 1) & 0xFF); break;
			case 0xAA: setNZ(x = a); break;
			case 0xA8: setNZ(y = a); break;
			case 0x8A: setNZ(a = x); break;
			case 0x98: setNZ(a = y); break;
			case 0xBA: setNZ(x = s); break;
			case 0x9A: s = x; break;
			case 0x48: push(a); break;
			case 0x08: push(p | 0x30); break;
			case 0x68: setNZ(a = pull()); break;
			case 0x28: p = (pull() & 0xEF) | 0x20; break;
			case 0x18: p &= ~0x01; break;
			case 0x38: p |= 0x01; break;
			case 0x58: p &= ~0x04; break;
			case 0x78: p |= 0x04; break;
			case 0xB8: p &= ~0x40; break;
			case 0xD8: p &= ~0x08; break;
			case 0xF8: p |= 0x08; break;
			case 0x4C: case 0x6C:
				pc = addr;
				break;
			case 0x20:
				push((pc - 1) >> 8);
				push((pc - 1) & 0xFF);
				pc = addr;
				break;
			case 0x60:
				v = pull();
				pc = ((v | (pull() << 8)) + 1) & 0xFFFF;
				break;
			case 0x00:
				pc = (pc + 1) & 0xFFFF;
				push(pc >> 8);
				push(pc & 0xFF);
				push(p | 0x30);
				p |= 0x04;
				pc = word(0xFFFE);
				break;
			case 0x40:
				p = (pull() & 0xEF) | 0x20;
				v = pull();
				pc = v | (pull() << 8);
				break;
		}
		return count;
	}

	private void setNZ(int v) {
		p = (p & 0x7D) | (v & 0x80) | (v == 0 ? 0x02 : 0);
	}

	/** ADC; SBC adds the complement. The NES 6502 has no decimal mode. */
	private void add(int v) {
		int r = a + v + (p & 1);
		p = (p & 0xBE) | (r > 0xFF ? 0x01 : 0) | (((a ^ r) & (v ^ r) & 0x80) != 0 ? 0x40 : 0);
		setNZ(a = r & 0xFF);
	}

	private void compare(int register, int v) {
		int r = register - v;
		p = (p & 0xFE) | (r >= 0 ? 0x01 : 0);
		setNZ(r & 0xFF);
	}

	/** ASL, ROL, LSR and ROR, told apart by bits 5 and 6 of the opcode. */
	private int shift(int op, int v) {
		int carry = p & 1;
		int r;
		if ((op & 0x40) == 0) {
			r = (v << 1) | ((op & 0x20) != 0 ? carry : 0);
			carry = v >> 7;
		} else {
			r = (v >> 1) | ((op & 0x20) != 0 ? carry << 7 : 0);
			carry = v & 1;
		}
		r &= 0xFF;
		p = (p & 0xFE) | carry;
		setNZ(r);
		return r;
	}

	private void push(int v) {
		memory[0x100 + s] = (byte) v;
		s = (s - 1) & 0xFF;
	}

	private int pull() {
		s = (s + 1) & 0xFF;
		return memory[0x100 + s] & 0xFF;
	}

	private int word(int addr) {
		return read(addr) | (read((addr + 1) & 0xFFFF) << 8);
	}

	final int read(int addr) {
		if (addr < 0x2000) {
			return memory[addr & 0x7FF] & 0xFF;
		}
		if (addr < 0x4000) {
			return readRegister(addr & 7);
		}
		if (addr < 0x6000) {
			if (addr == 0x4016) {
				return (padIndex < 8 ? SharedBuffer.buffer[padIndex++] : 1) | 0x40;
			}
			return 0;
		}
		return memory[addr + Emulator.bankOffsets[addr >> 13]] & 0xFF;
	}

	final void write(int addr, int v) {
		if (addr < 0x2000) {
			memory[addr & 0x7FF] = (byte) v;
		} else if (addr < 0x4000) {
			writeRegister(addr & 7, v);
		} else if (addr == 0x4014) {
			for (int i = 0; i < 256; i++) {
				spriteRam[(oamAddress + i) & 0xFF] = (byte) read((v << 8) + i);
			}
			cycles -= 513;
		} else if (addr == 0x4016) {
			padIndex = 0;
		} else if (addr >= 0x8000) {
			mapper.writeRegister(addr, v);
		} else if (addr >= 0x6000) {
			memory[addr + Emulator.bankOffsets[3]] = (byte) v;
		}
	}

	private int readRegister(int register) {
		int v = 0;
		if (register == 2) {
			v = status;
			status &= 0x7F;
			latch = false;
		} else if (register == 4) {
			v = spriteRam[oamAddress] & 0xFF;
		} else if (register == 7) {
			int at = address & 0x3FFF;
			if (at >= 0x3F00) {
				// Palette reads answer at once; the buffer takes the nametable byte below.
				v = ppuRead(at);
				readBuffer = ppuRead(at - 0x1000);
			} else {
				v = readBuffer;
				readBuffer = ppuRead(at);
			}
			address = (address + ((control & 4) != 0 ? 32 : 1)) & 0x7FFF;
		}
		return v;
	}

	private void writeRegister(int register, int v) {
		switch (register) {
			case 0:
				if ((status & 0x80) != 0 && (v & 0x80) != 0 && (control & 0x80) == 0) {
					interrupt(0xFFFA);
				}
				control = v;
				break;
			case 1:
				mask = v;
				break;
			case 3:
				oamAddress = v;
				break;
			case 4:
				spriteRam[oamAddress] = (byte) v;
				oamAddress = (oamAddress + 1) & 0xFF;
				break;
			case 5:
				if (latch) {
					scrollY = v < 240 ? v : 0;
				} else {
					scrollX = v;
				}
				latch = !latch;
				break;
			case 6:
				if (latch) {
					address = (highAddress << 8) | v;
				} else {
					highAddress = v & 0x3F;
				}
				latch = !latch;
				break;
			case 7:
				ppuWrite(address & 0x3FFF, v);
				address = (address + ((control & 4) != 0 ? 32 : 1)) & 0x7FFF;
				break;
		}
	}

	private static int paletteIndex(int at) {
		int i = at & 0x1F;
		// 0x3F10, 14, 18 and 1C are 0x3F00, 04, 08 and 0C.
		return (i & 0x13) == 0x10 ? i & 0x0F : i;
	}

	private int ppuRead(int at) {
		if (at < 0x2000) {
			return memoryMap[at >> 12][0][at & 0xFFF] & 0xFF;
		}
		if (at < 0x3F00) {
			return memoryMap[2][(at >> 10) & 3][at & 0x3FF] & 0xFF;
		}
		return memoryMap[3][0][paletteIndex(at)] & 0xFF;
	}

	private void ppuWrite(int at, int v) {
		if (at < 0x2000) {
			// Only CHR RAM takes writes.
			if (Emulator.chrBankCount == 0) {
				memoryMap[at >> 12][0][at & 0xFFF] = (byte) v;
				chrDirty = true;
			}
		} else if (at < 0x3F00) {
			memoryMap[2][(at >> 10) & 3][at & 0x3FF] = (byte) v;
		} else {
			int i = paletteIndex(at);
			memoryMap[3][0][i] = (byte) (v & 0x3F);
			setColor(i);
		}
	}

	/** Copies palette entry i to the renderer's RGB tables. */
	private void setColor(int i) {
		int rgb = TileRenderer.nesColors[memoryMap[3][0][i] & 0x3F];
		if (i == 0) {
			// Pixel 0 of every background palette is the backdrop.
			renderer.backgroundPalette[0] = renderer.backgroundPalette[4] = renderer.backgroundPalette[8] = renderer.backgroundPalette[12] = rgb;
		} else if (i >= 16) {
			renderer.spritePalette[i - 16] = rgb;
		} else if ((i & 3) != 0) {
			renderer.backgroundPalette[i] = rgb;
		}
	}

	private void saveState() {
		int[] values = { a, x, y, s, p, pc, control, mask, status, oamAddress, scrollX, scrollY, address,
				highAddress, latch ? 1 : 0 };
		for (int i = 0; i < 23; i++) {
			int v = i < 15 ? values[i] : Emulator.bankOffsets[i - 15];
			for (int b = 0; b < 4; b++) {
				state[(i << 2) + b] = (byte) (v >> (24 - (b << 3)));
			}
		}
	}

	private void loadState() {
		int[] values = new int[23];
		for (int i = 0; i < 23; i++) {
			for (int b = 0; b < 4; b++) {
				values[i] = (values[i] << 8) | (state[(i << 2) + b] & 0xFF);
			}
		}
		a = values[0];
		x = values[1];
		y = values[2];
		s = values[3];
		p = values[4];
		pc = values[5];
		control = values[6];
		mask = values[7];
		status = values[8];
		oamAddress = values[9];
		scrollX = values[10];
		scrollY = values[11];
		address = values[12];
		highAddress = values[13];
		latch = values[14] != 0;
		System.arraycopy(values, 15, Emulator.bankOffsets, 0, 8);
		renderer.refreshPatterns();
		for (int i = 0; i < 32; i++) {
			setColor(i);
		}
	}
}
