/*
 * Drives the emulator two ways. One way is the headless phone: start game 0, hold keys, and read
 * sprite memory and screen pixels. The other is small cartridge images built in memory: each is
 * stored as a downloaded game, runs hand-assembled 6502 code at 0xC000, and the tests check the
 * RAM, PPU and mapper state it leaves. image, at and put lay out the bytes, and run loads the
 * image before the CPU executes.
 */
package app.game;

import static app.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Game 0 as the list starts it, and the 6502, PPU and mappers on small images built here. */
public class GameTest {
    Emulator emulator;

    /**
     * Phone.start launches the MIDlet once per JVM, so each test goes back to the list with home
     * before taking the emulator.
     */
    @Before
    public void stopFrames() throws Exception {
        start();
        home();
        emulator = EmulatorFactory.getEmulator();
    }

    @Test
    public void gameZeroPlaysAndThePadMovesTheBall() throws Exception {
        keys(SELECT);
        // spriteRam follows the standard OAM layout: byte 0 is Y, 1 the tile, 2 the attributes and
        // 3 X. The checks below read the position after RIGHT and UP, and the tile and attributes
        // after '9' and '7'.
        assertTrue(await(() -> pixel(1, 1) == 0x0000FC, 3000));
        hold(RIGHT, 300);
        hold(UP, 300);
        assertTrue((Emulator.spriteRam[3] & 0xFF) > 0x75);
        assertTrue((Emulator.spriteRam[0] & 0xFF) < 0x6B);
        hold('9', 100);
        hold('7', 100);
        assertEquals(1, Emulator.spriteRam[2]);
        assertEquals(4, Emulator.spriteRam[1]);
        hold(SELECT, 100);
        assertTrue(await(() -> pixel(1, 1) == 0x006800, 1000));
    }

    /** An image of the mapper with its vectors: NMI 0xC100, reset 0xC000, IRQ and BRK 0xC200. */
    static byte[] image(int mapper, int prgPages, int chrPages) {
        // The image is 16 header bytes, then 16 KB per PRG page and 8 KB per CHR page. With
        // chrPages 0 there is no CHR at all.
        byte[] image = new byte[16 + prgPages * 0x4000 + chrPages * 0x2000];
        put(image, 0, "4E 45 53 1A");
        image[4] = (byte) prgPages;
        image[5] = (byte) chrPages;
        // Only the mapper's low nibble fits, in the high half of flags byte 6. Bit 0, the
        // mirroring bit, stays clear unless a test sets it.
        image[6] = (byte) (mapper << 4);
        // Vectors are little-endian, so 00 C1 is 0xC100.
        put(image, at(image, 0xFFFA), "00 C1 00 C0 00 C2");
        return image;
    }

    /** Where a CPU address of the last PRG page is in the image. */
    static int at(byte[] image, int address) {
        // The last PRG page holds 0xC000-0xFFFF. With one page, 0xFFFA lands at 16 + 0x3FFA; with
        // three pages, at 16 + 0x8000 + 0x3FFA.
        return 16 + (image[4] - 1) * 0x4000 + address - 0xC000;
    }

    static void put(byte[] image, int offset, String hex) {
        String[] bytes = hex.trim().split(" +");
        for (int i = 0; i < bytes.length; i++) {
            image[offset + i] = (byte) Integer.parseInt(bytes[i], 16);
        }
    }

    /** Loads the image as a downloaded game and resets the CPU. */
    void load(byte[] image) {
        ListStore.getInstance().saveBlob("test", image);
        assertTrue(emulator.loadGame(1, "test", null));
        Emulator.cpu.prepare();
    }

    byte[] run(String main) {
        return run(image(0, 1, 1), main, "", "");
    }

    /** Runs a program at 0xC000, which then loops, with its NMI and BRK handlers; answers the RAM. */
    byte[] run(byte[] image, String main, String nmi, String brk) {
        put(image, at(image, 0xC000), main);
        // end is the first address after main, and a three-byte JMP to itself sits there. Its high
        // byte is fixed at C0, so main plus that jump must stay below 0xC100, where the NMI
        // handler starts.
        int end = 0xC000 + main.trim().split(" +").length;
        put(image, at(image, end), String.format("4C %02X C0", end & 0xFF));
        // An empty handler is just RTI (0x40).
        put(image, at(image, 0xC100), nmi + " 40");
        put(image, at(image, 0xC200), brk + " 40");
        load(image);
        Emulator.cpu.execute(2000);
        // The tests index the returned prgRom by CPU address, reading zero page and 0x300.
        return Emulator.prgRom;
    }

    static int[] ram(byte[] ram, int from, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = ram[from + i] & 0xFF;
        }
        return values;
    }

    @Test
    public void addSubtractCompareAndBitSetTheFlags() {
        byte[] ram = run("A9 50 18 69 50 08 85 00 A9 FF 69 01 08 85 01 38 A9 80 E9 01 08 85 02 18 A9 00 E9 00 08 85 03"
                + " A9 40 C9 40 08 C9 41 08 A2 05 E0 03 08 A9 C0 85 10 A9 01 24 10 08"
                + " 68 85 17 68 85 16 68 85 15 68 85 14 68 85 13 68 85 12 68 85 11 68 85 10");
        assertArrayEquals(new int[] { 0xA0, 0x00, 0x7F, 0xFF }, ram(ram, 0, 4));
        assertArrayEquals(new int[] { 0xF4, 0x37, 0x75, 0xB4, 0x37, 0xB4, 0x35, 0xF7 }, ram(ram, 0x10, 8));
    }

    @Test
    public void branchesLoopAndSkip() {
        // BNE FA jumps six bytes back to CLC, so ADC #3 runs five times for 15. DEX leaves N
        // clear, so BMI falls through to INC $01, and BPL skips INC $02.
        byte[] ram = run("A2 05 A9 00 18 69 03 CA D0 FA 85 00 30 02 E6 01 10 02 E6 02 E6 03");
        assertArrayEquals(new int[] { 15, 1, 0, 1 }, ram(ram, 0, 4));
    }

    @Test
    public void subroutinesBreaksAndNmiUseTheStack() {
        // The JSR loads 0x11. BRK skips the padding byte after it. Its handler reads the pushed
        // status past the saved A (0x34, B set) and returns A=0x22. TSX shows the stack back at
        // 0xFD, and main ends in its own loop at 0xC011.
        byte[] ram = run(image(0, 1, 1), "20 14 C0 85 00 00 A9 85 01 BA 86 03 A9 80 8D 00 20 4C 11 C0 A9 11 60",
                "48 BA BD 02 01 85 05 E6 02 68", "48 BA BD 02 01 85 04 68 A9 22");
        // Each frame brings one NMI, counted in $02. The status it pushes is 0xA4: N from LDA #80,
        // bit 5 and I, but no B.
        Emulator.cpu.frame();
        Emulator.cpu.frame();
        assertArrayEquals(new int[] { 0x11, 0x22, 2, 0xFD, 0x34, 0xA4 }, ram(ram, 0, 6));
    }

    @Test
    public void indexedAndIndirectModesWrapAsThe6502Does() {
        // Zero-page indexes wrap: 0x10+0xFF reads $0F. The ($FF) pointer takes its high byte from
        // $00. Absolute indexes cross pages to 0x0310. JMP ($04FF) takes its high byte from $0400,
        // landing at 0xC04E on the LDA #1 that writes $306.
        byte[] ram = run("A9 77 85 0F A9 66 85 10 A2 FF B5 10 8D 00 03 A9 5A 8D 10 03 A9 10 85 FF A9 03 85 00"
                + " A0 00 B1 FF 8D 01 03 A2 01 A1 FE 8D 02 03 A2 20 BD F0 02 8D 03 03 A0 F0 B9 20 02 8D 04 03"
                + " A0 20 B6 F0 8E 05 03 A9 4E 8D FF 04 A9 C0 8D 00 04 6C FF 04 A9 01 8D 06 03");
        assertArrayEquals(new int[] { 0x77, 0x5A, 0x5A, 0x5A, 0x5A, 0x66, 1 }, ram(ram, 0x300, 7));
    }

    @Test
    public void ppuRegistersAddressBufferIncrementPaletteAndScroll() {
        // Reading $2002 resets the write latch. After setting 0x2108, the first $2007 read returns
        // the old buffer, then AB and CD. $2000 bit 2 steps writes by 32, so 1 and 2 land at
        // 0x2000 and 0x2020. 0x21 written at 0x3F10 reads back at once from 0x3F00.
        byte[] ram = run("AD 02 20 A9 21 8D 06 20 A9 08 8D 06 20 A9 AB 8D 07 20 A9 CD 8D 07 20"
                + " A9 21 8D 06 20 A9 08 8D 06 20 AD 07 20 8D 00 03 AD 07 20 8D 01 03 AD 07 20 8D 02 03"
                + " A9 04 8D 00 20 A9 20 8D 06 20 A9 00 8D 06 20 A9 01 8D 07 20 A9 02 8D 07 20"
                + " A9 3F 8D 06 20 A9 10 8D 06 20 A9 21 8D 07 20 A9 3F 8D 06 20 A9 00 8D 06 20 AD 07 20 8D 03 03"
                + " AD 02 20 A9 30 8D 05 20 A9 40 8D 05 20 A9 55 8D 05 20 AD 02 20 A9 18 8D 05 20");
        Emulator.cpu.frame();
        assertArrayEquals(new int[] { 0, 0xAB, 0xCD, 0x21 }, ram(ram, 0x300, 4));
        byte[] nametable = Emulator.memoryMap[2][0];
        assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD, 1, 2 },
                new byte[] { nametable[0x108], nametable[0x109], nametable[0], nametable[0x20] });
        assertEquals(0x21, Emulator.memoryMap[3][0][0]);
        assertEquals(TileRenderer.nesColors[0x21], Emulator.renderer.backgroundPalette[4]);
        // The third $2005 write, 0x55, starts a new pair, but the $2002 read resets the latch, so
        // 0x18 becomes X.
        assertEquals(0x18, Emulator.renderer.scrollX);
        assertEquals(0x40, Emulator.renderer.scrollY);
    }

    @Test
    public void cnromSwitchesTheChrPagesAndTheTilesFollow() {
        byte[] image = image(3, 1, 2);
        // CHR page 0 starts at 16 + 0x4000 and page 1 at 16 + 0x6000. Each has its second 4 KB
        // half 0x1000 later.
        put(image, 16 + 0x4000, "11");
        put(image, 16 + 0x5000, "33");
        put(image, 16 + 0x6000, "22");
        put(image, 16 + 0x7000, "44");
        run(image, "A9 01 8D 00 80", "", "");
        assertEquals(0x22, Emulator.memoryMap[0][0][0]);
        assertEquals(0x44, Emulator.memoryMap[1][0][0]);
        // 0x22 is 00100010, so tile 0's first row has colour 1 at columns 2 and 6.
        assertArrayEquals(new int[] { 0, 0, 1, 0, 0, 0, 1, 0 }, java.util.Arrays.copyOf(Emulator.renderer.tilePixels[0], 8));
    }

    @Test
    public void uxromSwitchesThePrgWindowAndWritesChrRam() {
        byte[] image = image(2, 3, 0);
        // Page 0 fills the 0x8000 window after reset; page 1 fills it after 1 is written to $8000.
        put(image, 16, "10");
        put(image, 16 + 0x4000, "11");
        byte[] ram = run(image, "AD 00 80 8D 00 03 A9 01 8D 00 80 AD 00 80 8D 01 03"
                + " AD 02 20 A9 00 8D 06 20 A9 10 8D 06 20 A9 C3 8D 07 20", "", "");
        Emulator.cpu.frame();
        assertArrayEquals(new int[] { 0x10, 0x11 }, ram(ram, 0x300, 2));
        // $2006 gets 0x00 then 0x10, so 0xC3 lands at CHR RAM 0x0010: tile 1's first row,
        // 11000011.
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0, 1, 1 }, java.util.Arrays.copyOf(Emulator.renderer.tilePixels[1], 8));
    }

    @Test
    public void backgroundTilesTakeTheirAttributePaletteAndScrollIntoTheNextNametable() {
        byte[] image = image(0, 1, 1);
        image[6] = 1;
        put(image, 16 + 0x4010, "FF FF FF FF FF FF FF FF");
        // Sets palette 0 colour 1 to 0x16 and palette 1 colour 1 to 0x2A, and puts tile 1 at row 2
        // column 0 of both nametables. Attribute 0x10 gives palette 1 only to that spot in 0x2000.
        // $2001 bit 3 shows the background.
        run(image, "AD 02 20 A9 3F 8D 06 20 A9 00 8D 06 20 A9 0F 8D 07 20 A9 16 8D 07 20"
                + " A9 3F 8D 06 20 A9 05 8D 06 20 A9 2A 8D 07 20 A9 20 8D 06 20 A9 40 8D 06 20 A9 01 8D 07 20"
                + " A9 24 8D 06 20 A9 40 8D 06 20 A9 01 8D 07 20 A9 23 8D 06 20 A9 C0 8D 06 20 A9 10 8D 07 20"
                + " A9 00 8D 05 20 8D 05 20 A9 08 8D 01 20", "", "");
        Emulator.cpu.frame();
        assertEquals(TileRenderer.nesColors[0x2A], pixel(0, 6));
        Emulator.cpu.read(0x2002);
        // X scroll 0xF8 brings the empty last column of 0x2000 to the left edge. A few pixels on,
        // the view crosses into 0x2400, kept apart by vertical mirroring, whose tile uses palette
        // 0.
        Emulator.cpu.write(0x2005, 0xF8);
        Emulator.cpu.write(0x2005, 0);
        Emulator.cpu.frame();
        assertEquals(0, pixel(0, 6));
        assertEquals(TileRenderer.nesColors[0x16], pixel(6, 6));
    }

    /** Loop iterations in one frame whose NMI handler stores A at the given address. */
    int loopsInAFrame(String store) {
        // $00/$01 form a 16-bit loop counter. The NMI handler stores 2 to the given address once
        // per frame.
        byte[] ram = run(image(0, 1, 1), "A9 80 8D 00 20 E6 00 D0 FC E6 01 4C 05 C0", "A9 02 " + store, "");
        int before = (ram[0] & 0xFF) | (ram[1] & 0xFF) << 8;
        Emulator.cpu.frame();
        return ((ram[0] & 0xFF) | (ram[1] & 0xFF) << 8) - before;
    }

    @Test
    public void aSpriteDmaTakesItsCyclesFromTheFrame() {
        // A store to $4014 starts a sprite DMA from page 0x0200, while $0214 is a plain store.
        // Fewer loops show the DMA took cycles.
        assertTrue(loopsInAFrame("8D 14 40") < loopsInAFrame("8D 14 02"));
    }

    @Test
    public void cartridgesAreReadWholeFromChunkedStreamsAndAShortOneFailsToLoad() throws Exception {
        for (int mapper : new int[] { 0, 2, 3 }) {
            byte[] image = image(mapper, 2, mapper == 2 ? 0 : 1);
            load(image);
            image[16 + 0x7FF0] = 0x5A;
            image[image.length - 1] = 0x3C;
            // Each read gives at most 1000 bytes, so loadFromStream must keep reading until every
            // page is full.
            java.io.InputStream chunks = new java.io.ByteArrayInputStream(image, 16, image.length) {
                public synchronized int read(byte[] b, int off, int len) {
                    return super.read(b, off, Math.min(len, 1000));
                }
            };
            Emulator.mapper.loadFromStream(new java.io.DataInputStream(chunks), 2, mapper == 2 ? 0 : 1);
            // These checks read the PRG bytes in prgRom from offset 0x2800.
            assertEquals(0x5A, Emulator.prgRom[0x2800 + 0x7FF0]);
            assertTrue(mapper == 2 || Emulator.memoryMap[1][0][0xFFF] == 0x3C);
        }
        assertFalse(emulator.loadGame(0, "cut", "/cut"));
    }
}
