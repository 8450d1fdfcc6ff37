package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public final class CnromMapper implements DataSink {

    // Loaded CHR banks A and B
    private byte[][] chrBanksA, chrBanksB;


    //  Last value written to the bank register
    private int currentBank = 0x00;



    /**
     * Writes to a mapper register
     *
     * @param addr memory address
     * @param data data to write
     */
    public final void writeRegister(final int addr, final int data) {

        // Address must be at least 0x8000
        if(addr < 0x8000)
            return;

        // Nothing to swap without loaded CHR banks
        if(chrBanksA == null || chrBanksA.length == 0)
            return;

        // Bank must be 2 bit, mirrored over the loaded banks
        final int bank = (data & 0x03) % chrBanksA.length;

        // Leave if same value
        if(data == currentBank)
            return;

        // Swap banks
        currentBank = data;
        // The guard compares the whole written value. currentBank starts at 0, matching bank 0
        // installed at load, so a first write of 0 changes nothing.
        Emulator.memoryMap[0][0] = chrBanksA[bank];
        Emulator.memoryMap[1][0] = chrBanksB[bank];

        // Update
        Emulator.renderer.refreshPatterns();
    }


    /**
     * Loads PRG ROM and CHR banks from the cartridge stream
     *
     * @param cartridgeStream cartridge stream
     * @param prgPages number of 16K PRG ROM pages
     * @param chrPages number of 8K CHR ROM pages
     */
    public final void loadFromStream(DataInputStream cartridgeStream, final int prgPages, final int chrPages) throws IOException {

        // Create correct amount of CHR banks
        final int banks = Math.max(chrPages, 0);
        // Each 8K CHR page is kept as two 4K halves, A then B. A negative page count yields no
        // banks, so register writes are then ignored.
        chrBanksA = new byte[banks][0x1000];
        chrBanksB = new byte[banks][0x1000];

        // Read in all bytes
        cartridgeStream.readFully(Emulator.prgRom, 0x2800, prgPages*0x4000);
        for(int i = 0; i < banks; ++i) {
            // The stream must hold half A then half B of each bank, in bank order.
            cartridgeStream.readFully(chrBanksA[i], 0, 0x1000);
            cartridgeStream.readFully(chrBanksB[i], 0, 0x1000);
        }

        // Set first bank
        if(banks > 0) {
            // With no CHR pages the memory map is left as it was.
            Emulator.memoryMap[0][0] = chrBanksA[0];
            Emulator.memoryMap[1][0] = chrBanksB[0];
        }

    }



    /**
     * Loads PRG ROM and CHR banks from the full image buffer
     *
     * @param img cartridge image including the 16 byte header
     * @param prgPages number of 16K PRG ROM pages
     * @param chrPages number of 8K CHR ROM pages
     */
    public final void loadFromImage(byte[] img, int prgPages, final int chrPages) {

        // Create correct amount of CHR banks
        final int banks = Math.max(chrPages, 0);
        chrBanksA = new byte[banks][0x1000];
        chrBanksB = new byte[banks][0x1000];

        // Move PRG ROM
        System.arraycopy(img, 0x10, Emulator.prgRom, 0x2800, (prgPages * 0x4000));

        // Move all CHR banks
        for(int i = 0; i < banks; ++i) {
            // Halves follow the PRG data back to back; with 2 PRG pages, half A of bank 1 starts
            // at 0x10 + 0x8000 + 0x2000 = 0xA010.
            System.arraycopy(img, 0x10 + prgPages*0x4000 + (i*2)*0x1000, chrBanksA[i], 0, 0x1000);
            System.arraycopy(img, 0x10 + prgPages*0x4000 + (i*2 + 1)*0x1000, chrBanksB[i], 0, 0x1000);
        }

        // Set first bank
        if(banks > 0) {
            Emulator.memoryMap[0][0] = chrBanksA[0];
            Emulator.memoryMap[1][0] = chrBanksB[0];
        }
    }


    public final int getStateLength() { return 3; }
}
