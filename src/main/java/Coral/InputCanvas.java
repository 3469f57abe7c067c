/*
 * Turns low-level key events into a shared bit mask for a full-screen canvas that subclasses
 * extend. keyPressed sets bits and keyReleased clears them. Both match the twelve codes in
 * keyCodes plus a few raw negative codes. keyCount counts presses and repeats until every bit has
 * been released. The state lives in static fields, so every instance reads and writes the same
 * values and each new instance resets them.
 */
package Coral;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** Abstract InputCanvas class */
public abstract class InputCanvas extends GameCanvas implements Runnable
{
    /** Key codes of the keys 1 to 9, *, 0 and # */
    public int[] keyCodes = {KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6,
                             KEY_NUM7, KEY_NUM8, KEY_NUM9, KEY_STAR, KEY_NUM0, KEY_POUND};

    public static byte  flagByte   = 0;
    /**
     * Bit mask of held keys. Bits 1 and 2 form one pair and bits 4 and 8 another, and after a
     * press at most one bit of each pair is set. 0x10, 0x20, 0x40 and 0x80 belong to keys 5, *, 0
     * and #, and 0x100 and 0x200 to two raw codes.
     */
    public static int  keyState  = 0;
    /**
     * Number of press and repeat events since a release last left keyState at zero.
     */
    public static int  keyCount  = 0;
    /**
     * Code of the key being handled; keyReleased puts it back to 0 when done, so it is non-zero
     * only between a press and the next release.
     */
    public static int  lastKey   = 0;

    public InputCanvas()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);
        // The fields are static, so constructing a canvas wipes any key state left by an earlier
        // instance.
        flagByte   = 0;
       keyState  = 0;
        keyCount  = 0;
        lastKey  = 0;
    }

    public void run()
    {
    }
    
    public void paint(Graphics g)
    {
    }
    public final int getScreenHeight()
    {
        return getHeight();
    }
   protected void showNotify()
    {
    }

    protected void hideNotify()
    {
    }
    
    /** Key Handling functions (Low Level Event Handling) */
    public final void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        getGameAction(keyCode);
        // Index 4 of keyCodes is key 5; the code -26 sets the same bit.
        if ( (lastKey == keyCodes[4]) || (lastKey == -26))
        {
            keyState |= 0x10;
        }
        else if ( lastKey == keyCodes[9])
        {
            keyState |= 0x20;
        }
        else if ( lastKey == keyCodes[10])
        {
            keyState |= 0x40;
        }
        else if ( lastKey == keyCodes[11])
        {
            keyState |= 0x80;
        }
        else if ( (lastKey == keyCodes[1]) || (lastKey == -59))
        {
            keyState &= 0xfffd;   // turn off the opposite bit in the keystate
            keyState |= 1;        // turn on the bit in the keystate
        }
        else if ( (lastKey == keyCodes[7]) || (lastKey == -60))
        {
            keyState &= 0xfffe;   // turn off the opposite bit in the keystate
            keyState |= 2;        // turn on the bit in the keystate
        }
        else if ( (lastKey == keyCodes[3]) || (lastKey == -61))
        {
            keyState &= 0xfff7;   // turn off the opposite bit in the keystate
            keyState |= 4;        // turn on the bit in the keystate
        }
        else if ( (lastKey == keyCodes[5]) || (lastKey == -62))
        {
            keyState &= 0xfffb;   // turn off the opposite bit in the keystate
            keyState |= 8;        // turn on the bit in the keystate
        }
        else if ( lastKey == keyCodes[0])
        {
            // Key 1 sets bits 1 and 4 together and clears their partners 2 and 8 (0xfff5 leaves
            // 0x0a off), so it acts as two pair keys at once.
            keyState &= 0xfff5;
            keyState |= 5;
        }
        else if ( lastKey == keyCodes[2])
        {
            // Key 3 sets bits 1 and 8 and clears 2 and 4.
            keyState &= 0xfff9;
            keyState |= 9;
        }
        else if ( lastKey == keyCodes[6])
        {
            // Key 7 sets bits 2 and 4 and clears 1 and 8.
            keyState &= 0xfff6;
            keyState |= 6;
        }
        else if ( lastKey == keyCodes[8])
        {
            // Key 9 sets bits 2 and 8 and clears 1 and 4.
            keyState &= 0xfffa;
            keyState |= 0xa;
        }
        else
        {
            if ( lastKey == -1)
            {
                // This code replaces the whole mask instead of OR-ing into it, dropping any other
                // held keys; the -4 case below does the same with 0x200.
                keyState = 256;
            }
            else
            {
                if ( lastKey == -4)
                {
                    keyState = 512;
                }
            }
        }
        // Counted for every press, whether or not the code matched a bit.
        ++keyCount;
        if ( keyCount > Integer.MAX_VALUE )
        {
            keyCount = Integer.MAX_VALUE;
        }
    }

    public final void keyRepeated(int keyCode)
    {
        // Repeats add to keyCount without changing keyState.
        ++keyCount;
        if ( keyCount > Integer.MAX_VALUE )
        {
            keyCount = Integer.MAX_VALUE;
        }
    }

    public final void keyReleased(int keyCode)
    {
        lastKey = keyCode;
        if ( (lastKey == keyCodes[4]) || (lastKey == -26) )
        {
            // Each release clears only the bits its press sets. For example, releasing key 5 masks
            // with 0xffef to drop 0x10.
            keyState &= 0xffef;
        }
        else if ( lastKey == keyCodes[9])
        {
            keyState &= 0xffdf;
        }
        else if ( lastKey == keyCodes[10])
        {
            keyState &= 0xffbf;
        }
        else if ( lastKey == keyCodes[11])
        {
            keyState &= 0xff7f;
        }
        else if ( (lastKey == keyCodes[1]) || (lastKey == -59))
        {
            keyState &= 0xfffe;
        }
        else if ( (lastKey == keyCodes[7]) || (lastKey == -60) )
        {
            keyState &= 0xfffd;
        }
        else if ( (lastKey == keyCodes[3]) || (lastKey == -61))
        {
            keyState &= 0xfffb;
        }
        else if ( (lastKey == keyCodes[5]) || (lastKey == -62))
        {
            keyState &= 0xfff7;
        }
        else if ( lastKey == keyCodes[0])
        {
            // Releasing key 1 clears both bits 1 and 4 (0xfffa), even if key 2 or key 4 is still
            // held and had set one of them.
            keyState &= 0xfffa;
        }
        else if ( lastKey == keyCodes[2])
        {
            keyState &= 0xfff6;
        }
        else if ( lastKey == keyCodes[6])
        {
            keyState &= 0xfff9;
        }
        else if ( lastKey == keyCodes[8])
        {
            keyState &= 0xfff5;
        }
        else
        {
            if ( lastKey == -1)
            {
                keyState &= 0xfeff;
            }
            else
            {
                if ( lastKey == -4)
                {
                    keyState &= 0xfdff;
                }
            }
        }
        // Done after the checks, since they compare lastKey.
        lastKey = 0;
        // keyCount restarts only once no bits remain, so holding one key while tapping another
        // keeps the count growing.
        if ( keyState == 0)
        {
            keyCount = 0;
        }
    }
}
