package Coral;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Key state lives in static fields, so it is shared by every canvas instance and reset whenever
 * one is constructed.
 */
public abstract class GameCanvas
   extends FullCanvas
   implements Runnable
{
   //------------------------------------------------------------------------||
   // MEMBERS                                                                ||
   //------------------------------------------------------------------------||

   /** Storage for remapped key codes - if used */
   public int keyCodes[] = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#' };

   /** Retrieved game buttons */
   public static byte padState = 0;
   /**
    * buttonBits layout: bit 0 up, 1 down, 2 left, 3 right, 4 select, 5 to 7 the *, 0 and # keys, 8
    * and 9 the left and right softkeys.
    */
   public static int buttonBits = 0;

   /** Key event counter */
   public static int eventCount = 0;

   /** Rolling key code variable */
   public static int lastKeyCode = 0;


   //------------------------------------------------------------------------||
   // GAME CANVAS CONSTRUCTOR                                                ||
   //------------------------------------------------------------------------||

   /**
   * Constructor.
   */
   public GameCanvas() // simple keypad template
   {
      // clear game buttons
      padState = 0;
      buttonBits = 0;
      eventCount = 0;
      lastKeyCode = 0;
   }


   //------------------------------------------------------------------------||
   // CANVAS OVERRIDE METHODS                                                ||
   //------------------------------------------------------------------------||

   public void run()
   {
      // override me
   }

   protected void paint( Graphics g )
   {
      // override me
   }

   protected void showNotify()
   {
      // override me
   }

   protected void hideNotify()
   {
      // override me
   }


   //------------------------------------------------------------------------||
   // CANVAS KEY DETECTION                                                   ||
   //------------------------------------------------------------------------||

   /*
   * Extracts button data from key event
   */
   public final void keyPressed( int keyCode )
   {
      // save current event
      lastKeyCode = keyCode;
      // keyCodes holds character values, which match MIDP numeric key codes, such as '5' = 53;
      // index 4 is the 5 key.
      getGameAction( keyCode );

      // SELECT (key 5 or select key)
      if ( lastKeyCode == keyCodes[ 4 ] || lastKeyCode == KEY_SOFTKEY3 ) {
         buttonBits |= ( 1 << 4 );
      }

      // GAMEINDEX1
      else if ( lastKeyCode == keyCodes[ 9 ] ) {
         buttonBits |= ( 1 << 5 );
      }

      // GAMEINDEX2
      else if ( lastKeyCode == keyCodes[ 10 ] ) {
         buttonBits |= ( 1 << 6 );
      }

      // GAMEINDEX3
      else if ( lastKeyCode == keyCodes[ 11 ] ) {
         buttonBits |= ( 1 << 7 );
      }

      // UP (key 2 or up arrow)
      else if ( lastKeyCode == keyCodes[ 1 ] || lastKeyCode == KEY_UP_ARROW ) {
         // Pressing a direction clears its opposite (0xfffd drops DOWN), so up and down are never
         // both set; the 16-bit mask also clears bits above 15, none of which are used.
         buttonBits &= 0xfffd;
         buttonBits |= ( 1 << 0 );
      }

      // DOWN (key 8 or down arrow)
      else if ( lastKeyCode == keyCodes[ 7 ] || lastKeyCode == KEY_DOWN_ARROW ) {
         buttonBits &= 0xfffe;
         buttonBits |= ( 1 << 1 );
      }

      // LEFT (key 4 or left arrow)
      else if ( lastKeyCode == keyCodes[ 3 ] || lastKeyCode == KEY_LEFT_ARROW ) {
         buttonBits &= 0xfff7;
         buttonBits |= ( 1 << 2 );
      }

      // RIGHT (key 6 or right arrow)
      else if ( lastKeyCode == keyCodes[ 5 ] || lastKeyCode == KEY_RIGHT_ARROW ) {
         buttonBits &= 0xfffb;
         buttonBits |= ( 1 << 3 );
      }

      // KEY 1: UP + LEFT
      else if ( lastKeyCode == keyCodes[ 0 ] ) {
         // 0xfff5 clears DOWN and RIGHT, then 5 sets UP and LEFT.
         buttonBits &= 0xfff5;
         buttonBits |= 5;
      }

      // KEY 3: UP + RIGHT
      else if ( lastKeyCode == keyCodes[ 2 ] ) {
         // 0xfff9 clears DOWN and LEFT; 9 sets UP and RIGHT.
         buttonBits &= 0xfff9;
         buttonBits |= 9;
      }

      // KEY 7: DOWN + LEFT
      else if ( lastKeyCode == keyCodes[ 6 ] ) {
         // 0xfff6 clears UP and RIGHT; 6 sets DOWN and LEFT.
         buttonBits &= 0xfff6;
         buttonBits |= 6;
      }

      // KEY 9: DOWN + RIGHT
      else if ( lastKeyCode == keyCodes[ 8 ] ) {
         // 0xfffa clears UP and LEFT; 10 sets DOWN and RIGHT.
         buttonBits &= 0xfffa;
         buttonBits |= 10;
      }

      // left softkey
      else if ( lastKeyCode == KEY_SOFTKEY1 ) {
         // Softkeys replace the whole mask, dropping any held directions or select.
         buttonBits = 1 << 8;
      }

      // right softkey
      else if ( lastKeyCode == KEY_SOFTKEY2 ) {
         buttonBits = 1 << 9;
      }

      if ( ++eventCount > Integer.MAX_VALUE ) {
         eventCount = Integer.MAX_VALUE;
      }
   }

   public final void keyRepeated( int keyCode )
   {
      // Repeats only count; the held bits were already set on press.
      if ( ++eventCount > Integer.MAX_VALUE ) {
         eventCount = Integer.MAX_VALUE;
      }
   }

   /*
   * Unsets button data from key event
   */
   public final void keyReleased( int keyCode )
   {
      lastKeyCode = keyCode;

      // SELECT
      if ( lastKeyCode == keyCodes[ 4 ] || lastKeyCode == KEY_SOFTKEY3 ) {
         // (1 << 4) ^ 0xFFFF is 0xFFEF, clearing only bit 4 within the low 16 bits.
         buttonBits &= ( 1 << 4 ) ^ 0xFFFF;
      }

      // GAMEINDEX1
      else if ( lastKeyCode == keyCodes[ 9 ] ) {
         buttonBits &= ( 1 << 5 ) ^ 0xFFFF;
      }

      // GAMEINDEX2
      else if ( lastKeyCode == keyCodes[ 10 ] ) {
         buttonBits &= ( 1 << 6 ) ^ 0xFFFF;
      }

      // GAMEINDEX3
      else if ( lastKeyCode == keyCodes[ 11 ] ) {
         buttonBits &= ( 1 << 7 ) ^ 0xFFFF;
      }

      // UP
      else if ( lastKeyCode == keyCodes[ 1 ] || lastKeyCode == KEY_UP_ARROW ) {
         buttonBits &= ( 1 << 0 ) ^ 0xFFFF;
      }

      // DOWN
      else if ( lastKeyCode == keyCodes[ 7 ] || lastKeyCode == KEY_DOWN_ARROW ) {
         buttonBits &= ( 1 << 1 ) ^ 0xFFFF;
      }

      // LEFT
      else if ( lastKeyCode == keyCodes[ 3 ] || lastKeyCode == KEY_LEFT_ARROW ) {
         buttonBits &= ( 1 << 2 ) ^ 0xFFFF;
      }

      // RIGHT
      else if ( lastKeyCode == keyCodes[ 5 ] || lastKeyCode == KEY_RIGHT_ARROW ) {
         buttonBits &= ( 1 << 3 ) ^ 0xFFFF;
      }

      // KEY 1: UP + LEFT
      else if ( lastKeyCode == keyCodes[ 0 ] ) {
         // Releasing a diagonal key clears both of its bits, even if the matching single direction
         // key is still held.
         buttonBits &= 5 ^ 0xFFFF;
      }

      // KEY 3: UP + RIGHT
      else if ( lastKeyCode == keyCodes[ 2 ] ) {
         buttonBits &= 9 ^ 0xFFFF;
      }

      // KEY 7: DOWN + LEFT
      else if ( lastKeyCode == keyCodes[ 6 ] ) {
         buttonBits &= 6 ^ 0xFFFF;
      }

      // KEY 9: DOWN + RIGHT
      else if ( lastKeyCode == keyCodes[ 8 ] ) {
         buttonBits &= 10 ^ 0xFFFF;
      }

      // left softkey
      else if ( lastKeyCode == KEY_SOFTKEY1 ) {
         buttonBits &= ( 1 << 8 ) ^ 0xFFFF;
      }

      // right softkey
      else if ( lastKeyCode == KEY_SOFTKEY2 ) {
         buttonBits &= ( 1 << 9 ) ^ 0xFFFF;
      }

      // lastKeyCode holds a code only between a press and its release.
      lastKeyCode = 0;

      // reset event counter if no buttons are held
      if ( buttonBits == 0 ) {
         // eventCount counts presses and repeats until every button bit is clear.
         eventCount = 0;
      }
   }
}
