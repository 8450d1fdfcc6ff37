package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Mapper 0 页面加载类
 * 从输入流或字节数组加载 ROM 数据
 */
public final class RomPageMapper0 implements DataSink {

    /**
     * 写入寄存器（空操作）
     */
    public final void writeRegister(int register, int value) {
    }

    /**
     * 从 DataInputStream 读取 ROM 数据
     * @param stream 输入流
     * @param prgBanks PRG banks 数量
     * @param chrBanks CHR banks 数量
     */
    public final void loadFromStream(DataInputStream stream, int prgBanks, int chrBanks) throws IOException {
        // PRG data lands at offset 0x2800, 0x4000 bytes per bank. Two banks copy 0x8000 bytes.
        stream.readFully(Emulator.prgRom, 0x2800, prgBanks * 0x4000);
        if (chrBanks == 1) {
            // Only one 8 KB CHR bank is accepted. It is split into two 4 KB pages.
            stream.readFully(Emulator.memoryMap[0][0], 0, 0x1000);
            stream.readFully(Emulator.memoryMap[1][0], 0, 0x1000);
        } else {
            System.out.println("Invalid character pages num of Mapper#0!");
        }
    }

    /**
     * 从字节数组复制 ROM 数据
     * @param romData ROM 字节数据
     * @param prgBanks PRG banks 数量
     * @param chrBanks CHR banks 数量
     */
    public final void loadFromImage(byte[] romData, int prgBanks, int chrBanks) {
        // Offset 16 skips the file header.
        System.arraycopy(romData, 16, Emulator.prgRom, 0x2800, prgBanks * 0x4000);

        if (chrBanks == 1) {
            // CHR data follows PRG. With 2 banks it starts at 16 + 0x8000.
            System.arraycopy(romData, 16 + prgBanks * 0x4000,
                           Emulator.memoryMap[0][0], 0, 0x1000);
            System.arraycopy(romData, 16 + prgBanks * 0x4000 + 0x1000,
                           Emulator.memoryMap[1][0], 0, 0x1000);
        } else {
            System.out.println("Invalid character pages num of Mapper#0!");
        }
    }

    /**
     * 返回 0
     */
    public final int getStateLength() {
        // This mapper keeps no state to save.
        return 0;
    }
}
