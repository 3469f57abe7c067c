/*
 * Tests SoundManager with the same eleven-slot player table the game builds, where only slot 2
 * holds a MidiPlayer. It checks the codes that playTune, playSfx and resumeTune return: 0 when a
 * sound starts or is skipped, and the asserted nonzero values for indices with nothing to play.
 */
package Coral;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class SoundTest
{
	private SoundManager sounds;
	private MidiPlayer midi;

	@Before
	public void create()
	{
		sounds = new SoundManager();
		TunePlayer players[] = new TunePlayer[11];
		midi = new MidiPlayer();
		players[2] = midi;
		sounds.create(players, null);
	}

	@Test
	public void createReadsTheBankAndPrefetchesTheMidiTune()
	{
		assertNotNull(midi.tunePlayers[0]);
		assertEquals(0, sounds.playTune(0));
		assertEquals(0, sounds.getCurrentTune());
		assertEquals(0x43, sounds.playTune(1));
		assertEquals(0x43, sounds.playTune(-1));
		assertEquals(0, sounds.playSfx(6));
		// Keeps the player of effect 6 so the test can see that starting effect 5 closes it.
		Player effect = midi.effectPlayer;
		assertEquals(0, sounds.playSfx(5));
		assertEquals(Player.CLOSED, effect.getState());
		assertEquals(0x44, sounds.playSfx(7));
		assertEquals(0x44, sounds.playSfx(-1));
	}

	@Test
	public void effectsOffOrPausedPlayNothing()
	{
		// With effects off, or while paused, effect 7 returns 0 instead of the 0x44 it returns
		// once enabled and unpaused.
		sounds.setSfxEnabled(false);
		assertEquals(0, sounds.playSfx(7));
		sounds.setSfxEnabled(true);
		sounds.pause();
		assertEquals(0, sounds.playSfx(7));
		sounds.unpause();
		assertEquals(0x44, sounds.playSfx(7));
	}

	@Test
	public void musicOffStopsTheTune()
	{
		sounds.playTune(0);
		sounds.setMusicEnabled(false);
		assertEquals(-1, sounds.getCurrentTune());
		assertTrue(Player.STARTED != midi.tunePlayers[0].getState());
		// With music off, tune 1, which otherwise gives 0x43, also returns 0.
		assertEquals(0, sounds.playTune(1));
	}

	@Test
	public void pauseThenResumeBringsTheTuneBack()
	{
		sounds.playTune(0);
		sounds.pause();
		// After pause no tune is current, yet resumeTune(0), or unpause after a second pause,
		// brings tune 0 back.
		assertEquals(-1, sounds.getCurrentTune());
		assertEquals(0, sounds.resumeTune(0));
		assertEquals(0, sounds.getCurrentTune());
		assertEquals(0x43, sounds.resumeTune(1));

		sounds.pause();
		sounds.unpause();
		assertEquals(0, sounds.getCurrentTune());
		assertEquals(Player.STARTED, midi.tunePlayers[0].getState());
	}

	@Test
	public void midiPlayerErrorsAndStop()
	{
		assertEquals(0x48, midi.playTune(1));
		assertEquals(0x48, midi.resumeTune(1));
		assertEquals(0, midi.playTune(0));
		assertEquals(Player.STARTED, midi.tunePlayers[0].getState());
		midi.stop(true, true);
		assertTrue(Player.STARTED != midi.tunePlayers[0].getState());

		MidiPlayer empty = new MidiPlayer();
		// A player created this way answers 0x4B even for tune 0.
		empty.create(1, 0);
		assertEquals(0x4B, empty.playTune(0));
		assertEquals(0x4B, empty.resumeTune(0));
	}
}
