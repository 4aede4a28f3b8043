/*
 * Ties the MIDlet lifecycle to one GameScreen held in static fields. The constructor builds it and
 * starts its game thread, startApp shows it and clears GameScreen.paused, pauseApp sets that flag,
 * and destroyApp stops the game and drops both references.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet 
{
	private static GameScreen screen;
	private static Display display;

    public final void startApp() 
    {
        display.setCurrent(screen);
        GameScreen.paused = false;
    }

    public final void pauseApp() 
    {
        screen.hideNotify();
        notifyPaused();
    	GameScreen.paused = true;
    }

    public final void destroyApp( boolean unconditional ) 
    {
        // The null check skips stopping the game when the constructor's exception left no screen.
        if (screen != null)
            GameScreen.stopGame();
        
        screen = null;
        
        if ( display != null )
            display.setCurrent(null);
        
        display = null;
        
        this.notifyDestroyed();
    }

    public MainMidlet() 
    {
        display = Display.getDisplay(this);
        try
        {  
            screen = new GameScreen(this);
        	GameScreen.gameThread.start();        	        
        } 
        catch (Exception e) { e.printStackTrace(); }
    }
}
