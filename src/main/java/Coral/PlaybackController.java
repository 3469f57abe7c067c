package Coral;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Master controller.
 * Main interface to manage play back of audio entries.
 */
public final class PlaybackController {

   /**
   * A global exception handler for this project.
   */
   public static final void logException( Exception e )
   {
      // Only prints the stack trace; callers still return their own error codes.
      e.printStackTrace();
   }

   /**
   * Private members for storing raw data from resource file.
   * This assumes there is only one resource file.
   */
   private byte[][] blocks; // raw data for audio entries
   private byte[][] altBlocks; // raw data for alt audio entries
   private byte[] entryChannel; // channel number for each block
   private byte[] altChannel; // channel number for altblocks
   private byte[] altFlags; // flag for each altblock
   private int entryCount; // number audio entries
   private int altCount; // number of alt audio entries
   private int currentIndex = -1; // current audio entry id
   private int lastIndex = -1; // entry id saved on suspend
   private byte[] rawData; // raw data of entire resource file
   private int dataLength; // size in bytes

   /**
   * Handle set by the application using setEnabled().
   * Determines if primary audio play back is allowed by the system.
   */
   public boolean enabled;

   /** Handle set by the application using setActive(); allows alt audio play back. */
   public boolean active;

   /** Indicates that all audio output should cease while suspended */
   private boolean stopped = false;

   /**
   * Member variables that make up the specific implementation
   * of audio handler for current device.
   */
   AudioHandler handlers[] = null;

   /** Cache for the last state reported by a handler. */
   int result = 0;


   /** Constructor */
   public PlaybackController()
   {
      handlers = null;
      entryCount = 0;
      altCount = 0;
      currentIndex = -1; // reset index
      enabled = true; // audio is available
      active = true; // alt audio is available
   }


   /**
   * Expose the enabled setting to outside of this class
   *
   * @param en The desired state of the primary audio
   */
   public final void setEnabled( boolean en )
   {
      // Only a change of state acts, so disabling twice stops sounds once.
      if ( en != enabled ) {
         // update state
         enabled = en;

         // stop all sounds on disable
         if ( !enabled ) {
            // Disabling stops only primary sounds; alt playback continues.
            stopAll( true, false );
         }
      }
   }

   /**
   * Expose the active setting to outside of this class
   *
   * @param activeState The desired state of the alt-soundscape
   */
   public final void setActive( boolean activeState )
   {
      if ( activeState != active ) {
         // update state
         active = activeState;

         // stop all sounds on disable
         if ( !active ) {
            stopAll( false, true );
         }
      }
   }


   /**
   * Accessor for the current index.
   * Use this to filter against the global currentId when stopping playback;
   * a routine should only stop sound if this is a valid index (>=0) and
   * matches the currently playing routine id.
   */
   public final int getCurrentIndex()
   {
      return currentIndex;
   }


   /**
   * Populate the audio IO handlers.
   *
   * Specifics about the client device must be defined by the client. This
   * method merely tries to load the resource file, retrieve the embedded data,
   * then populate the respective objects.
   *
   * In the event of an error, the application needs to handle
   * and clean up the audio data and handler's objects.
   *
   * @param handler Array of handlers to match the client's capabilities
   * @param encode Interpreted on a per-handler basis; unused by some classes
   * @return Integer error code, where 0 is success
   */
   public final int initHandlers( AudioHandler handler[], Class encode )
   {
      int err = 0;
      handlers = handler;

      // load sound resources
      int loadErr;
      // On a load failure handlers is already set but no handler has been allocated.
      if ( ( loadErr = loadData() ) != 0 ) {
         return ( loadErr );
      }

      // allocate and load audio entries
      for ( int i = 0; i < SoundManager.TYPE_MAX; i++ ) {
         // Slots 0 to 10 are scanned, so the array needs at least 11 elements; a slot index equals
         // the channel number stored with each entry, and null slots are skipped.
         if ( null != handlers[ i ] ) {
            handlers[ i ].allocate( entryCount, altCount );

            // load blocks to sounds; keep the last failure
            if ( ( loadErr = handlers[ i ].loadSounds( blocks, entryChannel, encode ) ) != 0 ) {
               // Loading goes on after a failure; only the last nonzero code from any handler is
               // returned.
               err = loadErr;
            }
            if ( ( loadErr = handlers[ i ].loadAltSounds( altBlocks, altChannel, encode ) ) != 0 ) {
               err = loadErr;
            }
         }
      }

      return ( err );
   }


   /**
   * For client to release audio entries.
   * Call this before exiting the application.
   */
   public final void releaseHandlers()
   {
      // loop thru sound entries
      for ( int i = 0; i < SoundManager.TYPE_MAX; i++ ) {
         if ( null != handlers[ i ] ) {
            // release sounds
            handlers[ i ].releaseSounds();
         }
      }
   }


   /**
   * For stopping any currently playing audio.
   *
   * @param bPri Flag to indicate stopping all primary sounds
   * @param bAlt Indicates stopping all alternate sounds
   * @return Integer error code, 0 for success
   */
   public final int stopAll( boolean bPri, boolean bAlt )
   {
      int err = 0;
      int stopErr;

      // loop through sound handlers
      for ( int i = 0; i < SoundManager.TYPE_MAX; i++ ) {
         // handlers is null until initHandlers runs, so this and the other dispatch loops need it
         // to have run first.
         if ( null != handlers[ i ] ) {
            if ( 0 != ( stopErr = handlers[ i ].stopSounds( bPri, bAlt ) ) ) {
               err = stopErr;
            }
         }
      }

      // clear index pointer
      if ( bPri ) {
         // Stopping primary audio drops both the current and the saved index, which is why suspend
         // copies currentIndex before calling stopAll.
         currentIndex = -1;
         lastIndex = -1;
      }

      return ( err );
   }


   /**
   * For dispatching cue sounds
   *
   * @param cueState New state to set
   */
   public final void dispatchCue( int cueState )
   {
      /** Dispatch to all handlers */
      for ( int i = 0; i < SoundManager.TYPE_MAX; i++ ) {
         if ( null != handlers[ i ] ) {
            handlers[ i ].playCue( cueState );
         }
      }
   }


   /**
   * For playing a specific audio track
   *
   * @param trackIndex Entry number
   * @return Integer error code from lower level playXXX methods,
   *         or error if the audio object is invalid.
   */
   public final int playEntry( int trackIndex )
   {
      int err = 0;

      // While disabled or suspended nothing plays and 0 is returned.
      if ( enabled && !stopped ) {
         if ( trackIndex >= entryCount || trackIndex < 0 ) {
            return ( SoundManager.ERROR_INVALID_TUNE_INDEX );
         }

         // ensure valid object
         if ( null == handlers[ entryChannel[ trackIndex ] ] ) {
            return ( SoundManager.ERROR_PLAYER_NULL );
         }

         // play primary sound
         if ( 0 == ( err = handlers[ entryChannel[ trackIndex ] ].playPrimary( trackIndex ) ) ) {
            // update pointer to current resource
            currentIndex = trackIndex;
         }
      }

      return ( err );
   }


   /**
   * For playing an alternative track, special audio queue
   *
   * @param trackIndex Entry number
   * @return Integer error code, or returned error from the low level playXXX methods
   */
   public final int playAltEntry( int trackIndex )
   {
      if ( !active || stopped ) {
         return ( 0 );
      }
      if ( trackIndex >= altCount || trackIndex < 0 ) {
         return ( SoundManager.ERROR_INVALID_SFX_INDEX );
      }
      // Alt channels are accepted only in 1 to 10; slot 0 is never used for alt playback.
      if ( altChannel[ trackIndex ] < SoundManager.TYPE_BASE
            || altChannel[ trackIndex ] >= SoundManager.TYPE_MAX ) {
         return ( SoundManager.ERROR_INVALID_SFX_TYPE );
      }
      if ( null == handlers[ altChannel[ trackIndex ] ] ) {
         return ( SoundManager.ERROR_PLAYER_TYPE_NULL );
      }
      return ( handlers[ altChannel[ trackIndex ] ].playAlt( trackIndex ) );
   }


   /**
   * For selecting an audio track without playing it back
   *
   * @param trackIndex Entry number
   * @return Error code, 0 for success
   */
   public final int selectEntry( int trackIndex )
   {
      int err = 0;

      if ( enabled ) {
         // Selecting the current entry does nothing; unlike playEntry, selection is not blocked
         // while suspended.
         if ( currentIndex == trackIndex ) {
            // already current
            return ( 0 );
         }

         if ( trackIndex >= entryCount || trackIndex < 0 ) {
            return ( SoundManager.ERROR_INVALID_TUNE_INDEX );
         }

         // ensure valid object
         if ( null == handlers[ entryChannel[ trackIndex ] ] ) {
            return ( SoundManager.ERROR_PLAYER_NULL );
         }

         // select by replaying
         if ( 0 == ( err = handlers[ entryChannel[ trackIndex ] ].replay( trackIndex ) ) ) {
            // update pointer to current resource
            currentIndex = trackIndex;
         }

         // if replay method fails, re-initialize the sound object using the raw blocks data
         else {
            // On a failed replay the sound is rebuilt from its raw block and played; that play's
            // code replaces the replay error, and currentIndex is left unchanged on this path.
            handlers[ entryChannel[ trackIndex ] ].loadSound( blocks, entryChannel, trackIndex );

            // play track
            err = handlers[ entryChannel[ trackIndex ] ].playPrimary( trackIndex );
         }
      }

      return ( err );
   }


   /**
   * Internal method to parse the resource file
   *
   * @return Error code, 0 for success
   */
   private final int loadData()
   {
      byte[] header = new byte[ 16 ];

      // open resource stream
      try {
         InputStream is = getClass().getResourceAsStream( "/res/crabdata.bin" );
         if ( null == is ) {
            return ( SoundManager.ERROR_READING_BIN_FILE );
         }

         // open data stream
         DataInputStream dis = new DataInputStream( is );
         if ( null == dis ) {
            return ( SoundManager.ERROR_READING_BIN_FILE );
         }

         // read header of resource file
         try {
            // Header layout: bytes 0-3 cookie, 4-7 total file length including the header, 12-13
            // primary count, 14-15 alt count, all little-endian; bytes 8-11 are not read.
            dis.readFully( header, 0, 16 );

            // verify cookie
            String cookie = new String( header, 0, 4 );
            if ( !cookie.equals( "CRAB" ) ) {
               return ( SoundManager.ERROR_TUNE_NOT_BIN_FILE );
            }

            // parse resource counts
            dataLength = readInt( header, 4 );
            entryCount = readShort( header, 12 );
            altCount = readShort( header, 14 );

            // read remainder
            rawData = new byte[ dataLength ];
            // rawData spans the whole file but is filled from offset 16, so every offset into it
            // equals a file offset and the first 16 bytes stay zero. A dataLength below 16 throws
            // here and is reported as ERROR_READING_BIN_FILE.
            dis.readFully( rawData, 16, dataLength - 16 );
         }

         // generic exception
         catch ( Exception e ) {
            logException( e );
            return ( SoundManager.ERROR_READING_BIN_FILE );
         }
         finally {
            dis.close();
         }
      }

      // generic exception
      catch ( Exception e ) {
         logException( e );
         return ( SoundManager.ERROR_READING_BIN_FILE );
      }

      // populate member arrays
      blocks = new byte[ entryCount ][];
      altBlocks = new byte[ altCount ][];
      entryChannel = new byte[ entryCount ];
      altChannel = new byte[ altCount ];
      altFlags = new byte[ altCount ];

      // init working references
      int pOffset = 16;
      // The payload starts after the 16-byte header and one 4-byte length per primary and alt
      // entry; with 3 primary and 2 alt entries it starts at 16 + 12 + 8 = 36.
      int pBase = 16 + ( entryCount << 2 ) + ( altCount << 2 ); // raw-data start

      // enter routine data
      for ( int i = 0; i < entryCount; i++ ) {
         int len = readInt( rawData, pOffset );
         pOffset += 4;
         // Each primary record is one channel byte followed by len payload bytes; the channel byte
         // is later used directly as the index into handlers.
         entryChannel[ i ] = rawData[ pBase++ ];
         blocks[ i ] = new byte[ len ];
         System.arraycopy( rawData, pBase, blocks[ i ], 0, len );
         pBase += len;
      }

      // parse headers for alt entries
      for ( int i = 0; i < altCount; i++ ) {
         int len = readInt( rawData, pOffset );
         pOffset += 4;
         // Alt records carry two leading bytes, channel then flag, so their stride is len + 2.
         altChannel[ i ] = rawData[ pBase++ ];
         altFlags[ i ] = rawData[ pBase++ ];
         altBlocks[ i ] = new byte[ len ];
         System.arraycopy( rawData, pBase, altBlocks[ i ], 0, len );
         pBase += len;
      }

      // evict memory
      rawData = null;

      // rawData has been dropped by now, so only the per-entry copies in blocks and altBlocks hold
      // the audio.
      return ( 0 );
   }


   /**
    * Reads a little-endian 16-bit value.
    **/
   private final short readShort( byte buffer[], int index )
   {
      // Masking with 0xFF stops sign extension; bytes 0x34, 0x12 give 0x1234 = 4660. The cast
      // makes values of 0x8000 and above negative.
      return ( ( short ) ( ( buffer[ index ] & 0xFF ) +
            ( ( buffer[ index + 1 ] & 0xFF ) << 8 ) ) );
   }


   /*
   * Reads a little-endian 32-bit value.
   */
   private final int readInt( byte buffer[], int index )
   {
      // Bytes 0x10, 0x00, 0x00, 0x00 give 16; a top byte of 0x80 or more gives a negative int.
      return ( ( buffer[ index ] & 0xFF ) +
            ( ( buffer[ index + 1 ] & 0xFF ) << 8 ) +
            ( ( buffer[ index + 2 ] & 0xFF ) << 16 ) +
            ( ( buffer[ index + 3 ] & 0xFF ) << 24 ) );

   }


   /**
   * Used to momentarily stop playing all sounds, primary and alt,
   * for example when the canvas is hidden.
   */
   public final void suspend()
   {
      int idx = -1;
      stopped = true;

      // yes? set idx to the current resource index
      if ( currentIndex >= 0 ) {
         // Captured before stopAll, which resets both indices to -1 when primary audio is stopped.
         idx = currentIndex;
      }

      // stop primary & alt audio
      stopAll( true, true );

      // reset
      if ( idx >= 0 ) {
         lastIndex = idx;
      }
   }


   /**
   * Used to resume playback on a stop event (returns PlaybackController
   * to normal service).
   */
   public final void resume()
   {
      // Only clears the flag; the entry saved in lastIndex is not replayed here.
      stopped = false;
   }


   /**
   * Used to get the playback state reported by the handler of an audio entry.
   * The cached value is returned while playback is disabled or suspended.
   *
   * @param trackIndex Entry number
   * @return Integer state from the handler
   */
   public final int getState( int trackIndex )
   {
      if ( enabled && !stopped ) {
         if ( null != handlers[ entryChannel[ trackIndex ] ] ) {
            // result keeps the last state read and is returned unchanged while disabled, suspended
            // or when the slot has no handler; it starts at 0.
            result = handlers[ entryChannel[ trackIndex ] ].getState();
         }
      }

      return ( result );
   }
}
