/*
 * Builds the platform Emulator subclass by reflection and keeps it for getEmulator.
 */
package app.game;

public final class EmulatorFactory {
	private static Emulator emulator;
	
	public static final Emulator createEmulator() {
		try {
			// Load or instantiation failures are ignored, and the previously stored instance, null
			// at first, is returned.
			Class clazz = Class.forName("mfc.platform.midp20.kernel.EmulatorME");
			emulator = (Emulator) clazz.newInstance();
		} catch (ClassNotFoundException e1) {
		} catch (InstantiationException e2) {
		} catch (IllegalAccessException e2) {
		}
		return emulator;
	}
	
	public static final Emulator getEmulator() {
		return emulator;
	}

}
