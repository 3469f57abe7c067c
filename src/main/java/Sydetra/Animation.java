/*
 * Plays a horizontal sprite strip split into equal-width frames. advance steps the current frame
 * within [startFrame, endFrame) after a per-frame delay. With FLAG_ANIMATE_ONCE set it stops on
 * the last frame and sets FLAG_FINISHED; otherwise it loops. paint clips to one frame and draws it
 * at x,y.
 */
package Sydetra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
	public Image image;
	public int x, y, flags, frame, frameCount, startFrame, endFrame, frameWidth, frameHeight;
	private int frameDelay, delayCounter;

	public static final int FLAG_ANIMATE_ONCE = (1 << 0);
	public static final int FLAG_FINISHED = (1 << 1);

	public Animation(Image imageObject, int numberOfFrames)
	{
		setFrames(imageObject, numberOfFrames);
		flags = 0;
		frameDelay = 1;
		
		// paint skips the animation while this position lies beyond screenWidth/screenHeight,
		// until setPosition moves it.
		x = y = 5000;
	}

	public final void clearImage()
	{
		image = null;
	}

	public final void paint(Graphics graphics)
	{
		if (null == image || x > GameCanvas2.screenWidth || (x + frameWidth) < 0 || y > GameCanvas2.screenHeight
		        || (y + frameHeight) < 0)
			return;

		graphics.setClip(x, y, frameWidth, frameHeight);
		// The whole strip is drawn shifted left so the clip window shows only the current frame;
		// e.g. frame 3 of 13-pixel frames draws the image at x - 39.
		graphics.drawImage(image, x - frame * frameWidth, y, Graphics.LEFT | Graphics.TOP);
	}

	public final void setFrames(Image imageObject, int totalNum)
	{
		// Passing the image already in use keeps the current frame and range instead of
		// restarting.
		if (image == imageObject)
		{
			return;
		}

		image = imageObject;
		frame = 0;
		frameCount = totalNum;
		startFrame = 0;
		endFrame = totalNum;

		if (image != null && totalNum > 0)
		{
			frameWidth = image.getWidth() / totalNum;
			frameHeight = image.getHeight();
		}
	}

	public final void setRange(int start, int totalNum)
	{
		if (start >= frameCount || (start + totalNum) > frameCount)
		{
			return;
		}

		startFrame = start;
		endFrame = start + totalNum;
		if (frame < startFrame || frame >= endFrame)
		{
			frame = startFrame;
		}
	}

	public final void setDelay(int delay) {
		frameDelay = delay;
		delayCounter = delay;
	}

	public final void setPosition(int destX, int destY) {
		x = destX;
		y = destY;
	}

	public final void advance() {
		if (0 != (flags & FLAG_FINISHED)) {
			return;
		}

		// delayCounter starts at 0 after construction, so the first call advances at once; after
		// setDelay(2) the frame moves on every second call.
		if (--delayCounter <= 0) {
			delayCounter = frameDelay;
			++frame;

			if (frame >= endFrame) {
				// Animation done!
				if (0 != (flags & FLAG_ANIMATE_ONCE)) {
					flags |= FLAG_FINISHED;
					frame = endFrame - 1;
					return;
				} else {
					frame = startFrame;
					return;
				}
			}

			if (frame < startFrame) {
				if (0 != (flags & FLAG_ANIMATE_ONCE)) {
					flags |= FLAG_FINISHED;
					frame = startFrame;
					return;
				}

				if (0 == (flags & FLAG_ANIMATE_ONCE)) {
					frame = endFrame;
				}
			}
		}
	}
}
