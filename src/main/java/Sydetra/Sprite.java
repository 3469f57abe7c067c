/*
 * Draws one frame of a horizontal image strip at a screen position and steps through a chosen
 * range of frames on a tick delay. setFrames splits the image width evenly into frames and resets
 * the range to all of them, and setRange narrows it. advance, called once per tick, counts down
 * the delay before moving the frame. paint clips to the current frame and shifts the strip so that
 * frame lands at x.
 */
package Sydetra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip of equal-width frames. Animation.FLAG_ANIMATE_ONCE plays the range once,
 * Animation.FLAG_FINISHED marks it finished.
 */
public final class Sprite
{
    public Image image;

    public int flags;

    public int x;
    public int y;

    public int frame;
    public int frameCount;

    public int startFrame;
    public int endFrame;

    public int frameWidth;
    public int frameHeight;

    private int frameDelay;
    private int delayCounter;

    public Sprite(Image img, int nFrames)
    {
        setFrames(img, nFrames);
        flags       = 0;
        frameDelay  = 1;
        // Starts at 5000,5000, which paint skips while the screen is smaller than that.
        x   = (y    = 5000);
    }

    public final void clearImage()
    {
        image = null;
    }

    public final void setFrames(Image img, int nFrames)
    {
        // Passing the same image again keeps the current frame and range.
        if(image != img)
        {
            image       = img;
            frame       = 0;
            frameCount  = nFrames;
            startFrame  = 0;
            endFrame    = nFrames;
            if(image != null && nFrames > 0)
            {
                // Integer division, so 100 pixels over 3 frames gives 33 each and the last column
                // is never shown; with no image or no frames, the old sizes stay.
                frameWidth  = image.getWidth() / nFrames;
                frameHeight = image.getHeight();
            }
        }
    }

    public final void setRange(int s, int count)
    {
        // With frameCount 8, setRange(2,3) plays frames 2 to 4, and a current frame of 6 jumps
        // back to 2.
        if(s < frameCount && s + count <= frameCount)
        {
            startFrame  = s;
            endFrame    = s + count;
            if(frame < startFrame || frame >= endFrame)
            {
                frame = startFrame;
            }
        }
    }

    public final void setDelay(int delay)
    {
        frameDelay  = delay;
        // Resetting the counter too means the next frame change comes after a full delay of
        // advance calls.
        delayCounter= delay;
    }

    /**
     * The clip stays set to this sprite after return.
     */
    public final void paint(Graphics g)
    {
        if(null == image)
            return;
        if(x <= GameCanvas2.screenWidth    && x + frameWidth >= 0
        && y <= GameCanvas2.screenHeight && y + frameHeight>=0)
        {
            // frames sit side by side in one strip; clip to the current one
            g.setClip(x, y, frameWidth, frameHeight);
            // For frame 2 at width 16, the strip is drawn 32 pixels left, so columns 32 to 47 fall
            // inside the clip.
            g.drawImage(image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void setPosition(int x_pos, int y_pos)
    {
        x = x_pos;
        y = y_pos;
    }

    public final void advance()
    {
        // A finished sprite stays frozen until FLAG_FINISHED is cleared.
        if(0 != (flags & Animation.FLAG_FINISHED)) return;
        --delayCounter;
        if(delayCounter <= 0)
        {
            delayCounter    = frameDelay;
            frame           = frame + 1;
            // Play-once holds the last frame and sets FLAG_FINISHED; looping wraps to startFrame.
            if(frame >= endFrame)
            {
                if(0 != (flags & Animation.FLAG_ANIMATE_ONCE))
                {
                    flags|= Animation.FLAG_FINISHED;
                    frame = endFrame - 1;
                    return;
                } else
                {
                    frame = startFrame;
                    return;
                }
            } 
            if(frame < startFrame)
            {
                if(0 != (flags & Animation.FLAG_ANIMATE_ONCE))
                {
                    flags|= Animation.FLAG_FINISHED;
                    frame = startFrame;
                    return;
                }
                if(0 == (flags & Animation.FLAG_ANIMATE_ONCE))
                    frame = endFrame;
            }
        }
    }
}
