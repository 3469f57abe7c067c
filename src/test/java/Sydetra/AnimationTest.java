/*
 * Checks frame stepping in Animation on a 65 by 13 strip cut into 5 frames of 13 pixels. Start 1
 * and length 3 set frames 1 to 3, so endFrame is 4.
 */
package Sydetra;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class AnimationTest
{
	private Image strip;
	private Animation animation;

	@Before
	public void create() throws Exception
	{
		Phone.canvas();
		strip = Image.createImage(65, 13);
		animation = new Animation(strip, 5);
		animation.setRange(1, 3);
	}

	@Test
	public void playOnceHoldsItsLastFrame()
	{
		animation.flags = Animation.FLAG_ANIMATE_ONCE;
		animation.advance();
		animation.advance();
		assertEquals(0, animation.flags & Animation.FLAG_FINISHED);
		// The third advance cannot go past frame 3, so it sets FLAG_FINISHED and the frame holds.
		animation.advance();
		assertEquals(3, animation.frame);
		assertTrue(0 != (animation.flags & Animation.FLAG_FINISHED));
		animation.advance();
		assertEquals(3, animation.frame);
	}

	@Test
	public void loopWrapsToItsStart()
	{
		animation.advance();
		animation.advance();
		animation.advance();
		assertEquals(1, animation.frame);
		assertEquals(0, animation.flags & Animation.FLAG_FINISHED);
	}

	@Test
	public void rangePastTheFramesChangesNothing()
	{
		// Both ranges run past the 5 frames (4 + 2 and 5 + 1), so each call is ignored.
		animation.setRange(4, 2);
		animation.setRange(5, 1);
		assertEquals(1, animation.startFrame);
		assertEquals(4, animation.endFrame);
		assertEquals(1, animation.frame);
	}

	@Test
	public void sameImageKeepsFrameAndRange()
	{
		animation.setRange(2, 1);
		// Passing the same image keeps the frame count, the width, the frame and the range despite
		// the count of 10.
		animation.setFrames(strip, 10);
		assertEquals(2, animation.frame);
		assertEquals(2, animation.startFrame);
		assertEquals(5, animation.frameCount);
		assertEquals(13, animation.frameWidth);
	}
}
