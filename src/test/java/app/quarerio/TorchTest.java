/*
 * Boots the app once in a headless emulator and checks its start hint, torch canvas, menu, colour
 * form, text lookup and settings record by calling the screens' own key and command handlers. All
 * tests share the one running instance built in start, so most of them put back what they change
 * (light on, clock on, radius at its maximum, colour white) for whichever test JUnit runs next.
 * Drawing is checked by painting the canvas into an off-screen Image and sampling pixels. Stored
 * values are read both through Settings.getInstance() and as raw bytes of record 1 of the
 * "settings" store.
 */
package app.quarerio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a window and drives it through its own screens.
 */
public class TorchTest {

    /**
     * Passed to commandAction to act as the user's back key; it is a fresh Command, not one taken
     * from a screen.
     */
    private static Command back;
    private static Display display;
    private static Localizer strings;
    /**
     * Kept because the hint is current only until the torch replaces it.
     */
    private static Alert startHint;
    private static TorchScreen torch;
    /**
     * Read once at startup, before any test saves, so the defaults test sees what startup wrote.
     */
    private static byte[] firstRecord;

    @BeforeClass
    public static void start() throws Exception {
        // Keeps the record store in memory and loads app.quarerio.Main with the system class
        // loader, the one the test uses, so Main.getInstance() here returns the running MIDlet.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.quarerio.Main"});
        display = Main.getInstance().getDisplay();
        strings = Main.getInstance().getStrings();
        back = new Command("", Command.BACK, 0);
        // Order matters: the hint appears first, the record is read while it shows, and only then
        // is the torch awaited.
        startHint = (Alert) waitFor(Alert.class);
        firstRecord = record();
        torch = (TorchScreen) waitFor(TorchScreen.class);
    }

    private static Displayable waitFor(Class type) throws InterruptedException {
        // Polls at most 300 times at 10 ms, about three seconds, because a screen switch need not
        // be visible at once.
        for (int i = 0; i < 300 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(10);
        }
        // A timeout fails with the expected class name as its message.
        assertTrue(type.getName(), type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    private static byte[] record() throws Exception {
        // Not closed: the emulator hands the app the same, shared instance.
        return RecordStore.openRecordStore("settings", false).getRecord(1);
    }

    private static Image painted() {
        // Calling paint directly on an image of the canvas's size keeps the result independent of
        // the emulator's screen refresh.
        Image image = Image.createImage(torch.getWidth(), torch.getHeight());
        torch.paint(image.getGraphics());
        return image;
    }

    /** Paints the torch and returns the colour at (x, y). */
    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        painted().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Scans a full-width band 20 rows high around the middle, e.g. rows 150 to 169 on a 320-pixel
     * screen, and treats any pure red pixel there as the clock being drawn.
     */
    private static boolean clockShown() {
        int[] rgb = new int[torch.getWidth() * 20];
        painted().getRGB(rgb, 0, torch.getWidth(), 0, torch.getHeight() / 2 - 10, torch.getWidth(), 20);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFF0000) {
                return true;
            }
        }
        return false;
    }

    private static int paintedRadius() {
        // The tests compare the stored radius only after a paint, e.g. the first paint must store
        // the diagonal-based maximum.
        painted();
        return Settings.getInstance().getRadius();
    }

    private static void hold(int gameAction, int millis) throws InterruptedException {
        torch.keyPressed(torch.getKeyCode(gameAction));
        Thread.sleep(millis);
        torch.keyReleased(torch.getKeyCode(gameAction));
    }

    private static MenuScreen openMenu() throws InterruptedException {
        torch.keyPressed(Canvas.KEY_STAR);
        return (MenuScreen) waitFor(MenuScreen.class);
    }

    /**
     * Marks the row and fires SELECT_COMMAND as a user choice would, then waits for the screen
     * that should follow.
     */
    private static Displayable select(MenuScreen menu, int index, Class type) throws InterruptedException {
        menu.setSelectedIndex(index, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        return waitFor(type);
    }

    @Test
    public void startShowsHintThenTorch() {
        assertEquals("Torch", startHint.getTitle());
        assertEquals(strings.lookup("tx.appStartHint"), startHint.getString());
        assertEquals(1000, startHint.getTimeout());
    }

    @Test
    public void torchPaintsFullScreenCircleInSavedColour() {
        int w = torch.getWidth(), h = torch.getHeight();
        assertEquals(0xFFFFFF, pixel(w / 2, h / 4));
        // For a 240 by 320 screen: sqrt(57600 + 102400) = 400, rounding gives 400, plus one is
        // 401.
        assertEquals(1 + (int) (0.5 + Math.sqrt(w * w + h * h)), Settings.getInstance().getRadius());
    }

    @Test
    public void fireSwitchesLightOffAndOn() throws Exception {
        int x = torch.getWidth() / 2, y = torch.getHeight() / 4;
        // FIRE turns the light off, so the sampled pixel is black.
        torch.keyPressed(torch.getKeyCode(Canvas.FIRE));
        assertEquals(0, pixel(x, y));
        // Growing while off starts no pulse thread and leaves the screen dark.
        torch.keyPressed(torch.getKeyCode(Canvas.RIGHT));
        assertNull(TorchScreen.getPulseThread(torch));
        assertEquals(0, pixel(x, y));
        torch.keyPressed(torch.getKeyCode(Canvas.FIRE));
        assertEquals(0xFFFFFF, pixel(x, y));
    }

    @Test
    public void holdingLeftShrinksAndRightGrowsToTheLimit() throws Exception {
        int max = paintedRadius();
        // A 100 ms hold followed by 300 ms of waiting must leave the radius unchanged.
        hold(Canvas.LEFT, 100);
        Thread.sleep(300);
        assertEquals("a short press is ignored", max, paintedRadius());
        hold(Canvas.LEFT, 500);
        Thread.sleep(100);
        int shrunk = paintedRadius();
        assertTrue(shrunk < max);
        Thread.sleep(200);
        assertEquals("stops on release", shrunk, paintedRadius());
        torch.keyPressed(torch.getKeyCode(Canvas.RIGHT));
        // Allows 200 ms, then 50 ms for each getStep over the gap, then 300 ms margin; e.g. max
        // 401, shrunk 381, step 4 gives 200 + 250 + 300 = 750 ms.
        Thread.sleep(200 + 50 * (max - shrunk) / TorchScreen.getStep(torch) + 300);
        assertEquals(max, paintedRadius());
        // At the limit the pulse thread stays alive until the key is released.
        assertNotNull("kept until released", TorchScreen.getPulseThread(torch));
        torch.keyReleased(torch.getKeyCode(Canvas.RIGHT));
    }

    @Test
    public void key8TogglesClockAndKeepsChoice() {
        assertTrue(clockShown());
        torch.keyPressed(Canvas.KEY_NUM8);
        assertFalse(clockShown());
        assertFalse(Settings.getInstance().isClockEnabled());
        // Switching the clock off also leaves no clock thread.
        assertNull(TorchScreen.getClockThread(torch));
        torch.keyPressed(Canvas.KEY_NUM8);
        assertTrue(clockShown());
        assertTrue(Settings.getInstance().isClockEnabled());
    }

    @Test
    public void starOpensMenuAndBackReturns() throws Exception {
        MenuScreen menu = openMenu();
        // Row 1 is the colour item, which select(menu, 1, ...) below relies on.
        assertEquals(strings.lookup("menu.setLightColor"), menu.getString(1));
        menu.commandAction(back, menu);
        waitFor(TorchScreen.class);
    }

    @Test
    public void helpShowsHelpText() throws Exception {
        MenuScreen menu = openMenu();
        Alert help = (Alert) select(menu, 0, HelpAlert.class);
        assertEquals(strings.lookup("tx.help"), help.getString());
        assertEquals(Alert.FOREVER, help.getTimeout());
        menu.commandAction(back, menu);
        waitFor(TorchScreen.class);
    }

    @Test
    public void colorFormReportsFirstErrorOrSaves() throws Exception {
        MenuScreen menu = openMenu();
        LightColorForm form = (LightColorForm) select(menu, 1, LightColorForm.class);
        Command save = new Command("", Command.SCREEN, 0);
        // Items 1 to 3 of the form are the red, green and blue fields.
        ColorField red = (ColorField) form.get(1), green = (ColorField) form.get(2), blue = (ColorField) form.get(3);
        assertEquals("255", red.getString());

        red.setString("10");
        green.setString("");
        blue.setString("300");
        // Green (empty) and blue (300) are both wrong; only green, the first failing field in form
        // order, is reported.
        form.commandAction(save, form);
        assertEquals("The field Green must not be empty.", ((Alert) waitFor(Alert.class)).getString());

        form.commandAction(back, form);
        waitFor(MenuScreen.class);
        // Leaving by back saves nothing, so red is still 255.
        assertEquals(255, Settings.getInstance().getRed());

        green.setString("20");
        blue.setString("30");
        form.commandAction(save, form);
        assertEquals(strings.lookup("i.settingsSaved"), ((Alert) waitFor(Alert.class)).getString());
        waitFor(MenuScreen.class);
        // 10, 20, 30 are 0x0A, 0x14, 0x1E, giving 0x0A141E.
        assertEquals(0x0A141E, pixel(torch.getWidth() / 2, torch.getHeight() / 4));
        // The record starts with red, green and blue as big-endian ints.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record()));
        assertEquals(10, in.readInt());
        assertEquals(20, in.readInt());
        assertEquals(30, in.readInt());

        // Saves white again so later pixel checks expect 0xFFFFFF.
        red.setString("255");
        green.setString("255");
        blue.setString("255");
        form.commandAction(save, form);
        menu.commandAction(back, menu);
        waitFor(TorchScreen.class);
    }

    @Test
    public void destroyAppWritesThePaintedRadius() throws Exception {
        int max = paintedRadius();
        // The radius only reaches Settings after a paint, hence the paint before destroyApp.
        TorchScreen.adjustRadius(torch, Canvas.LEFT, 5);
        paintedRadius();
        Main.getInstance().destroyApp(true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record()));
        // Skips the three colour ints; the fourth int is the radius.
        in.skipBytes(12);
        assertEquals(max - 5, in.readInt());
        // Restores the maximum for the other tests.
        TorchScreen.adjustRadius(torch, Canvas.RIGHT, 5);
        paintedRadius();
    }

    @Test
    public void localizerReadsKeyValueLines() throws Exception {
        // "no key" has no '=' and yields no entry; "b=1=2\r" splits at the first '=' and keeps the
        // '\r', since only '\n' ends a line; "c=last" is read without a trailing newline.
        Localizer l = Localizer.load(new ByteArrayInputStream("no key\nb=1=2\r\nc=last".getBytes("UTF-8")));
        assertNull(l.lookup("no key"));
        assertEquals("1=2\r", l.lookup("b"));
        assertEquals("last", l.lookup("c"));
    }

    @Test
    public void localizerFormatSubstitutesAndUnescapes() throws Exception {
        // The file text is a={1}-{0} \{0\} \\\ : {1} becomes y, a null argument prints "null", \{
        // and \} give literal braces, \\ gives one backslash and the lone last backslash is
        // dropped.
        Localizer l = Localizer.load(new ByteArrayInputStream("a={1}-{0} \\{0\\} \\\\\\".getBytes("UTF-8")));
        assertEquals("y-null {0} \\", l.format("a", new Object[] {null, "y"}));
    }

    @Test
    public void colorFieldAcceptsOnly0To255() throws Exception {
        ColorField field = (ColorField) new LightColorForm(torch).get(1);
        String[] values = {"-1", "0", "255", "256", "-"};
        // Text that is not a number, like "-", gets the same range message.
        String[] errors = {"The value -1 is not within 0 to 255.", null, null, "The value 256 is not within 0 to 255.",
                "The value - is not within 0 to 255."};
        for (int i = 0; i < values.length; i++) {
            field.setString(values[i]);
            assertEquals(values[i], errors[i], field.getError());
        }
    }

    @Test
    public void adjustRadiusStopsAtZeroAndDiagonal() {
        int max = paintedRadius();
        // Returns true when the radius moved; a huge step is clamped to 0, and a further step at
        // the limit returns false.
        assertTrue(TorchScreen.adjustRadius(torch, Canvas.LEFT, 10000));
        assertEquals(0, paintedRadius());
        assertFalse(TorchScreen.adjustRadius(torch, Canvas.LEFT, 1));
        assertTrue(TorchScreen.adjustRadius(torch, Canvas.RIGHT, 10000));
        assertEquals(max, paintedRadius());
        assertFalse(TorchScreen.adjustRadius(torch, Canvas.RIGHT, 1));
    }

    @Test
    public void settingsRecordHoldsDefaultsAndDamagedOneIsWrittenBack() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(firstRecord));
        // 17 bytes are four ints plus one boolean: red, green, blue, radius (-1 here) and the
        // clock flag.
        assertEquals(17, firstRecord.length);
        assertEquals(255, in.readInt());
        assertEquals(255, in.readInt());
        assertEquals(255, in.readInt());
        assertEquals(-1, in.readInt());
        assertTrue(in.readBoolean());

        Settings running = Settings.getInstance();
        // Clearing the private singleton makes the next getInstance() read the store again.
        java.lang.reflect.Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Six bytes hold red as 7 plus two stray bytes; the read keeps green at its default 255
        // and writes back a full 17-byte record.
        RecordStore.openRecordStore("settings", false).setRecord(1, new byte[] {0, 0, 0, 7, 0, 0}, 0, 6);
        instance.set(null, null);
        try {
            Settings read = Settings.getInstance();
            assertEquals(7, read.getRed());
            assertEquals(255, read.getGreen());
            byte[] written = record();
            assertEquals(17, written.length);
            in = new DataInputStream(new ByteArrayInputStream(written));
            assertEquals(7, in.readInt());
            assertEquals(255, in.readInt());
        }
        finally {
            // Puts the running instance back and saves it so the store matches it again.
            instance.set(null, running);
            running.save();
        }
    }
}
