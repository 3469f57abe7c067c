/*
 * Checks how InputCanvas turns key codes into the static keyState bits and keyCount. Phone.canvas
 * hands back the shared canvas with its loop paused and both statics zeroed, which every test here
 * depends on.
 */
package Coral;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Sydetra.Phone;

public class InputCanvasTest
{
	private InputCanvas canvas;

	@Before
	public void start() throws Exception
	{
		canvas = Phone.canvas();
	}

	@Test
	public void directionClearsItsOpposite()
	{
		canvas.keyPressed('2');
		canvas.keyPressed(-60);
		assertEquals(2, InputCanvas.keyState);
		// '6' clears the 4 that '4' set, leaving 2 | 8.
		canvas.keyPressed('4');
		canvas.keyPressed('6');
		assertEquals(2 | 8, InputCanvas.keyState);
	}

	@Test
	public void diagonalsSetAndClearTwoDirections()
	{
		canvas.keyPressed('2');
		canvas.keyPressed('9');
		assertEquals(2 | 8, InputCanvas.keyState);
		// '1' sets 1 | 4 and drops both 2 and 8.
		canvas.keyPressed('1');
		assertEquals(1 | 4, InputCanvas.keyState);
		canvas.keyPressed('5');
		canvas.keyReleased('1');
		assertEquals(0x10, InputCanvas.keyState);
	}

	@Test
	public void releaseClearsOnlyItsBitsAndCountEndsWithTheLastKey()
	{
		canvas.keyPressed('5');
		canvas.keyPressed(-61);
		canvas.keyPressed('#');
		assertEquals(0x10 | 4 | 0x80, InputCanvas.keyState);
		assertEquals(3, InputCanvas.keyCount);
		// Releasing '4' clears bit 4 even though -61 set it, and leaves the other two bits.
		canvas.keyReleased('4');
		assertEquals(0x10 | 0x80, InputCanvas.keyState);
		canvas.keyReleased(-26);
		canvas.keyReleased('#');
		assertEquals(0, InputCanvas.keyState);
		assertEquals(0, InputCanvas.keyCount);
	}

	@Test
	public void softKeysReplaceTheWholeMask()
	{
		canvas.keyPressed('2');
		canvas.keyPressed('*');
		// A soft key sets its own bit and wipes every direction and action bit.
		canvas.keyPressed(-1);
		assertEquals(256, InputCanvas.keyState);
		canvas.keyPressed(-4);
		assertEquals(512, InputCanvas.keyState);
		canvas.keyReleased(-4);
		assertEquals(0, InputCanvas.keyState);
	}
}
