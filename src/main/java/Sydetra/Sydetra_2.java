/*
 * MIDlet entry point that builds and initialises one GameCanvas2, shows it, and passes lifecycle
 * events on to it: resume on start, pause on pause, stop on destroy.
 */
package Sydetra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Sydetra_2 extends MIDlet
{
	// 游戏的绘图对象
	private GameCanvas2 canvas = null;
	private String version;
	
	public Sydetra_2()
	{
		canvas = new GameCanvas2(this);
		canvas.init();
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	protected final void startApp()
	{
		Display.getDisplay(this).setCurrent(canvas);
		canvas.resume();
	}
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		canvas.stop();
	}
	
	public final void pauseApp()
	{
		canvas.hideNotify();
		canvas.pause();
	}
	
	public final void quit()
	{
		try
		{
			destroyApp(false);
		}
		catch(Exception e) { }
		// Failures in destroyApp are ignored so notifyDestroyed is always reached.
		notifyDestroyed();
	}
	
	public final String getVersion()
	{
		// Reads the MIDlet-Version property once and caches it with a "v" prefix, using a default
		// when the property is absent.
		if(null == version)
		{
			version = getAppProperty("MIDlet-Version");
			if(null == version)
			{
				version = "0.1.0";
			}
			version = "v" + version;
		}
		
		return version;
	}
}
