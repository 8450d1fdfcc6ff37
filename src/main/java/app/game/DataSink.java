/*
 * Contract for the cartridge mapper: it takes PRG and CHR page data from an array or a stream,
 * takes register writes by address and reports its saved-state length.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public interface DataSink {
	void loadFromImage(byte[] data, int prgPages, int chrPages);

	void loadFromStream(DataInputStream inputStream, int prgPages, int chrPages) throws IOException;

	void writeRegister(int address, int data);

	int getStateLength();
}
