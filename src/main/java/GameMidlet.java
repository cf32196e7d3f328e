/*
 * MIDlet entry point that shows the game canvas when started and keeps a static reference to
 * itself so that quit can end the application from any code.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	Display display = Display.getDisplay(this);
	GameCanvas canvas = new GameCanvas(display);
	com.gemmyplanet.mid.RMS.RecordStoreManager recordStore = new com.gemmyplanet.mid.RMS.RecordStoreManager();
	static GameMidlet instance;
	
        public GameMidlet()
		{
                instance = this;
	}
	
	public void startApp()
	{
		display.setCurrent(canvas);	
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// After this, a second call to quit throws NullPointerException.
		instance = null;
	}
}
