/*
 * Form for editing the torch light colour as red, green and blue fields. The fields start at the
 * stored Settings values. Back returns to the given screen without saving. Save validates each
 * field in the order it was appended. The first error is shown in an alert. Otherwise the three
 * values are written to Settings, which is saved, and a short confirmation leads back to the
 * return screen.
 */
package app.quarerio;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class LightColorForm extends Form implements CommandListener {

    /** Screen to be restored on back or save. */
    private final Displayable returnScreen;
    
    /** Field for red color. */
    private ColorField redField;
    
    /** Field for green color. */
    private ColorField greenField;
    
    /** Field for blue color. */
    private ColorField blueField;
    
    /** Registry of fields for iteration. */
    private Vector fields = new Vector();
    
    /** Settings instance. */
    private final Settings settings;
    
    /** Application instance. */
    private final Main app;
    
    /** Localizer instance. */
    private final Localizer strings;

    /**
     * Creates the LightColorForm controller.
     */
    public LightColorForm(Displayable returnScreen) {
        super(null);
        settings = Settings.getInstance();
        app = Main.getInstance();
        // The localizer must be set before the fields are built, because the ColorField
        // constructor reads it through getStrings to look up its label.
        strings = app.getStrings();
        
        setTitle(strings.lookup("t.setLightColor"));
        this.returnScreen = returnScreen;
        
        append(strings.lookup("tx.enterRGB.hint"));
        
        // Each field passes through the overridden append, so the fields vector holds red, green
        // and blue in that order for validation.
        append(redField = new ColorField(this, "RED", settings.getRed()));
        append(greenField = new ColorField(this, "GREEN", settings.getGreen()));
        append(blueField = new ColorField(this, "BLUE", settings.getBlue()));
        
        this.setCommandListener(this);
        this.addCommand(new Command(strings.lookup("b.save"), Command.SCREEN, 0));
        this.addCommand(new Command(strings.lookup("b.back"), Command.BACK, 0));
    }
    
    /**
     * Only ColorField items are registered for validation; the hint text and any other items are
     * appended without registering.
     */
    public final int append(Item item) {
        if (item instanceof ColorField) {
            fields.addElement(item);
        }
        return super.append(item);
    }
    
    public final void commandAction(Command command, Displayable screen) {
        if (command.getCommandType() == Command.BACK) {
            app.getDisplay().setCurrent(returnScreen);
            return;
        }
        else if (command.getCommandType() == Command.SCREEN) {
            boolean valid = true;
            
            // Validation stops at the first field with an error, so only one message is shown even
            // when several fields are wrong.
            for (int c = 0; c < fields.size(); c++)
            {
                ColorField field = (ColorField) fields.elementAt(c);
                String error = field.getError();
                if (error != null) {
                    valid = false;
                    
                    Alert invalidInput = new Alert(strings.lookup("t.invalidInput"), error, 
                            null, AlertType.ERROR);
                    // An alert set current on its own returns to the previously shown displayable
                    // (this form) when dismissed, so the user can correct the input.
                    app.getDisplay().setCurrent(invalidInput);
                    break;
                }
            }
            
            if (valid) {
                try {
                    // getValue cannot be null here, because every field passed getError, which
                    // rejects empty text.
                    settings.setRed(redField.getValue().intValue());
                    settings.setGreen(greenField.getValue().intValue());
                    settings.setBlue(blueField.getValue().intValue());
                    settings.save();
                }
                catch (Exception e) {
                    // If storing fails, the error message from the exception is composed into a
                    // localized alert, and the form stays current behind it.
                    e.printStackTrace();
                    
                    Alert saveSettingsFailure = new Alert(strings.lookup("t.error"), 
                            strings.format("e.saveSettingsFailed", new Object[] {e.getMessage()}), 
                            null, AlertType.ERROR);
                    
                    app.getDisplay().setCurrent(saveSettingsFailure);
                    return;
                }
                
                Alert settingsSaved = new Alert(strings.lookup("t.success"), 
                        strings.lookup("i.settingsSaved"), 
                        null, AlertType.CONFIRMATION);
                // The confirmation shows for 2000 ms; the two-argument setCurrent then switches to
                // returnScreen instead of back to this form.
                settingsSaved.setTimeout(2000);
                
                app.getDisplay().setCurrent(settingsSaved, returnScreen);
            }
        }
    }

    /**
     * Gets the localizer of the given form.
     */
    static Localizer getStrings(LightColorForm form) {
        // Package-level accessor so ColorField can use the form's localizer for labels and error
        // messages.
        return form.strings;
    }

}
