/*
 * Plays MIDI tunes and sound effects through the MIDP media API for tunes whose type byte is 2.
 * create sizes the player arrays, and prefetchTunes builds a realized Player from each type-2 byte
 * array. playTune, resumeTune and stop then drive those players by tune index. playSfx instead
 * loads a MIDI resource named in files into one effect player that replaces any previous one.
 * Results are 0 or one of SoundManager's error codes, with progress logged through SoundManager.
 */
package Coral;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer extends TunePlayer
{
    /**
     * Indexed by tune number, the same index SoundManager uses; slots of tunes with other types
     * stay null.
     */
    Player tunePlayers[];
    /**
     * Only stopped and released here; playSfx uses effectPlayer instead.
     */
    Player sfxPlayers[];
    /**
     * Holds at most one effect; playSfx closes it before creating the next.
     */
    Player effectPlayer;
    /**
     * Resource names picked by playSfx index, each loaded from the jar root as "/" plus the name.
     */
    String[] files =
    {
        "join.mid",
        "combo.mid", 
        "lands.mid", 
        "rotate4.mid", 
        "tick.mid",
        "tock.mid",
        "alarm.mid"
    };
    public final int create(int numTunePlayers, int numSfxPlayers)
    {
        // The arrays exist only after this call, so create must run before prefetchTunes, playTune
        // or stop, which index them.
        tunePlayers = new Player[numTunePlayers];
        sfxPlayers = new Player[numSfxPlayers];
        SoundManager.log("crlPlayMidi.create()");
        return 0;
    }

    public final int prefetchTunes( byte[][] tunes, byte[] types )
    {
        SoundManager.log("crlPlayMidi.prefetchTunes() : enter (using data from BIN file)");
        try
        {
            // Loops over types, so tunes must be at least as long as types, and tunePlayers must
            // have at least types.length slots.
            for (int i = 0; i<types.length; i++)
            {
                // tunes of type 2 hold MIDI data
                if (types[i] == 2)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(tunes[i]);
                    tunePlayers[i] = Manager.createPlayer(input, "audio/midi");
                    // Realizing here moves parsing out of playTune; a loop count of 1 plays once
                    // until playTune raises it.
                    tunePlayers[i].realize();
                    tunePlayers[i].setLoopCount(1);
               }
            }
        }
        catch (Exception ex)
        {
            SoundManager.log(ex.toString());
            // The first failure ends the loop: players built so far stay, and later tunes keep
            // null slots.
            return SoundManager.ERROR_PREFETCH_TUNES;
        }
        SoundManager.log("crlPlayMidi.prefetchTunes() : exit" );
        return 0;
    }
    
    public final int prefetchSingleTune( byte[][] tunes, byte[] types, int index )
    {
        SoundManager.log("crlPlayMidi.prefetchSingleTune() : enter (using data from BIN file)");
        try
        {
            // Tunes of other types leave the slot untouched and still return 0.
            if (types[index] == 2)
            {
                // The old player is freed and closed before its replacement is built, so two
                // players never hold the same tune.
                if (null!=tunePlayers[index])
                {
                    tunePlayers[index].deallocate();
                    tunePlayers[index].close();
                }
                tunePlayers[index] = null;
                ByteArrayInputStream input = new ByteArrayInputStream(tunes[index]);
                tunePlayers[index] = Manager.createPlayer(input, "audio/midi");
                tunePlayers[index].realize();
                tunePlayers[index].setLoopCount(1);
            }
        }
        catch (Exception ex)
        {
            SoundManager.log(ex.toString());
            return SoundManager.ERROR_PREFETCH_TUNES;
        }
        SoundManager.log("crlPlayMidi.prefetchSingleTune() : exit" );
        return 0;
    }
    
    
    public final int destroy()
    {
        SoundManager.log("crlPlayerMidi.destroy() : enter");
        // Players are stopped first so each is deallocated and closed from a settled state.
        stop(true,true);
        for (int i = 0; i<tunePlayers.length; i++)
        {
            if (null!=tunePlayers[i])
            {
                tunePlayers[i].deallocate();
                tunePlayers[i].close();
                tunePlayers[i] = null;
            }
        }
        for (int i = 0; i<sfxPlayers.length; i++)
        {
            if (null!=sfxPlayers[i])
            {
                sfxPlayers[i].deallocate();
                sfxPlayers[i].close();
                sfxPlayers[i] = null;
            }
        }
        for (int i = 0; i < files.length; i++)
        {
            if (null!= effectPlayer)
            {
                effectPlayer.deallocate();
                effectPlayer.close();
                effectPlayer = null;
            }
        }
        SoundManager.log("crlPlayerMidi.destroy() : exit");
        return 0;
    }
    
    // Plays the tune with the given index in a loop
    public final int playTune(int nSong)
    {
        //
        // Stop Any Current Playback
        //
        stop(true,true);
        // Play New Midi File
        if (nSong<tunePlayers.length)
        {
            // A negative nSong passes the range check above, then fails on the array access inside
            // this try and returns ERROR_PLAY_TUNE.
            try
            {
                if (null!=tunePlayers[nSong])
                {
                    SoundManager.log(
                        "crlPlayerMidi.playTune() : Starting Song: " + nSong);
                    // A large loop count makes the tune repeat, rather than play once as set at
                    // prefetch.
                    tunePlayers[nSong].setLoopCount(9999);
                    // A prefetched player is deallocated, then realized and prefetched again, so
                    // start runs from a fresh prefetch.
                    if ( tunePlayers[nSong].getState() == Player.PREFETCHED )
                    {
                        tunePlayers[nSong].deallocate();
                    }
                    if ( tunePlayers[nSong].getState() == Player.REALIZED )
                    {
                        tunePlayers[nSong].deallocate();
                    }
                    tunePlayers[nSong].realize();
                    tunePlayers[nSong].prefetch();
                    tunePlayers[nSong].start();
                }
                else
                {
                    SoundManager.log(
                        "crlPlayerMidi.playTune() : Player [" + nSong +"] == null");
                    return SoundManager.ERROR_PLAYER_NULL;
                }
            } catch (Exception ex)
            {
                SoundManager.log(
                    "crlPlayerMidi.playTune() : ERROR Starting Song: " + nSong + " " +ex.toString() );
                SoundManager.printError(ex);
                return SoundManager.ERROR_PLAY_TUNE;
            }
        }
        else
        {
            SoundManager.log(
                "crlPlayerMidi.playTune() : Song Out of Range: " + nSong);
            return SoundManager.ERROR_TUNE_OUT_OF_RANGE;
        }
        return 0;
    }
    
    public final int resumeTune(int nSong)
    {
        SoundManager.log(
            "crlPlayerMidi.resumeTune() : enter");
        // Play Midi File
        if (nSong<tunePlayers.length)
        {
            try
            {
                if (null!=tunePlayers[nSong])
                {
                    SoundManager.log(
                        "crlPlayerMidi.resumeTune() : Starting Song: " + nSong);
                    
                    // Unlike playTune, nothing is stopped, reloaded or given a new loop count.
                    // start is called on the player as it stands, and a failure returns
                    // ERROR_PLAY_TUNE, which SoundManager answers by reloading the tune.
                    tunePlayers[nSong].start();
                }
                else
                {
                    SoundManager.log(
                        "crlPlayerMidi.resumeTune() : Player [" + nSong +"] == null");                    
                    return SoundManager.ERROR_PLAYER_NULL;
                }
            } catch (Exception ex)
            {
                SoundManager.log(
                    "crlPlayerMidi.resumeTune() : ERROR Starting Song: " + nSong + " " + ex.toString() );
                SoundManager.printError(ex);
                return SoundManager.ERROR_PLAY_TUNE;
            }
        }
        else
        {
            SoundManager.log(
                "crlPlayerMidi.resumeTune() : Song Out of Range: " + nSong);
            return SoundManager.ERROR_TUNE_OUT_OF_RANGE;
        }
        return 0;
    }    
    
    /**
     * Volume control of the current effect player, fetched again for each effect; null when the
     * player offers none.
     */
    VolumeControl volume;
    public final int playSfx(int index)
    {
           int err = 0;
           // A still-open previous effect is closed before the new one is created, so only one
           // effect player exists at a time.
           if(effectPlayer!=null)
           {
               System.out.println("Making bounce as NULL before playing&&&&&&&&&&&&&&&&&&&&&&&&");
               effectPlayer.deallocate();
               effectPlayer.close();
               effectPlayer=null;
           }
           System.out.println("bounce "+effectPlayer);
           
        // An index past the end of files skips playback and returns 0. A negative index throws
        // inside the try and returns ERROR_PLAY_TUNE.
        if(index<=files.length-1)
        {

          try{

                  // A missing resource makes createPlayer fail, which the catch below turns into
                  // ERROR_PLAY_TUNE.
                  effectPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + files[index]), "audio/midi");
                  effectPlayer.realize();
                  effectPlayer.prefetch();
                  volume = (VolumeControl)effectPlayer.getControl("VolumeControl");

           if (volume != null)
                  {
                // 100 is the top of the VolumeControl level range.
                volume.setLevel(100);
               }
                effectPlayer.start();
                System.out.println("index  "+index+ " playing join****************************");
             }
           catch(Exception me)
                {
                me.printStackTrace();
                err = SoundManager.ERROR_PLAY_TUNE;
             }
        }
        // This stops the tunes and the sfxPlayers entries but not effectPlayer, so the effect
        // keeps sounding while any tune is halted.
        stop(true,true);
        return err;
    }
    
    public final int stop(boolean tunes, boolean sfx)
    {
        int err = 0;
        SoundManager.log(
            "crlPlayerMidi.stop() : enter");
        
        // A failed stop is logged and stored in err, but the loop goes on to the other players;
        // the last failure is the one returned.
        if (tunes)
        {
            // loop through the player array an stop and deallocate all the tunes
            for (int i=0; i<tunePlayers.length; i++)
            {
                if (null!=tunePlayers[i])
                {
                    try
                    {
                        tunePlayers[i].stop();
                    } catch (Exception ex)
                    {
                        SoundManager.log(
                            "Error Stopping Tune: " + ex.toString());
                        err = SoundManager.ERROR_STOP;
                    }
                    // Deallocating after stop frees the prefetched MIDI resources. The player
                    // stays realized, so resumeTune can start it again, since start prefetches
                    // implicitly.
                    if ( tunePlayers[i].getState() == Player.PREFETCHED )
                    {
                        tunePlayers[i].deallocate();
                    }
                    if ( tunePlayers[i].getState() == Player.REALIZED )
                    {
                        tunePlayers[i].deallocate();
                    }
                }
            }
        }
        if (sfx)
        {
            // loop through the player array an stop and deallocate all the sfx
            for (int i=0; i<sfxPlayers.length; i++)
            {
                if (null!=sfxPlayers[i])
                {
                    try
                    {
                        sfxPlayers[i].stop();
                    } catch (Exception ex)
                    {
                        SoundManager.log(
                            "Error Stopping Sfx: " + ex.toString() );
                        err = SoundManager.ERROR_STOP;
                        
                    }
                    // Effect players are only brought down from PREFETCHED; a merely realized one
                    // is left as is.
                    if ( sfxPlayers[i].getState() == Player.PREFETCHED )
                    {
                        sfxPlayers[i].deallocate();
                    }
                }
            }
        }
        SoundManager.log(
            "crlPlayerMidi.stop() : exit");
        return err;
    }
}
