package Coral;

/**
 * <p>AudioHandler is used for managing the playback of audio
 * resources using underlying streaming, adaptive, synthetic, etc
 * sources and/or protocols, depending on the implementation.</p>
 */
public abstract class AudioHandler
{
   /**
   * Create local sound handling objects
   *
   * @param entryCount Number of primary audio entries
   * @param altCount Number of alternate audio entires
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int allocate( int entryCount, int altCount )
   {
      // Every default except getState returns ERROR_DEFAULT, so a subclass that leaves a
      // method unoverridden reports failure, and PlaybackController keeps the last nonzero code
      // it sees.
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Prepare individual audio data for playback
   *
   * @param blocks Array of audio data
   * @param channel Channel ID for list
   * @param encode Interpreted on a per-handler basis
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int loadSounds( byte[][] blocks, byte[] channel, Class encode )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Re-initialize a single sound from the local array
   * using the raw-byte data.
   *
   * @param blocks Array of audio data
   * @param channel Channel ID for list
   * @param index Entry number
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int loadSound( byte[][] blocks, byte[] channel, int index )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Alternate load method for the ‘alt’ audio queue
   *
   * @param blocks Array of audio data
   * @param channel Channel ID for list
   * @param encode Interpreted on a per-handler basis
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int loadAltSounds( byte[][] blocks, byte[] channel,
         Class encode )
   {
      // With neither load method overridden, initHandlers reports ERROR_DEFAULT for that handler
      // but still goes on with the other slots.
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
    * Release sound objects from memory
    *
    * @return 0 for success, or constants from ERROR CODES section
    */
   public int releaseSounds()
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
    * Play the primary, most common audio player
    *
    * @param index ID of the item to play back
    * @return 0 for success, or constants from ERROR CODES section
    */
   public int playPrimary( int index )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Replay a sound
   *
   * @param index ID of the item to play back
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int replay( int index )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Play an entry from the alternate playback queue
   *
   * @param index ID of the item to play back
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int playAlt( int index )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Stop current playback.
   *
   * @param bStopPrimary Flag to stop all primary handlers
   * @param bStopAlt Flag to stop all alt-mode handlers
   * @return 0 for success, or constants from ERROR CODES section
   */
   public int stopSounds( boolean bStopPrimary, boolean bStopAlt )
   {
      return ( TunePlayer.ERROR_DEFAULT );
   }


   /**
   * Get state of loaded sound
   *
   * @return Playback state of the handler's sound
   */
   public int getState()
   {
      // Unlike the other defaults this returns 1, not ERROR_DEFAULT, and PlaybackController
      // caches it as a state.
      return ( 1 );
   }


   /**
   * Dispatch cue events
   *
   * @param cueState Cue event to dispatch
   */
   public void playCue( int cueState )
   {
   }
}
