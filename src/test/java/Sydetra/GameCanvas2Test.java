/*
 * Drives GameCanvas2 one tick at a time on the headless phone. The loop is paused, score and zone
 * are reset, and boards are laid out by hand through Fruit.spawn. Piece positions are cell * 13
 * pixels, so row 9 is y = 117. The last two tests also run the real loop thread and the quit key.
 */
package Sydetra;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvas2Test
{
	private GameCanvas2 canvas;
	private Sydetra_2 midlet;

	@Before
	public void start() throws Exception
	{
		canvas = Phone.canvas();
		midlet = (Sydetra_2) MIDletBridge.getCurrentMIDlet();
		canvas.score = 0;
		canvas.zone = 0;
	}

	/** Clears the board and spawns fruit given as kind, cellX, cellY triples. */
	private void layout(int... fruit)
	{
		Fruit.clearAll();
		for (int i = 0; i < fruit.length; i += 3)
		{
			Fruit.spawn(fruit[i], fruit[i + 1], fruit[i + 2], canvas.level);
		}
	}

	private void step(int ticks)
	{
		for (int i = 0; i < ticks; ++i)
		{
			canvas.tick();
		}
	}

	/**
	 * Runs one tick between press and release, since tick reads keyState only while it runs.
	 */
	private void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.tick();
		canvas.keyReleased(keyCode);
	}

	@Test
	public void gameStartsWithALevelOfFruit() throws Exception
	{
		canvas.startLevel(1);
		assertEquals(12, Fruit.countActive());
		assertEquals(0, Fruit.countStrandedKinds());
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
	}

	@Test
	public void turnStepsFourZonesAndFruitFallsToTheNewBottom()
	{
		layout(8, 0, 9, 9, 1, 9, 8, 2, 9, 9, 3, 9, 8, 4, 9, 9, 5, 9);
		step(1);
		Fruit.combo = 2;
		press('6');
		// The press tick starts the turn and resets the combo; the zone changes only on the next
		// ticks.
		assertEquals(0, Fruit.combo);
		for (int zone = 1; zone <= 4; ++zone)
		{
			step(1);
			assertEquals(zone, canvas.zone);
		}
		// After the quarter turn the six pieces settle on the new bottom row at columns 4 to 9.
		step(40);
		for (int i = 0; i < 6; ++i)
		{
			assertEquals((4 + i) * 13, Fruit.get(i).x);
			assertEquals(9 * 13, Fruit.get(i).y);
		}
		assertEquals(6, Fruit.countActive());

		press('4');
		// The press tick starts turn -1, and four more ticks take zone 4 back to 0.
		step(4);
		assertEquals(0, canvas.zone);
	}

	@Test
	public void threeOfAKindThatTouchBurstAndScore()
	{
		layout(8, 3, 9, 8, 4, 9, 8, 5, 9, 9, 0, 9, 9, 1, 9, 9, 7, 9, 10, 8, 9, 10, 9, 9, 10, 9, 8);
		step(1);
		// The three eights in a row and the L of three tens clear in the same tick; the nines at
		// columns 0, 1 and 7 do not form a touching three.
		assertEquals(150 + 300, canvas.score);
		assertEquals(6, Fruit.countCleared());
		assertEquals(Fruit.STATE_KILL, Fruit.get(0).state);
		assertEquals(Fruit.STATE_EXIST, Fruit.get(3).state);
	}

	@Test
	public void fallThatMakesASecondMatchCountsACombo()
	{
		// eights stand in column 0 under a nine; two nines wait in column 1
		layout(8, 0, 9, 8, 0, 8, 8, 0, 7, 9, 0, 6, 9, 1, 9, 9, 1, 8);
		step(1);
		assertEquals(150, canvas.score);
		// Ticks until the nine from column 0 lands beside the two in column 1 and the second match
		// raises the combo.
		for (int i = 0; i < 100 && 1 == Fruit.combo; ++i)
		{
			step(1);
		}
		assertEquals(2, Fruit.combo);
		assertEquals(150 + 300, canvas.score);
		assertEquals(1, Fruit.countEffects());
		assertEquals(9 * 13, Fruit.get(3).y);
	}

	@Test
	public void clearingTheBoardStartsTheNextLevel()
	{
		int level = canvas.level;
		layout();
		step(1);
		assertEquals(level + 1, canvas.level);
		// The new level has startLevel's count for level + 1.
		assertEquals(3 * Math.min(level + 4, 8), Fruit.countActive());
	}

	@Test
	public void oneOrTwoLeftOfAKindEndTheGameAndSelectRestarts()
	{
		// Level 5 makes the restart back to level 1 visible.
		canvas.level = 5;
		layout(8, 0, 9, 8, 2, 9);
		step(1);
		assertTrue(canvas.gameOver);
		// While the game is over a turn key does nothing, so the zone stays 0.
		press('6');
		step(4);
		assertEquals(0, canvas.zone);

		canvas.score = 300;
		press('5');
		assertFalse(canvas.gameOver);
		assertEquals(1, canvas.level);
		assertEquals(0, canvas.score);
		assertEquals(12, Fruit.countActive());
	}

	@Test
	public void pauseAndResumeStopAndRestartTheLoop() throws Exception
	{
		int level = canvas.level;
		midlet.startApp();
		layout();
		for (int i = 0; i < 100 && level == canvas.level; ++i)
		{
			Thread.sleep(20);
		}
		assertEquals(level + 1, canvas.level);

		midlet.pauseApp();
		// Waiting longer than one 50 ms pass lets the last pass end before the board is emptied,
		// so the level must not change afterwards.
		Thread.sleep(150);
		layout();
		Thread.sleep(300);
		assertEquals(level + 1, canvas.level);
	}

	@Test
	public void rightSoftKeyQuits()
	{
		canvas.keyPressed(-4);
		canvas.tick();
		canvas.keyReleased(-4);
		assertNull(Fruit.imageFruit);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
