package Coral;

import com.nokia.mid.sound.Sound;

/**
 * SoundPlayer is a specific adaptation of the AudioHandler class for
 * playing audio resources using the com.nokia.mid.sound.Sound class.
 */
public final class SoundPlayer
   extends AudioHandler
{
   /** Arrays for managing sounds */

   public Sound[] primarySounds; // active sound objects
   Sound[] altSounds; // active sound objects

   Sound[] secondarySounds;
   byte[][] primaryBlocks;
   byte[][] blockData;

   Sound cueSound; // single sound for complex cue overlays
   Sound activeCue; // tracking last cue state

   /* byte data arrays */
   byte[] primaryData;
   byte[] altData;


   /**
   * Initialize sound handling objects
   *
   * @param entryCount Number of primary audio entries
   * @param altCount Number of alternate audio entires
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int allocate( int entryCount, int altCount )
   {
      primarySounds = new Sound[ entryCount ];
      altSounds = new Sound[ altCount ];
      secondarySounds = new Sound[ altCount ];

      return ( 0 );
   }


   /**
   * Prepare individual audio data for playback
   *
   * @param blocks Array of audio data
   * @param channel Channel ID for list
   * @param encode Unused
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int loadSounds( byte[][] blocks, byte[] channel, Class encode )
   {
      // Kept for playPrimary, which builds each entry's sound from its own block.
      primaryBlocks = blocks;

      /* loop through */
      for ( int i = 0; i < channel.length; i++ ) {
         // Only entries on channel 6 get sounds here; other slots stay null, and the arrays are
         // sized to the full counts so entry numbers index them directly.
         if ( channel[ i ] == 6 ) {
            try {
               /* load sound from data */
               primaryData = blocks[ i ];
               // The object is initialised again with init right after construction.
               primarySounds[ i ] = new Sound( blocks[ i ], Sound.FORMAT_TONE );
               primarySounds[ i ].init( blocks[ i ], Sound.FORMAT_TONE );
            }
            catch ( Exception e ) {
               // The first failing entry returns 76 and leaves the later entries unloaded.
               return ( 76 );
            }
         }
      }

      return ( 0 );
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
   public final int loadSound( byte[][] blocks, byte[] channel, int index )
   {
      // only entries on this handler's channel
      if ( channel[ index ] == 6 ) {
         try {
            primaryData = blocks[ index ];

            // re-initialize
            if ( null != primarySounds[ index ] ) {
               primarySounds[ index ].release();
            }
            primarySounds[ index ] = null;
            primarySounds[ index ] = new Sound( blocks[ index ], Sound.FORMAT_TONE );
            primarySounds[ index ].init( blocks[ index ], Sound.FORMAT_TONE );
         }
         catch ( Exception e ) {
            return ( 76 );
         }
      }

      return ( 0 );
   }


   /**
   * Alternate load method for the ‘alt’ audio queue
   *
   * @param blocks Array of audio data
   * @param channel Channel ID for list
   * @param encode Unused
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int loadAltSounds( byte[][] blocks, byte[] channel,
         Class encode )
   {
      // Kept for playAlt, and for playCue, which uses the cue state itself as the alt entry number,
      // so cues 0 and 1 need alt entries 0 and 1.
      blockData = blocks;

      /* loop through */
      for ( int i = 0; i < channel.length; i++ ) {
         if ( channel[ i ] == 6 ) {
            try {
               /* load sound from data */
               altData = blocks[ i ];
               // Each alt entry gets two Sound objects from the same block; playAlt re-initialises
               // from the entry's block in blockData.
               altSounds[ i ] = new Sound( altData, Sound.FORMAT_TONE );
               secondarySounds[ i ] = new Sound( altData, Sound.FORMAT_TONE );

               /* init for playback */
               altSounds[ i ].init( altData, Sound.FORMAT_TONE );
               secondarySounds[ i ].init( altData, Sound.FORMAT_TONE );
            }
            catch ( Exception e ) {
               return ( 76 );
            }
         }
      }

      return ( 0 );
   }


   /**
   * Release sound objects from memory
   *
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int releaseSounds()
   {
      // clean-up primary sounds
      for ( int i = 0; i < primarySounds.length; i++ ) {
         if ( null != primarySounds[ i ] ) {
            primarySounds[ i ].release();
            primarySounds[ i ] = null;
         }
      }

      // clean-up alt sounds
      for ( int i = 0; i < altSounds.length; i++ ) {
         if ( null != altSounds[ i ] ) {
            altSounds[ i ].release();
            altSounds[ i ] = null;
         }
         if ( null != secondarySounds[ i ] ) {
            secondarySounds[ i ].release();
            secondarySounds[ i ] = null;
         }
      }

      // clean-up cue sounds
      if ( null != cueSound ) {
         cueSound.release();
         cueSound = null;
      }
      if ( null != activeCue ) {
         activeCue.release();
         activeCue = null;
      }

      return ( 0 );
   }


   /**
   * Get state of the first loaded primary sound
   *
   * @return State reported by the Sound object
   */
   public final int getState()
   {
      // Always reports entry 0, whatever entry the caller is asking about.
      return ( primarySounds[ 0 ].getState() );
   }


   /**
   * Play the primary, most common audio player
   *
   * @param index ID of the item to play back
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int playPrimary( int index )
   {
      // stop any current playback
      stopSounds( true, true );

      if ( index < primarySounds.length ) {
         // A new Sound from the entry's own block replaces the slot on every play, and the one it
         // replaces is released; if construction throws, the previous object stays.
         try {
            primaryData = primaryBlocks[ index ];
            if ( null != primarySounds[ index ] ) {
               primarySounds[ index ].release();
            }
            primarySounds[ index ] = new Sound( primaryData, Sound.FORMAT_TONE );
         }
         catch ( Exception ex ) {
         }

         try {
            if ( null == primarySounds[ index ] ) {
               return ( SoundManager.ERROR_PLAYER_NULL );
            }

            // not uninitialized
            if ( primarySounds[ index ].getState() != Sound.SOUND_UNINITIALIZED ) {
               // Any sound not uninitialised is released; the next check re-inits one found
               // uninitialised from primaryData.
               primarySounds[ index ].release();
            }

            // rebounce
            if ( primarySounds[ index ].getState() == Sound.SOUND_UNINITIALIZED ) {
               primarySounds[ index ].init( primaryData, Sound.FORMAT_TONE );
            }

            // 255 is the top of the Sound gain range; play(1) plays the sound once.
            primarySounds[ index ].setGain( 255 );
            primarySounds[ index ].play( 1 ); // play

            return ( 0 ); // no error
         }
            // fail
         catch ( Exception e ) {
            PlaybackController.logException( e );
            return ( SoundManager.ERROR_PLAY_TUNE );
         }
      }

      return ( SoundManager.ERROR_TUNE_OUT_OF_RANGE );
   }


   /**
   * Replay a sound
   *
   * @param index ID of the item to play back
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int replay( int index )
   {
      return ( playPrimary( index ) );
   }


   /**
   * Play an entry from the alternate playback queue
   *
   * @param index ID of the item to play back
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int playAlt( int index )
   {
      // stop any current playback
      stopSounds( true, true );

      if ( index < altSounds.length ) {
         try {
            if ( null == altSounds[ index ] ) {
               return ( SoundManager.ERROR_PLAYER_NULL );
            }

            // rebounce sound if needed
            if ( altSounds[ index ].getState() == Sound.SOUND_UNINITIALIZED ) {
               altSounds[ index ].init( blockData[ index ], Sound.FORMAT_TONE );
            }

            altSounds[ index ].setGain( 255 ); // amp up
            altSounds[ index ].play( 1 ); // play

            return ( 0 ); // no error
         }
            // fail
         catch ( Exception e ) {
            PlaybackController.logException( e );
            return ( SoundManager.ERROR_PLAY_TUNE );
         }
      }

      return ( SoundManager.ERROR_TUNE_OUT_OF_RANGE );
   }


   /**
   * Dispatch cue events
   *
   * @param newState Cue event: 0 or 1
   */
   public final void playCue( int newState )
   {
      // Cue states other than 0 and 1 do nothing.
      if ( newState == 0 ) {
         if ( null != cueSound ) {
            cueSound.release();
         }
         cueSound = null;

         // Cue 0 plays once at gain 0, is released and stopped, then re-initialised and played at
         // full gain.
         cueSound = new Sound( blockData[ newState ], Sound.FORMAT_TONE );
         cueSound.init( blockData[ newState ], Sound.FORMAT_TONE ); // rebounce
         cueSound.setGain( 0 ); // quiet
         cueSound.play( 1 ); // play
         cueSound.release();
         cueSound.stop(); // stop

         // re-prepare for play
         cueSound.init( blockData[ newState ], Sound.FORMAT_TONE ); // rebounce
         cueSound.setGain( 255 ); // amp up
         cueSound.play( 1 ); // play
      }

      else if ( newState == 1 ) {
         // Cue 1 dereferences cueSound, so a cue 0 must have been dispatched first.
         cueSound.release();
         cueSound.stop();

         cueSound = null;
         if ( null != activeCue ) {
            activeCue.release();
         }
         activeCue = null;

         activeCue = new Sound( blockData[ newState ], Sound.FORMAT_TONE );
         activeCue.init( blockData[ newState ], Sound.FORMAT_TONE ); // rebounce
         activeCue.setGain( 255 ); // amp up
         activeCue.play( 1 ); // play
      }
   }


   /**
   * Stop current playback.
   *
   * @param bStopPrimary Flag to stop all primary handlers
   * @param bStopAlt Flag to stop all alt-mode handlers
   * @return 0 for success, or constants from ERROR CODES section
   */
   public final int stopSounds( boolean bStopPrimary, boolean bStopAlt )
   {
      // stop all primary sounds
      if ( bStopPrimary ) {
         for ( int i = 0; i < primarySounds.length; i++ ) {
            if ( null != primarySounds[ i ] ) {
               primarySounds[ i ].stop();
            }
         }
      }

      // stop all alt sounds
      if ( bStopAlt ) {
         for ( int i = 0; i < altSounds.length; i++ ) {
            if ( null != altSounds[ i ] ) {
               altSounds[ i ].stop();
            }
         }
      }

      // Always 0; null slots are skipped.
      return ( 0 );
   }
}
