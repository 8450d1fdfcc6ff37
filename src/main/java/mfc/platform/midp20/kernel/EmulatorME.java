/*
 * Loads a ROM from either a JAR resource or a ListStore blob, and saves, restores and reads play
 * time for save slots 0 to 2 of each game. Both loaders parse the 16-byte header, call loadRom,
 * give the ROM data to the mapper, reset the renderer and set Cpu.host. Saving and restoring hand
 * off to the CPU through the savePending and loadPending flags, polling every 100 ms until the
 * flag is cleared. Both stream the same fixed sequence of memory blocks. The storage and buffer
 * fields are static, so every instance shares them.
 */
package mfc.platform.midp20.kernel;

import java.io.DataInputStream;

import app.game.Cpu;
import app.game.Launcher;
import app.game.ListStore;
import app.game.Emulator;

public class EmulatorME
  extends Emulator
{
    private static ListStore storage;
    private static byte[] header_preload;
    private static byte[] romImage;
    private static byte[] state_buffer;
    
    public EmulatorME()
    { 
        super();
        
        storage = ListStore.getInstance();        
        // Three-byte time prefix of a slot, holding seconds, minutes and hours in that order.
        state_buffer = new byte[3];
    }

    public final boolean loadGame(int id, String path, String resource)
    {
        romName = path;		// new filename
        romId = id;			// new file id in ListStore
        
        // Only a resource path beginning with "/" is loaded from the JAR; a null or relative
        // resource loads the ListStore blob named by path.
        if(resource == null || !resource.startsWith("/"))
        {
            return loadFromListStore(path);
        }

        // A JAR-loaded game gets romId 0 instead of the caller's id.
        romId = 0;
        return loadFromJar(resource);
    }

    private boolean loadFromJar(String resourcePath)
    {
        DataInputStream buffer = null;
        try
        {
            // If the resource is missing, getResourceAsStream returns null and readFully throws,
            // which the catch turns into a false result.
            buffer = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            header_preload = new byte[16];
            // The 16-byte header is read first, so the stream handed to loadFromStream starts right
            // after it.
            buffer.readFully(header_preload, 0, 16);

            boolean headerValid = parseHeader(header_preload);
            if(headerValid)
            {
                loadRom();
                this.mapper.loadFromStream(buffer, prgBankCount,chrBankCount);

                this.renderer.reset();
                // The header is dropped and gc requested so that memory is freed once the mapper
                // holds the ROM.
                header_preload = null;
                Runtime.getRuntime().gc();

                Cpu.host = Launcher.host;
                return true;
            }

            header_preload = null;
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try { if(buffer != null) buffer.close(); } catch(Exception e) { }
        }
        return false;
    }

    private boolean loadFromListStore(String name)
    {
        romImage = storage.loadBlob(name);
        
        header_preload = new byte[16];
        /* copy the 16-byte ROM header */ 
        System.arraycopy (romImage, 0, header_preload, 0, 16);
        
        boolean headerValid = parseHeader(header_preload);
        if(headerValid) 
        {                
            loadRom();		
            // Unlike the JAR path, the mapper receives the whole image, header included, rather
            // than a stream that starts after it.
            this.mapper.loadFromImage(romImage, prgBankCount, chrBankCount);

            this.renderer.reset();
            romImage = null;
            header_preload = null;
            Runtime.getRuntime().gc();

            Cpu.host = Launcher.host;
            return headerValid;
        }
        return headerValid;
    }
    
    
     /**
     * Reads the elapsed play time stored in a save slot 
     *  
     * @param gameName game name
     * @param slotId save slot number
     */
    
    public final int getSaveTime(String gameName, int slotId) 
    {        
        
        // Returns -1 while playing, when not running, without storage, for slots 3 and up, or when no
        // time bytes are read.
        if(playing || !running || storage == null) {return -1;}
     
        if(slotId < 3)
        {
            storage.beginProgress(gameName, slotId);
            if( storage.readProgress(state_buffer, 0,state_buffer.length) > 0)
            {
                // For example, bytes {30, 5, 1} give 30 + 5*60 + 1*3600 = 3930 seconds.
                int seconds = state_buffer[0] + (state_buffer[1]*60) + (state_buffer[2]*3600);                
                return seconds;
            }
        }        
        return -1;
    }
     
    public final int restoreState(String gameName, int slotId) 
    {
         
        if(playing || !running || storage == null) 
        {
            return -1;
        }
        // Same preconditions as getSaveTime: not playing, running, storage present and slot below
        // 3.
        if(slotId < 3)
        {
            storage.beginProgress(gameName, slotId);          
            // Reads must follow the exact order and sizes written by saveState.
            if( storage.readProgress(state_buffer, 0,state_buffer.length) > 0 )
            {
                // Memory reads

                storage.readProgress( prgRom, 0, 10240);

                storage.readProgress( memoryMap[0][0], 0, 4096);

                storage.readProgress( memoryMap[1][0], 0, 4096);

                storage.readProgress( memoryMap[2][0], 0, 4096);
                storage.readProgress( memoryMap[2][1], 0, 4096);
                storage.readProgress( memoryMap[2][2], 0, 4096);
                storage.readProgress( memoryMap[2][3], 0, 4096);

                storage.readProgress( memoryMap[3][0], 0, 4096);
                
                storage.readProgress( spriteRam, 0, 256);
                storage.readProgress( cpu.state, 0, cpu.state.length);
                
                int seconds = state_buffer[0] + (state_buffer[1]*60) + (state_buffer[2]*3600);                
                // The time decoded from the prefix becomes the current elapsed time, which is what
                // this method returns.
                elapsedTime = seconds;
                
            }                        
            // The CPU is flagged even when the prefix read returned nothing. The loop then blocks
            // until cpu.loadPending is cleared, and an interrupt only ends one sleep.
            cpu.loadPending = true;
            
            while(cpu.loadPending)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException ex){}
            }            
            
            return (int) elapsedTime;
        }
        return -1;
        
    }

    public final int saveState(String gameName,int slotId) 
    {
        
        // While playing or stopped, nothing is saved and the current time is returned.
        if(playing || !running) {return (int) elapsedTime;}
        // The writes below begin only after cpu.savePending has been cleared.
        cpu.savePending = true;
        
        while(cpu.savePending)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException ex)
            {
                
            }
        }
        
        // Without storage, or for slot 3 and up, the CPU handshake has still taken place but
        // nothing is written.
        if(storage != null && slotId < 3)
        {
            
            // For example, elapsedTime 3930 is stored as 30, 5 and 1.
            state_buffer[0] = (byte)(elapsedTime % 60);
            state_buffer[1] = (byte)((elapsedTime / 60) % 60);
            state_buffer[2] = (byte)(elapsedTime / 3600);
            
            storage.beginProgress(gameName, slotId);            
            storage.writeProgress(state_buffer, 0, state_buffer.length);
            
            // Memory writes

            storage.writeProgress( prgRom, 0, 10240);

            storage.writeProgress( memoryMap[0][0], 0, 4096);

            storage.writeProgress( memoryMap[1][0], 0, 4096);

            storage.writeProgress( memoryMap[2][0], 0, 4096);
            storage.writeProgress( memoryMap[2][1], 0, 4096);
            storage.writeProgress( memoryMap[2][2], 0, 4096);
            storage.writeProgress( memoryMap[2][3], 0, 4096);

            storage.writeProgress( memoryMap[3][0], 0, 4096);
            
            storage.writeProgress( spriteRam, 0, 256);
            storage.writeProgress( cpu.state, 0, cpu.state.length);
        }
        return (int) elapsedTime;
    }    
}
