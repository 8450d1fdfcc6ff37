package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implemented by the mapper that loadRom gives to the cpu.
 */
public interface DataSink {
	void writeBytes(byte[] data, int length1, int length2);

	void readState(DataInputStream inputStream, int chrSize, int prgSize) throws IOException;

	void writeRegister(int address, int data);

	int getStateLength();
}
