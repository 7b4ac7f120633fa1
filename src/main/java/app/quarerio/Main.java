/*
 * MIDlet entry point. The constructor publishes the singleton and loads translations from
 * /i18n.properties. startApp gets the display, builds the torch screen and shows a one-second
 * startup hint before it. destroyApp persists the settings.
 */
package app.quarerio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	
	/** Singleton instance. */
	private static Main instance;
	
	/** Display instance. */
	private Display display;
	
	/** Localizer instance. */
	private Localizer strings;
	
    /**
     * Gets the singleton instance.
     */
    public static Main getInstance() {
    	return instance;
    }

    public Main() {
        // The instance must be set before any screen is built, because TorchScreen, MenuScreen,
        // LightColorForm and HelpAlert reach the display and localizer through getInstance.
        instance = this;
    	
    	strings = Localizer.load(getClass().getResourceAsStream("/i18n.properties"));
    }

    protected void destroyApp(boolean unconditional) {
    	Settings.getInstance().save();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
		// The display must be obtained before TorchScreen is constructed, because TorchScreen and
		// MenuScreen read it while initializing.
		display = Display.getDisplay(this);
		TorchScreen torch = new TorchScreen();
		
		Alert startupHint = new Alert(strings.lookup("t.appTitle"), strings.lookup("tx.appStartHint"), 
				null, AlertType.INFO);
		startupHint.setTimeout(1000);
		// Once the one-second hint times out, the display switches to the torch screen.
		display.setCurrent(startupHint, torch);
    }
    
    /**
     * Gets the display instance.
     */
    public final Display getDisplay() {
    	return display;
    }
    
    /**
     * Gets the localizer instance.
     */
    public final Localizer getStrings() {
    	return strings;
    }
    
}
