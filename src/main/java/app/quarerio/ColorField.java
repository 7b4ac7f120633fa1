/*
 * Numeric text field holding one colour component for the light-colour form. getValue parses the
 * text, or gives null when it is empty. getError turns empty, unparsable or out-of-range text into
 * a localized message, and returns null when the value lies in 0..255.
 */
package app.quarerio;

import javax.microedition.lcdui.TextField;

final class ColorField extends TextField {
    
    /** Parent form. */
    private final LightColorForm form;

    public ColorField(LightColorForm form, String name, int value) {
        // The label key is "f." plus the name, for example f.RED, and the field accepts at most
        // three characters.
        super(LightColorForm.getStrings(form).lookup("f." + name), String.valueOf(value), 
                3, TextField.NUMERIC);
        this.form = form;
    }

    private boolean isEmpty() {        
        return getString() == null || getString().equals("");
    }
    
    public final Integer getValue() {
        if (isEmpty()) {
            return null; 
        }
        else {
            // Integer.valueOf throws NumberFormatException for text such as "-"; getError catches
            // that case.
            return Integer.valueOf(getString());
        }
    }
    
    public final String getError() {
        if (isEmpty()) {
            return LightColorForm.getStrings(form).format("ii.fieldMustNotBeEmpty", 
                    new Object[] { this.getLabel() });
        }
        
        int intValue;
        try {
            intValue = getValue().intValue();
        }
        catch (NumberFormatException e) {
            // A minus sign alone is not a number.
            return LightColorForm.getStrings(form).format("ii.colorOutOfInterval", 
                    new Object[] { getString() });
        }
        // For example, 300 or -5 gives the out-of-interval message, while 0 and 255 pass.
        if (intValue < 0 || intValue > 255) {
            return LightColorForm.getStrings(form).format("ii.colorOutOfInterval", 
                    new Object[] { getValue() });
        }
        
        return null;
    }
    
}
