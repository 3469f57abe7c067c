package Coral;

/** Functions that are implemented by classes which play the audio */
public abstract class TunePlayer
{
    /** Prepares the player for the given numbers of tunes and sound effects */
    public int create(int numTunePlayers, int numSfxPlayers)
    {
        return ERROR_DEFAULT;
    }
    
    public int prefetchTunes(byte[][] tunes, byte[] types)
    {
        return ERROR_DEFAULT;
    }
    
    public int prefetchSingleTune(byte[][] tunes, byte[] types, int tune)
    {
        return ERROR_DEFAULT;
    }
    public static int defaultError()
    {
        return ERROR_DEFAULT;
    }
    
    public int destroy()
    {
        return ERROR_DEFAULT;
    }
    
    public int playTune(int index)
    {
        return ERROR_DEFAULT;
    }
    
    public int resumeTune(int index)
    {
        return ERROR_DEFAULT;
    }
    
    public int playSfx(int index)
    {
        System.out.println("I m in crlPlayer platSfx  *****************");
        return ERROR_DEFAULT;
    }

    public int stop(boolean tunes, boolean sfx)
    {
        return ERROR_DEFAULT;
    }
    
    public final static int ERROR_DEFAULT = 0x7F;
}
