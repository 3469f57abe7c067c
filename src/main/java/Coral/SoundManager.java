/*
 * Loads every tune and sound effect from one packed resource and routes requests to TunePlayer
 * objects chosen by each entry's type byte. create reads the resource through loadChunk and splits
 * it into one byte array per entry. It then has each non-null player set itself up and prefetch
 * the tunes. playTune, playSfx and resumeTune check the enable flags and the index before calling
 * players[type] for that entry, while stop fans out to every player. currentTune and pausedTune
 * record what is playing, so pause can stop everything and unpause can restart the same tune.
 */
package Coral;

import java.io.DataInputStream;
import java.io.InputStream;

public final class SoundManager
{
    /**
     * Valid effect type bytes run from TYPE_BASE to TYPE_MAX - 1; TYPE_MAX is also the number of
     * player slots.
     */
    final static int TYPE_BASE   = 1;
    final static int TYPE_MAX    = 11;

    /**
     * Error codes are distinct from 0 for success and from TunePlayer.ERROR_DEFAULT (0x7F), since
     * both kinds of result flow through the same return values.
     */
    final static int ERROR_READING_BIN_FILE  = 0x41;
    final static int ERROR_TUNE_NOT_BIN_FILE = 0x42;
    final static int ERROR_INVALID_SFX_INDEX = 0x44;
    final static int ERROR_INVALID_SFX_TYPE  = 0x45;
    final static int ERROR_PLAYER_TYPE_NULL  = 0x46;
    final static int ERROR_INVALID_TUNE_INDEX= 0x43;
    final static int ERROR_PREFETCH_TUNES            = 0x47;
    final static int ERROR_TUNE_OUT_OF_RANGE         = 0x48;
    final static int ERROR_PLAY_TUNE                 = 0x49;
    final static int ERROR_STOP                      = 0x4A;
    final static int ERROR_PLAYER_NULL               = 0x4B;
    
    /**
     * One byte array per entry, indexed by tune or effect number, cut out of rawData by loadChunk.
     */
    private byte[][] tuneData;
    private byte[][] sfxData;
    /**
     * Type byte of each entry, used directly as the index into players.
     */
    private byte[]   tuneTypes;
    private byte[]   sfxTypes;
    private byte[]   sfxPriorities;
    
    private int numTunes;
    private int numSfx;
    /**
     * -1 means no tune is playing; it is set only after a player reports success.
     */
    private int currentTune = -1;
    /**
     * Tune for unpause to restart, -1 when none. stop with tunes set clears it, so pause assigns
     * it after stopping.
     */
    private int pausedTune = -1;	
    
    /**
     * Holds the whole resource only while loadChunk splits it.
     */
    private byte[] rawData;
    private int dataSize;
    
    public boolean musicEnabled;
    public boolean  sfxEnabled;
    /**
     * While true, playTune and playSfx do nothing and return 0; resumeTune does not check it.
     */
    private boolean paused = false;
    public static void log(String s)
    {
        System.out.println(s);
    }
    
    public static void printError(Exception ex)
    {
        ex.printStackTrace();
    }

    /** Creates a new sound manager with music and effects enabled */
    public SoundManager()
    {
        numTunes     = 0;
        numSfx       = 0;
        currentTune  = -1;
        musicEnabled = true;
        this.sfxEnabled   = true;
    }
    
    public final void setMusicEnabled(boolean enabled)
    { 
        // Only a change does anything. Turning music off stops tunes but leaves effects, and
        // turning it on starts nothing.
        if (enabled != musicEnabled)
        {
            musicEnabled = enabled;
            if (!musicEnabled)
            {
                stop(true, false);
            }
        } 
    }
    
    public final void setSfxEnabled(boolean enabled)
    {
        if (enabled != sfxEnabled)
        {
            sfxEnabled = enabled;
            // Turning effects off stops effects only; tunes keep playing.
            if (!sfxEnabled)
            {
                stop(false, true);
            }
        }
    }
    
    public final int getCurrentTune() 
    { 
        return currentTune; 
    }
    
    /**
     * Slot i plays the entries whose type byte is i; create replaces this array with the caller's.
     */
    TunePlayer[] players = new TunePlayer[TYPE_MAX];
    public final int create(TunePlayer[] tunePlayers, Class plt)
    {
        int err = 0;
        int error = 0;
        log(
            "crlSound.create() : entry");
        // The array is used as given, so it needs at least TYPE_MAX slots or the loop below
        // throws. loadChunk must run first because prefetchTunes reads tuneData and tuneTypes.
        players = tunePlayers;
        if ((err = loadChunk())!=0)
        {
            return err;
        }
               
        //
        // Create Tune Players
        //
        
       for (int i = 0; i < TYPE_MAX; ++i)
        {
           if(null!=players[i])
            {
               log("crlSound.create() : creating player " + i);
               // Every player gets room for all tunes and effects, though it only fills the slots
               // of its own type.
               players[i].create(numTunes, numSfx);          
               // prefetch the tunes
              if ((error = players[i].prefetchTunes(tuneData, tuneTypes)) != 0)
              {
                  err = error;
              }
            if ((error = TunePlayer.defaultError()) != 0)
               {
                    err = error;
               }
                
            }    
        }
        log(
            "crlSound.create() : exit");
        // A later error overwrites an earlier one and setup continues after a failure, so only the
        // last failing code is reported.
        return err;
    }
    
    public final void destroy()
    {
        log(
            "crlSound.destroy() : enter");
        for (int i = 0; i<TYPE_MAX; i++)
        {
            if(null!=players[i])
            {
                players[i].destroy();
            }
        }
        log(
            "crlSound.destroy() : exit");
        
    }
    public final int stop(boolean tunes, boolean sfx)
    {
        int err = 0;
        int error;
        log(
            "crlSound.stop() : entry");
        for (int i = 0; i<TYPE_MAX; i++)
        {
            if (null!=players[i])
            {
                // As in create, only the last non-zero result survives.
                if ((error = players[i].stop(tunes, sfx)) != 0)
                {
                    err = error;
                }
            }
        }
        // Stopping tunes forgets both the current and the paused tune, which is why pause saves
        // currentTune before calling here.
        if (tunes)
        {
            currentTune = -1;
            pausedTune  = -1;
        }
        log(
            "crlSound.stop() : exit");
        return err;
    }
    public final int playTune(int index)
    {
        int err = 0;
           
        System.out.println("I am in crlSound playTune&&&&&&&&&&&&&&&&&&&&&&&&&"+index+"mbSfxOn  :"+sfxEnabled+" mPaused  :"+paused);
        log(
            "crlSound.playTune() : enter");
        // With music off or paused, the call returns 0 without playing anything.
        if(musicEnabled&& !paused)
        {
            System.out.println("I am in crlSound playTune&&&&&&&&&&&&&&&&&&&&&&&&&"+index+"mbSfxOn  :"+sfxEnabled+" mPaused  :"+paused);
            if ((index < numTunes) && (index >= 0))
            {
            log(
                "crlSound.playTune() : trying to play tune " + index + " on player " + tuneTypes[index]);
                
            System.out.println("players[mTuneDataTypes[index]]  "+players[tuneTypes[index]]+"mTuneDataTypes[index] "+tuneTypes[index] );
            // The tune's type byte picks the player, so it must be a valid index into players.
            if (null!=players[tuneTypes[index]])
            {
                log(
                    "crlSound.playTune() : playing tune " + index + " on player " + tuneTypes[index]);
                // currentTune changes only on success; a failed start leaves the previous value in
                // place.
                if ((err = players[tuneTypes[index]].playTune(index)) == 0)
                {
                    currentTune = index;
                }
            }
            else
            {
                log(
                    "crlSound.playTune() : players[" + tuneTypes[index] + "] = null");
                return ERROR_PLAYER_NULL;
            }
        }
        else
        {
            log(
                "crlSound.playTune() : invalid index" + index);
            return ERROR_INVALID_TUNE_INDEX;
        }
      }  
        log(
            "crlSound.playTune() : exit");
        return err;
    }
    public final int playSfx(int index)
    {
               System.out.println("I am in crlSound playSfx*******************"+index+"mbSfxOn  :"+sfxEnabled+" mPaused  :"+paused);
        if((sfxEnabled)&&(!paused))
        {
            System.out.println("I am in crlSound playSfx*******************mbSfxOn  :"+sfxEnabled+" mPaused  :"+paused);
            if ((index < numSfx) && (index >=0))
            {
                // Effect types outside TYPE_BASE to TYPE_MAX - 1 are rejected before indexing
                // players. For example, type 0 returns ERROR_INVALID_SFX_TYPE.
                if ((sfxTypes[index] < TYPE_MAX) && (sfxTypes[index] >= TYPE_BASE))
                {
                    if (null==players[sfxTypes[index]])
                    {
                        return ERROR_PLAYER_TYPE_NULL;
                    }
                    System.out.println("I am in crlSound of plasfx  ++++++++++++++++++++");
                    // The effect number is passed through unchanged; each player decides what that
                    // number selects.
                    return players[sfxTypes[index]].playSfx(index);
                }
                return SoundManager.ERROR_INVALID_SFX_TYPE;
            } else
            {
                return SoundManager.ERROR_INVALID_SFX_INDEX;
            }
        }
        else
        {
            return 0;
        }
    }
    
    public final int resumeTune(int nSong)
    {
        int err = 0;
        log(
            "crlSound.resumeTune() : enter");
        if (musicEnabled)
        {
            // Asking for the tune that is already current does nothing and returns 0.
            if ( currentTune == nSong )
            {
                return 0;
            }
            
            if ((nSong < numTunes) && (nSong >= 0))
            {
                
                log(
                    "crlSound.resumeTune() : trying to play tune " + nSong + " on player " + tuneTypes[nSong]);
                
                if (null!=players[tuneTypes[nSong]])
                {
                    log(
                        "crlSound.resumeTune() : playing tune " + nSong + " on player " + tuneTypes[nSong]);
                    // If resuming fails, the player is rebuilt from tuneData and started over
                    // through playTune.
                    if ( (err=players[tuneTypes[nSong]].resumeTune(nSong))==0 )
                    {
                        currentTune = nSong;
                    }
                    else
                    {
                        log(
                            "crlSound.resumeTune() : reloading tune " + nSong + " on player " + tuneTypes[nSong]);
                        // try to prefetch and play the song again
                        players[tuneTypes[nSong]].prefetchSingleTune(tuneData, tuneTypes, nSong);
                        // The prefetchSingleTune result is not checked; playTune's code alone
                        // decides the outcome.
                        if ((err = players[tuneTypes[nSong]].playTune(nSong)) == 0)
                        {
                            currentTune = nSong;
                        }
                    }
                }
                else
                {
                    log(
                        "crlSound.resumeTune() : players[" + tuneTypes[nSong] + "] = null");
                    return ERROR_PLAYER_NULL;
                }
            }
            else
            {
                log(
                    "crlSound.resumeTune() : invalid index" + nSong);
                return ERROR_INVALID_TUNE_INDEX;
            }
        }
        log(
            "crlSound.resumeTune() : exit");
        return err;
    }
    
    //  Helper Functions
    
    private int loadChunk()
    {
        // Holds the fixed 16-byte header.
        byte buffer[] = new byte[16];
        try
        {
            InputStream inputStream = this.getClass().getResourceAsStream("/res/crabdata.bin");
            if (null == inputStream)
            {
                log("crlSound.loadChunk() : inputStream == null");
                return ERROR_READING_BIN_FILE;
            }
            DataInputStream dataStrm = new DataInputStream(inputStream);
            if (null == dataStrm)
            {
                log("crlSound.loadChunk() : dataStrm == null");
                return ERROR_READING_BIN_FILE;
            }
            try
            {
                dataStrm.readFully(buffer, 0, 16);
                // The first four header bytes must read CRAB, or nothing else is parsed.
                String fType = new String(buffer, 0, 4);
                if (!fType.equals("CRAB"))
                {
                    log("crlSound.loadChunk() : not a Crab File " + fType);
                    return ERROR_TUNE_NOT_BIN_FILE;
                }
                // Header layout: total file size at offset 4, tune count at 12 and effect count at
                // 14, all little-endian; bytes 8 to 11 are not read.
                dataSize = readInt(buffer, 4);
                this.numTunes   = readShort(buffer,12);
                numSfx   = readShort(buffer,14);
                // rawData spans the whole file but is filled from offset 16, so its offsets equal
                // file offsets and its first 16 bytes go unused. readFully throws if the file is
                // shorter than dataSize.
                this.rawData = new byte[dataSize];
                dataStrm.readFully(rawData,16, dataSize-16);
                
            } catch (Exception ex)
            {
                printError(ex);
                return ERROR_READING_BIN_FILE;
            } finally
            {
                // Runs on success and on each early return above, so the stream is closed either
                // way.
                dataStrm.close();
            }
        } catch (Exception ex)
        {
            printError(ex);
            return ERROR_READING_BIN_FILE;
        }
        tuneData = new byte[numTunes][];
        sfxData = new byte[numSfx][];
        tuneTypes = new byte[numTunes];
        sfxTypes = new byte[numSfx];
        sfxPriorities = new byte[numSfx];
        //Divide Data
        log(
            "mDataSize = " + dataSize);
        log(
            "mNumTunes = " + numTunes);
        log(
            "mNumSfx   = " + numSfx);
        
        // the size table follows the header, the type bytes and data follow the size table
        int cur  = 16;
        // A table of 4-byte sizes, one per tune then one per effect, starts at 16, and the entries
        // follow it. Example: 2 tunes and 1 effect give a table from 16 to 27, so the first type
        // byte is at 28. A 100-byte first tune then fills 29 to 128, and the second tune's type
        // byte is at 129.
        int size = 16 + (numTunes << 2);
        size += (numSfx   << 2);
        int idx  = size;
        for (int i = 0; i<numTunes; i++)
        {
            // This local dataSize shadows the field holding the file size.
            int dataSize = readInt(rawData,cur);
            log(
                "DataSize Tune " + i  + " = " + dataSize);
            
            tuneTypes[i] = rawData[idx++];
            log(
                "DataType Tune " + i  + " = " + tuneTypes[i]);
            
            tuneData[i] = new byte[dataSize];
            System.arraycopy(rawData, idx, tuneData[i],0, dataSize);
            cur += 4;
            idx += dataSize;
        }
        
        for (int i = 0; i<numSfx; i++)
        {
            int dataSize = readInt(rawData,cur);
            log(
                "DataSize Sfx  " + i  + " = " + dataSize);
            
            // Each effect has two prefix bytes, type then priority, before its data; a tune has
            // only the type byte.
            sfxTypes[i] = rawData[idx++];
            sfxPriorities[i] = rawData[idx++];
            log(
                "mSfxDataTypes[" + i  + "] = " + sfxTypes[i]);
            
            log(
                "mSfxPriorities[" + i  + "] = " + sfxPriorities[i]);
            
            sfxData[i] = new byte[dataSize];
            System.arraycopy(rawData, idx, this.sfxData[i],0, dataSize);
            cur += 4;
            idx += dataSize;
        }
        // clean up
        rawData = null;
        // Only the per-entry copies remain, since rawData has been released.
        return 0;
    }
    
    private static short readShort(byte [] buffer, int index)
    {
        // Little-endian 16-bit read: bytes 0x34 0x12 give 0x1234. Values of 0x8000 or more come
        // back negative through the short cast.
        return (short) ((buffer[index] & 0xFF) + ((buffer[index+1] & 0xFF) << 8 ));
    }
    
    private static int readInt(byte [] buffer, int index)
    {
        // Little-endian 32-bit read: bytes 0x10 0x27 0x00 0x00 give 10000.
        return (buffer[index] & 0xFF) + ((buffer[index+1] & 0xFF) << 8 ) + ((buffer[index+2] & 0xFF) << 16 ) + ((buffer[index+3] & 0xFF) << 24 );
        
    }
    
                /************************************************************************/
    /*  Function: Pause                                                     */
    /*    - Pauses the Audio                                                */
    /************************************************************************/
    public final void pause()
    {
    System.out.println("***********************I am in pause *****************" + paused);
        int crt = -1;
        log("crlSound.pause() : entry");
        // Set before stopping so that playTune and playSfx stay silent until unpause.
        paused = true;
        // currentTune is copied first because stop(true, true) resets it and pausedTune to -1;
        // pausedTune is restored only afterwards.
        if (currentTune >= 0)
        {
            crt = currentTune;
        }
        stop(true, true);
        if (crt >= 0)
        {
            pausedTune = crt;
        }
        log("crlSound.pause() : exit");
    }
    
    /************************************************************************/
    /*  Function: UnPause                                                   */
    /*    - Unpauses the Audio                                              */
    /************************************************************************/
    public final void unpause()
    {
        System.out.println("***********************I am in Unpause Entry *****************" + paused);
        log("crlSound.unpause() : entry");
        // Nothing restarts unless audio was paused with a valid tune saved; paused is cleared
        // either way.
        if (!paused || (pausedTune < 0) || (pausedTune >= this.numTunes))
        {
            log(
                "crlSound.unpause() : not resuming tune number" + pausedTune );
        }
        else
        {
            // resumeTune ignores paused, so it can run before the flag is cleared. Because stop
            // reset currentTune, its same-tune shortcut does not skip the restart.
            resumeTune(pausedTune);
        }
         paused = false;
        log("crlSound.unpause() : exit");
        System.out.println("***********************I am in unpauseExit *****************" + paused);
    }
}
