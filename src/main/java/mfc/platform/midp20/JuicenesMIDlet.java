/*
 * Connects the MIDlet lifecycle to the emulator and menu canvas, both held in static fields. The
 * constructor stores the instance and runs init. init starts the launcher, creates an emulator and
 * links it with the canvas both ways. init uses app straight after Launcher.start, so app must
 * already be set through setApp by then. startApp shows the splash, pauseApp waits out a running
 * frame, and destroyApp disposes of the emulator.
 */
package mfc.platform.midp20;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.game.EmulatorFactory;
import app.game.Launcher;
import app.game.MenuCanvas;
import app.game.Emulator;

public class JuicenesMIDlet extends MIDlet {

    private static Emulator emulator;
    private static MenuCanvas app;

   
    public JuicenesMIDlet() 
    {
        // instance must be assigned before init, because init passes it to Launcher.start.
        instance = this;
        init();
    }

    public final void startApp() throws MIDletStateChangeException {
        startApplication();
    }

    public final void pauseApp() {
        if (emulator != null && emulator.isFrameRunning()) {
            emulator.waitForFrame();
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException 
    {
        if (emulator != null) 
        {
            emulator.dispose();
            // Clearing the field makes later pauseApp or destroyApp calls skip the disposed
            // emulator.
            emulator = null;
        }
    }
    
    private static void init() 
    {
        Launcher.start(instance);

        emulator = EmulatorFactory.createEmulator();
        emulator.attach(app);

        app.emulator = emulator;
    }
    
    public static final void destroy() {
        instance.notifyDestroyed();
    }

    private static JuicenesMIDlet instance;    

    public final void setApp(MenuCanvas app)
    {
        this.app = app;
    }
    
    private void startApplication() {
        
        app.showSplash();        
    }

}
