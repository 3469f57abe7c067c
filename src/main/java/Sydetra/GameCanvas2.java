/*
 * Runs one puzzle board of 10 by 10 cells whose pieces are managed by Fruit, and the board turns
 * in 22.5 degree steps. init fills 16.16 fixed-point turn tables, loads images and sounds, and
 * starts level 1. run then calls tick and repaints about every 50 ms for as long as its thread is
 * the one stored in thread; showNotify and hideNotify start and stop that thread through resume
 * and pause. tick spins the board and lets Fruit move and animate the pieces. Only once nothing
 * moves does it score matches, change level, end the game or read a turn key. paint draws the
 * turned board outline from the same tables, then the pieces and the score line.
 */
package Sydetra;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Coral.InputCanvas;
import Coral.MidiPlayer;
import Coral.SoundManager;
import Coral.TunePlayer;

//----------------------------------------------------------------------------
// 游戏画布：关卡、转动棋盘、下落、消除与计分的主循环
//----------------------------------------------------------------------------
public final class GameCanvas2 extends InputCanvas
{
	public static int screenWidth, screenHeight;

	// 16 个转动位置（每格 22.5 度）的屏幕原点与旋转系数，16.16 定点数
	public static int baseX[] = new int[16], baseY[] = new int[16];
	/**
	 * A turned point u, v maps to x = u * mulXByX + v * mulXByY and y = u * mulYByX + v * mulYByY,
	 * shifted right 16; for zone 4 this works out to x = -v and y = u.
	 */
	public static int mulXByX[] = new int[16], mulXByY[] = new int[16];
	public static int mulYByX[] = new int[16], mulYByY[] = new int[16];

	public static SoundManager sounds;

	// sin of 0, 22.5, 45, 67.5 and 90 degrees in 16.16 fixed point
	private static final int SINES[] = { 0, 25080, 46341, 60547, 65536 };
	// corners of the 130 x 130 board around its centre
	private static final int CORNER_U[] = { -65, 65, 65, -65 };
	private static final int CORNER_V[] = { -65, -65, 65, 65 };
	/**
	 * Target length of one loop pass; run sleeps only for what is left of it.
	 */
	private static final int TICK_MS = 50;

	private final Sydetra_2 midlet;
	/**
	 * startLevel marks the cells it picks here and zeroes them all again before it returns.
	 */
	private final byte cells[] = new byte[100];
	private final Random random = new Random();
	/**
	 * Volatile so the loop thread sees pause clear it; run keeps going only while this holds its
	 * own thread.
	 */
	private volatile Thread thread;

	/**
	 * zone is the turn position 0..15; turn is -1, 0 or +1 zone per tick while a turn is under
	 * way.
	 */
	int zone, turn, score, level;
	/**
	 * Whether the previous tick moved anything, so the landing sound plays once.
	 */
	boolean gameOver, falling;

	public GameCanvas2(Sydetra_2 midlet)
	{
		this.midlet = midlet;
	}

	public final void init()
	{
		screenWidth = getWidth();
		screenHeight = getScreenHeight();
		// For zone z the angle is z * 22.5 degrees; the cosine is sine(z + 4), a quarter turn
		// ahead.
		for (int z = 0; z < 16; ++z)
		{
			int s = sine(z), c = sine(z + 4);
			mulXByX[z] = c;
			mulXByY[z] = -s;
			mulYByX[z] = s;
			mulYByY[z] = c;
			// board centre (65, 65) at the screen centre; Fruit adds 6.5 to the turned cell
			baseX[z] = (screenWidth << 15) - 425984 - ((117 * (c - s)) >> 1);
			baseY[z] = (screenHeight << 15) - 425984 - ((117 * (s + c)) >> 1);
		}

		try
		{
			Fruit.imageFruit = Image.createImage("/res/fruit.png");
			Fruit.imageFruitAlt = Image.createImage("/res/fruitalt.png");
			Fruit.imageBurst = Image.createImage("/res/burst.png");
			Fruit.imageEffect = Image.createImage("/res/effect.png");
		}
		catch (Exception e)
		{
			// A failed image load is only logged; the pool and sounds are still set up.
			SoundManager.printError(e);
		}
		Fruit.initPool();

		sounds = new SoundManager();
		// Only slot 2 of the eleven gets a player; the others stay null.
		TunePlayer players[] = new TunePlayer[11];
		players[2] = new MidiPlayer();
		sounds.create(players, null);

		startLevel(1);
	}

	private static int sine(int z)
	{
		z &= 15;
		// Mirrors 5..7 onto 3..1 in each half turn and negates the second half: z = 6 reads
		// SINES[2] (sin 135 = sin 45), z = 12 reads SINES[4] and returns -65536.
		int s = SINES[(z & 7) <= 4 ? (z & 7) : 8 - (z & 7)];
		return z < 8 ? s : -s;
	}

	final void startLevel(int number)
	{
		level = number;
		gameOver = false;
		Fruit.combo = 0;
		Fruit.clearAll();

		// 每种水果 3 的倍数个，随关卡增多
		int count = 3 * Math.min(number + 3, 2 * Fruit.NUM_COLORS);
		// Level 1 spawns 3 * min(4, 2 * NUM_COLORS) pieces; beyond that the count stops at 3 * 2 *
		// NUM_COLORS.
		for (int i = 0; i < count; ++i)
		{
			int cell;
			// Draws again until it hits an unmarked cell, so count must stay at or below 100 or
			// this never ends.
			do
			{
				cell = random.nextInt(100);
			} while (0 != cells[cell]);
			cells[cell] = 1;
			// Each run of three consecutive pieces shares kind 8 + (i / 3) % NUM_COLORS, so every
			// kind starts with a multiple of three. The cell splits into column cell % 10 and row
			// cell / 10, and the level passed on is capped at 99.
			Fruit.spawn(8 + (i / 3) % Fruit.NUM_COLORS, cell % 10, cell / 10, Math.min(number, 99));
		}
		// Zeroes the marks so the next startLevel and the array handed to Fruit.move begin empty.
		for (int i = 0; i < 100; ++i)
		{
			cells[i] = 0;
		}
		sounds.playTune(0);
	}

	final void tick()
	{
		// Bit 512 comes from the right soft key; returning skips the rest of the tick after the
		// quit.
		if (0 != (keyState & 512))
		{
			midlet.quit();
			return;
		}

		if (0 != turn)
		{
			// One zone per tick: from zone 0 with turn 1, four ticks reach zone 4, where a
			// multiple of 4 ends the quarter turn.
			zone = (zone + turn) & 15;
			if (0 == (zone & 3))
			{
				turn = 0;
			}
		}

		// Only whether moved is zero is used below.
		int moved = Fruit.move(zone, cells);
		Fruit.updateAll(zone);
		Fruit.positionSprites();
		Fruit.updateAnimations();
		Fruit.updateEffects();

		// A still tick right after a moving one counts as a landing, so sound effect 2 plays once
		// per landing.
		if (falling && 0 == moved)
		{
			sounds.playSfx(2);
		}
		falling = 0 != moved;
		// Matches, levels and turn keys are handled only on a settled tick: nothing moved, no
		// turn, and Fruit.countCleared at zero.
		if (0 != moved || 0 != turn || 0 != Fruit.countCleared())
		{
			return;
		}

		// 静止：检查消除、过关、结束与转动
		int combo = Fruit.combo;
		// A changed Fruit.combo means a new match, and bonus is added once for it; the branches
		// below run only when nothing matched.
		Fruit.checkMatches();
		if (Fruit.combo != combo)
		{
			score += Fruit.bonus;
		}
		else if (0 == Fruit.countActive())
		{
			// An empty board goes straight to the next level.
			startLevel(level + 1);
		}
		else if (Fruit.countStrandedKinds() > 0)
		{
			// gameOver stays set on each settled tick, so the turn branch below is never reached;
			// select (bit 0x10) restarts at level 1 with score 0.
			gameOver = true;
			if (0 != (keyState & 0x10))
			{
				score = 0;
				startLevel(1);
			}
		}
		else if (0 != (keyState & 0xC))
		{
			// Left (bit 4) turns by -1 zone per tick and right (bit 8) by +1, with left winning if
			// both are held; each turn restarts the combo count.
			turn = 0 != (keyState & 4) ? -1 : 1;
			Fruit.combo = 0;
			sounds.playSfx(3);
		}
	}

	public final void run()
	{
		while (Thread.currentThread() == thread)
		{
			long start = System.currentTimeMillis();
			tick();
			// A pause during tick leaves thread null, so a stopped loop does not repaint.
			if (Thread.currentThread() == thread)
			{
				repaint();
				serviceRepaints();
			}
			// A pass that took 18 ms sleeps 32 ms; a pass that overruns does not sleep.
			long wait = TICK_MS - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e) { }
			}
		}
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// 棋盘边框：转过的正方形
		g.setColor(0x808080);
		int cx = screenWidth >> 1, cy = screenHeight >> 1;
		// j is the next corner mod 4, so the lines run 0-1, 1-2, 2-3 and 3-0, each corner turned
		// about the screen centre.
		for (int i = 0, j = 1; i < 4; ++i, j = (i + 1) & 3)
		{
			g.drawLine(cx + ((CORNER_U[i] * mulXByX[zone] + CORNER_V[i] * mulXByY[zone]) >> 16),
					cy + ((CORNER_U[i] * mulYByX[zone] + CORNER_V[i] * mulYByY[zone]) >> 16),
					cx + ((CORNER_U[j] * mulXByX[zone] + CORNER_V[j] * mulXByY[zone]) >> 16),
					cy + ((CORNER_U[j] * mulYByX[zone] + CORNER_V[j] * mulYByY[zone]) >> 16));
		}

		Fruit.paintAll(g);
		// Resets the full-screen clip so whatever clip Fruit.paintAll leaves does not cut the
		// text.
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFFFFF);
		g.drawString("Score " + score, 2, 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("Level " + level, screenWidth - 2, 2, Graphics.RIGHT | Graphics.TOP);
		g.drawString(midlet.getVersion(), 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		if (gameOver)
		{
			g.drawString("Game over", cx, cy, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public final void resume()
	{
		// A running loop is left alone. The new thread is stored before start, so run finds itself
		// current.
		if (null == thread)
		{
			Thread loop = new Thread(this);
			thread = loop;
			loop.start();
		}
		sounds.unpause();
	}

	public final void pause()
	{
		// Clearing thread ends run after its current pass; a later resume starts a fresh thread.
		thread = null;
		sounds.pause();
	}

	public final void showNotify()
	{
		resume();
	}

	public final void hideNotify()
	{
		// MicroEmulator also hides the canvas that setCurrent names while it is shown
		if (!isShown())
		{
			pause();
		}
	}

	public final void stop()
	{
		pause();
		sounds.destroy();
		Fruit.release();
	}
}
