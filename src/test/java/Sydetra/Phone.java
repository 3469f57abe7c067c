package Sydetra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Coral.InputCanvas;

/** Starts the MIDlet on MicroEmulator's headless phone once, and hands its canvas with the loop stopped. */
public final class Phone
{
	public static GameCanvas2 canvas() throws Exception
	{
		if (!(MIDletBridge.getCurrentMIDlet() instanceof Sydetra_2))
		{
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Sydetra.Sydetra_2" });
		}
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// the canvas is current once setCurrent's queued show notices, which resume the loop, have run
		final Object drained = new Object();
		synchronized (drained)
		{
			Display.getDisplay(midlet).callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (drained)
					{
						drained.notify();
					}
				}
			});
			drained.wait(2000);
		}
		GameCanvas2 canvas = (GameCanvas2) Display.getDisplay(midlet).getCurrent();
		canvas.pause();
		Thread.sleep(150);
		InputCanvas.keyState = 0;
		InputCanvas.keyCount = 0;
		return canvas;
	}
}
