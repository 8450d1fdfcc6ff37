package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the background one 8-pixel tile row at a time into an int buffer with 256-pixel lines,
 * then overlays sprites and shows the frame.
 */
public class FullRenderer extends TileRenderer {
	protected MenuCanvas view;
	protected Graphics graphics;
	private static int[] tileNumbers;
	private static int[] tileAttributes;

	public FullRenderer(byte[][][] memoryMap, byte[] spriteRam, Object canvas) {
		super(memoryMap, spriteRam, canvas);
		view = (MenuCanvas) canvas;
		graphics = view.getGraphics();
	}

	public final void setup() {
		// 240 lines of 256 pixels plus 8; the furthest sprite write, an 8x16 sprite at y 224 and x
		// 239, reaches 239*256+8+246 = 61438.
		buffer = new int[61448];
		// One 64-entry pixel array for each of 512 tiles; each entry is a 2-bit colour index.
		tilePixels = new int[512][64];
		// Per-column tile number and attribute of the row being drawn, used to reuse identical
		// neighbours.
		tileNumbers = new int[32];
		tileAttributes = new int[32];
		for (int tile = 0; tile < 512; tile++) {
			decodeTile(tile);
		}
	}

	/**
	 * Each tile is 16 bytes: 8 of the low bit plane, then 8 of the high plane; address bit 12
	 * picks the 4 KB half.
	 */
	private void decodeTile(int tile) {
		int pixels[] = tilePixels[tile];
		int addr = tile << 4;

		for (int row = 0; row < 8; row++) {
			int plane0 = tileData[(addr & 0x1000) >>> 12][0][addr & 0xfff];
			int plane1 = tileData[((addr + 8) & 0x1000) >>> 12][0][(addr + 8) & 0xFFF];

			addr++;

			for (int col = 0; col < 8; col++) {
				// Bit 7 is the leftmost pixel, so bit 0 lands at index 7. Planes 0x80 and 0x80
				// give value 3 at the first pixel. The sign-extending shift is harmless because
				// only the low bit is read.
				pixels[(row << 3) + (7 - col)] = (plane0 & 0x01) | ((plane1 & 0x01) << 1);
				plane0 >>= 1;
				plane1 >>= 1;
			}
		}
	}

	/**
	 * Drawing reads only the decoded copies, so this must run after pattern data changes.
	 */
	public final void reset() {
		for (int tile = 0; tile < 512; tile++) {
			decodeTile(tile);
		}
	}

	/**
	 * Acts only on the last scanline of a tile row, and only when bit 3 of mask is set; the
	 * whole tile row is drawn at once.
	 */
	public final void drawLine(int row) {
		int dstOffset, palOffset, nametable;
		int[] table;
		int tileIdx;
		int attrIdx;
		int hscroll;
		int tileRun;
		int tileNumber;
		int rowOffset;
		int[] spare;
		int src;
		int dst;
		int x, y;
		int tileIndex;
		int attribute;

		// Draws one row of background tiles after its last scanline
		if ((row & 7) == 7 && (mask & 8) > 0) {
			// Back to the row's first scanline; each buffer line is 256 ints.
			row -= 7;
			nametable = (control & 3);
			int tileRow = scrollY % 240;
			int worldRow = tileRow + row;
			int nameRow = worldRow / 240;
			int tileIndexBase = (scrollX >>> 8) + (nameRow * 4);
			// Example: scrollY 100 and row 200 give worldRow 300, nameRow 1, attrRow 60 and
			// tile row 7.
			int attrRow = (worldRow % 240);
			int attrOffset = attrRow >>> 3;

			hscroll = scrollX & 0xFF;

			table = nameTables[nametable];
			tileIdx = table[tileIndexBase];
			// Attribute bytes start 960 bytes (30 rows of 32 tiles) after the tile numbers.
			attrIdx = tileIdx + 960;

			dstOffset = row << 8;
			// 0 or 256, selecting the second half of the decoded tiles.
			palOffset = (control & 16) << 4;

			// The first tile starts fine-scroll pixels left of column 8; columns 0-7 stay off
			// screen because the blit starts at buffer column 8.
			tileRun = 8 - (hscroll & 7);

			rowOffset = attrOffset << 5;

			// 31 columns cover 256 pixels plus one partial tile.
			for (int i = 0; i < 31; i++) {
				int tileCol = (hscroll & 0xFF) >>> 3;
				tileIndex = rowOffset + tileCol;
				int pair[] = pairTable[tileIndex];

				// The raw tile number is cached before palOffset is added; palOffset is constant
				// within a row.
				tileNumber = tileData[2][(tileIdx - 8192) >>> 10][tileIndex] & 255;
				// pair[0] is the byte offset in the attribute table and pair[1] the shift of this
				// tile's 2-bit field.
				attribute = (tileData[2][(attrIdx - 8192) >>> 10][((attrIdx + pair[0]) - 8192) & 1023] >> pair[1]) & 3;

				tileNumbers[i] = tileNumber;
				tileAttributes[i] = attribute;
				dst = dstOffset + tileRun;
				// Same tile and attribute as the previous column: copy its 8 lines instead of
				// decoding again.
				if (i > 0 && tileNumber == tileNumbers[i - 1] && attribute == tileAttributes[i - 1]) {
					for (y = 0; y < 8; y++) {
						System.arraycopy(buffer, dst - 8, buffer, dst, 8);
						dst += 256;
					}
	
				// Same tile as two columns back
				} else if (i > 1 && tileNumber == tileNumbers[i - 2] && attribute == tileAttributes[i - 2]) {
					for (y = 0; y < 8; y++) {
						System.arraycopy(buffer, dst - 16, buffer, dst, 8);
						dst += 256;
					}
				} else {
					tileNumber = palOffset + tileNumber;
					spare = tilePixels[tileNumber];

					src = 0;
					y = 0;
					while (y < 8) {
						for (x = 0; x < 8; x++) {
							// Colour index is pixel | attribute*4; pixel 2 with attribute 3 gives
							// 14.
							buffer[dst + x] = backgroundPalette[spare[src + (x & 7)] | (attribute << 2)];
						}
						y++;
						src += 8;
						dst += 256;
					}

				}

				hscroll += 8;
				tileRun += 8;

				// Past column 255, tile numbers come from the next nametable; tileCol wraps
				// through the & 0xFF.
				if (hscroll >= 256) {
					tileIdx = table[tileIndexBase + 1];
					attrIdx = tileIdx + 960;
				}
			}

			// After the last row (scanlines 224-231) sprites go on top and the frame is shown
			// from offset 2056: the first 8 buffer lines and columns are skipped.
			if (row == 224) {
				if ((mask & 16) > 0) {
					drawSprites();
				}

				showFrame();
			}
		}
	}

	protected void showFrame() {
		// Buffer column 8 is screen column 0; the host's drawRGB does not clip, so only what
		// fits is drawn.
		graphics.drawRGB(buffer, 2056, 256, 0, 0, Math.min(248, view.width), 224, false);

		// A repaint, not flushGraphics: the cpu's thread must not wait for the event thread, which
		// may be waiting for this frame to end (Emulator.waitForFrame).
		view.repaint(0, 0, 256, 232);
	}

	private void drawSprites() {
		int tileIdx, tile, attr, x, y, dst, dx, dy, vert;
		int xOffset, yOffset, palOffset, rowStep;
		boolean behind, flipVertical, flipHorizontal;
		boolean big = (control & 32) > 0;
		// Sprites with the behind flag only cover pixels still holding this colour.
		int transparent = backgroundPalette[0];
		int[] chr;
		int idx;

		tileIdx = 0;

		for (int i = 0; i < 64; i++, tileIdx += 4) {
			// Calculated vertical position
			if ((y = (spriteRam[tileIdx] & 255) + 1) <= 0 || y > 224) {
				// The +1 keeps y at 1 or more; a sprite whose top is below line 224 is skipped.
				continue;
			}

			// Pattern selector
			tile = spriteRam[tileIdx + 1] & 255;

			// Attributes
			attr = spriteRam[tileIdx + 2];

			// Calculated horizontal position
			if ((x = spriteRam[tileIdx + 3] & 255) >= 240) {
				// Skipping x of 240 or more keeps all 8 columns inside the line.
				continue;
			}

			attr &= 255;

			// Palette location
			palOffset = attr & 3;

			// Behind-background flag
			behind = (attr & 32) > 0;

			// Horizontal flip flag
			flipHorizontal = (attr & 64) > 0;

			// Vertical flip flag
			flipVertical = (attr & 128) > 0;

			dy = y;

			if (!big) {
				vert = (control & 8) << 5;

				// Select tile

				// Not palette addition but table selection
				idx = tile + vert;

				chr = tilePixels[idx];

				// Flipped sprites start at the last pixel row (7*8 = 56) and walk backwards.
				yOffset = flipVertical ? 56 : 0;

				rowStep = flipVertical ? -8 : 8;

				dx = flipHorizontal ? -1 : 1;

				for (y = dy; y < dy + 8; y++) {
					xOffset = flipHorizontal ? 7 : 0;
					// The +8 matches the hidden left margin, so sprite x 0 is screen x 0.
					dst = (y << 8) + 8;
					for (int ox = x; ox < x + 8; ox++) {
						if (behind) {
							if (buffer[dst + ox] == transparent) {
								buffer[dst + ox] = spritePalette[chr[yOffset + xOffset] | (palOffset << 2)];
							}
						} else {
							idx = chr[yOffset + xOffset];
							int c = spritePalette[idx | (palOffset << 2)];
							// 0, 4, 8 and 12 are exactly the values with zero pixel bits, so
							// colour 0 of each sprite palette stays transparent.
							if (!((idx | (palOffset << 2)) == 0 || (idx | (palOffset << 2)) == 4 || (idx | (palOffset << 2)) == 8 || (idx | (palOffset << 2)) == 12)) {
								buffer[dst + ox] = c;
							}
						}
						xOffset += dx;
					}
					yOffset += rowStep;
				}
			} else {
				// Bit 0 selects the tile half (0 or 256) and is then cleared so the even tile is
				// the top.
				if ((tile & 1) == 0) {
					vert = 0;
				} else {
					vert = 256;
					tile ^= 1;
				}

				// 8x16 sprite: upper half
				idx = tile + vert + (flipVertical ? 1 : 0);

				// Vertical flip swaps the halves, putting the odd tile on top.
				chr = tilePixels[idx];

				yOffset = flipVertical ? 56 : 0;

				rowStep = flipVertical ? -8 : 8;

				dx = flipHorizontal ? -1 : 1;

				for (y = dy; y < dy + 8; y++) {
					xOffset = flipHorizontal ? 7 : 0;
					dst = (y << 8) + 8;
					for (int ox = x; ox < x + 8; ox++) {
						if (behind) {
							if (buffer[dst + ox] == transparent) {
								buffer[dst + ox] = spritePalette[chr[yOffset + xOffset] | (palOffset << 2)];
							}
						} else {
							int c = spritePalette[chr[yOffset + xOffset] | (palOffset << 2)];
							if (!((chr[yOffset + xOffset] | (palOffset << 2)) == 0 || (chr[yOffset + xOffset] | (palOffset << 2)) == 4 || (chr[yOffset + xOffset] | (palOffset << 2)) == 8 || (chr[yOffset + xOffset] | (palOffset << 2)) == 12)) {
								buffer[dst + ox] = c;
							}
						}
						xOffset += dx;
					}
					yOffset += rowStep;
				}

				// Select tile for the lower half
				idx = tile + vert + (flipVertical ? 0 : 1);

				chr = tilePixels[idx];

				// rowStep and dx carry over from the upper half; only yOffset is reset.
				yOffset = flipVertical ? 56 : 0;

				dy += 8;

				for (y = dy; y < dy + 8; y++) {
					xOffset = flipHorizontal ? 7 : 0;
					dst = (y << 8) + 8;
					for (int ox = x; ox < x + 8; ox++) {
						if (behind) {
							if (buffer[dst + ox] == transparent) {
								buffer[dst + ox] = spritePalette[chr[yOffset + xOffset] | (palOffset << 2)];
							}
						} else {
							int c = spritePalette[chr[yOffset + xOffset] | (palOffset << 2)];
							if (!((chr[yOffset + xOffset] | (palOffset << 2)) == 0 || (chr[yOffset + xOffset] | (palOffset << 2)) == 4 || (chr[yOffset + xOffset] | (palOffset << 2)) == 8 || (chr[yOffset + xOffset] | (palOffset << 2)) == 12)) {
								buffer[dst + ox] = c;
							}
						}
						xOffset += dx;
					}
					yOffset += rowStep;
				}
			}
		}
	}
}
