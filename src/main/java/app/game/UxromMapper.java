package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public final class UxromMapper implements DataSink {

    //  Currently used bank
    private int currentBank = -1;



    /**
     * Loads PRG ROM from the cartridge stream
     *
     * @param in cartridge stream
     * @param prgPages number of 16K PRG ROM pages
     * @param chrPages number of CHR ROM pages (unused)
     */
    @Override
    public final void loadFromStream(DataInputStream in, final int prgPages, final int chrPages) throws IOException {
        // PRG pages are stored from offset 0x2800, 0x4000 bytes each.
        in.readFully(Emulator.prgRom, 0x2800, prgPages*0x4000);
    }


    /**
     * Loads PRG ROM from the full image buffer
     *
     * @param img cartridge image including the 16 byte header
     * @param prgPages number of 16K PRG ROM pages
     * @param chrPages number of CHR ROM pages (unused)
     */
    @Override
    public final void loadFromImage(byte[] img, int prgPages, final int chrPages) {
        System.arraycopy(img, 0x10, Emulator.prgRom, 0x2800, (prgPages * 0x4000));
    }


    /**
     * Writes to a mapper register
     *
     * @param addr memory address
     * @param data data to write
     */
    @Override
    public final void writeRegister(final int addr, final int data) {

        // Address must be at least 0x8000
        if(addr < 0x8000)
            return;

        // Bank must be 3 bit
        final int bank = (data & 0x07);

        // Leave if same bank
        if(bank == currentBank)
            return;

        // Swap banks
        currentBank = bank;
        // Both slots get the same 16K offset, counted from two pages below 0x2800; bank 3 gives
        // 0x2800 + 0x4000 = 0x6800. Since currentBank starts at -1, the first register write
        // always reaches here.
        Emulator.bankOffsets[4] = 0x2800 + ((bank - 2) << 14);
        Emulator.bankOffsets[5] = 0x2800 + ((bank - 2) << 14);
    }


    @Override
    public final int getStateLength() { return 2; }
}
