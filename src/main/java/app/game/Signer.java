package app.game;

/**
 * Signs a download request: the CRC-32 of the text's characters (one byte each), as eight hex
 * digits. The download server computes the same.
 */
public final class Signer {
	public static final String checksum(String text) {
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < text.length(); i++) {
			crc ^= text.charAt(i) & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xEDB88320 : 0);
			}
		}
		String hex = Integer.toHexString(~crc);
		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		return hex;
	}
}
