/*
 * Implicit list offering help and light-colour entries. Selecting an entry shows a HelpAlert or
 * LightColorForm, both built once in the constructor. Back returns to the screen passed at
 * construction.
 */
package app.quarerio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MenuScreen extends List implements CommandListener {
	
	/** Shows the help content.*/
	private final Displayable helpScreen;

	/** Form for setting the light color. */
	private final Displayable lightColorScreen;
	
	/** Screen to return to. */
	private final Displayable returnScreen;
	
	/** Display instance. */
	private Display display = Main.getInstance().getDisplay();
	
	/** Localizer instance. */
	private Localizer strings = Main.getInstance().getStrings();

	/**
	 * Creates the MenuScreen controller.
	 */
	public MenuScreen(Displayable returnScreen) {
		// In an IMPLICIT list, selecting an item delivers the list's select command to
		// commandAction; that command is not BACK, so it reaches the index switch.
		super(null, List.IMPLICIT);
		setTitle(strings.lookup("t.menu"));
		this.returnScreen = returnScreen;
		
		this.setCommandListener(this);
		this.append(strings.lookup("menu.help"), null);
		this.append(strings.lookup("menu.setLightColor"), null);
		
		this.addCommand(new Command(strings.lookup("b.back"), Command.BACK, 0));
		
		helpScreen = new HelpAlert();
		// The form gets this menu as its return screen, so Back or a successful save comes back
		// here.
		lightColorScreen = new LightColorForm(this);
	}

	public final void commandAction(Command command, Displayable d) {
		if (command.getCommandType() == Command.BACK) {
			display.setCurrent(returnScreen);
			return;
		}
		
		// Indices 0 and 1 follow the append order above; any other index does nothing.
		switch (getSelectedIndex()) {
			case 0:
				// When the help alert is dismissed, the display returns to this menu, which was
				// current when the alert was shown.
				display.setCurrent(helpScreen);
				break;
			case 1:
				display.setCurrent(lightColorScreen);
				break;
		}
	}

}
