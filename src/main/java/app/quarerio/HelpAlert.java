/*
 * Modal alert with the localized help title and text; it stays on screen until the user dismisses
 * it because its timeout is FOREVER.
 */
package app.quarerio;

import javax.microedition.lcdui.Alert;

public final class HelpAlert extends Alert {

    /** Localizer instance. */
    private Localizer strings = Main.getInstance().getStrings();

    public HelpAlert() {
        super(null);

        setTitle(strings.lookup("t.help"));
        setString(strings.lookup("tx.help"));
        setTimeout(Alert.FOREVER);
    }

}
