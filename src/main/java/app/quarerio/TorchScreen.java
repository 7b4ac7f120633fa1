package app.quarerio;

import com.nokia.mid.ui.DeviceControl;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class TorchScreen extends Canvas {

	/** X coordinate of center point. */
	private int centerX;
	
	/** Y coordinate of center point. */
	private int centerY;
	
	/** Maximum radius of light circle. */
	private int maxRadius;
	
	/** Step for radius pulsing. */
	private int step;
	
	/** Display instance. */
	private final Display display;
	
	/** Application settings. */
	private final Settings settings;
	
	/** Current radius of light circle. */
	private int radius;
	
	/** Keeps track whether the lights are switched off. */
	private boolean lightsOff;
	
	/** Thread for adjusting radius. */
	private PulseThread pulseThread;
	
	/** Thread for clock. */
	private ClockThread clockThread;
	
	/** Application menu. */
	private final MenuScreen menu = new MenuScreen(this);
	
	/** True if size change handling was postponed until the settings are initialized. */
	private boolean sizePending;

	/** True if clock is shown. */
	private boolean clockVisible;
	
	/**
	 * Initializes the component.
	 */
	public TorchScreen() {
		System.out.println("TorchScreen::constructor...");
		
		// Main.startApp must have set the display before this screen is created.
		display = Main.getInstance().getDisplay();
		settings = Settings.getInstance();
		
		DeviceControl.setLights(0, 100);
		this.setFullScreenMode(true);
		
		// Runs a size change that was deferred because settings was still null.
		if (sizePending) {
		    sizeChanged(getWidth(), getHeight());
		}
	}
	
	protected final void sizeChanged(int width, int height) {
	    System.out.println("sizeChanged...");
	    
		// This can run during the Canvas construction, before the final fields are assigned.
		if (settings == null) {
		    System.out.println("sizeChanged... but class not yet initialized - planning it for later and exiting");
	        sizePending = true;
	        return;
		}

		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// paint uses radius as the circle's width, so this covers the screen's diagonal. For
		// example, 240x320 gives sqrt(160000) = 400, so maxRadius is 401.
		maxRadius = 1 + (int)(0.5 + Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight()));
		// -1 means no radius was saved, so the light starts full size.
		radius = settings.getRadius() == -1 ? maxRadius : settings.getRadius();
		clockVisible = settings.isClockEnabled();
		// At least 1. With maxRadius 401 the step is 8.
		step = Math.max(1, maxRadius / 50);
		
		if (clockVisible) {
		    startClock();
		}
	}
	
	protected final void paint(Graphics g) {
		// clear the background
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// draw the gentle torch light
		if (!lightsOff) {
			g.setColor(
					settings.getRed(), 
					settings.getGreen(), 
					settings.getBlue());
			g.fillArc(
					centerX - radius / 2, 
					centerY - radius / 2, 
					radius, 
					radius, 
					0, 
					360);
			// remember the current radius
			settings.setRadius(radius);
		}
		
		// draw the clock
		if (clockVisible) {
		    g.setColor(255, 0, 0);
		    
		    String time;
		    int fontHeight = g.getFont().getHeight();
		    
		    Calendar c = Calendar.getInstance();
		    time = pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + 
		    		pad(c.get(Calendar.MINUTE)) + ":" + 
		    		pad(c.get(Calendar.SECOND));
		    // The TOP anchor lifted by half a font height centers the text vertically.
		    g.drawString(time, centerX, centerY - fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	protected final void keyPressed(int keyCode) {
		// call and menu keys are always accessible
		switch (keyCode) {
		case Canvas.KEY_POUND:
			// Vibrates for as long as the key is held. keyReleased stops it with vibrate(0).
			if (!display.vibrate(Integer.MAX_VALUE)) {
				System.out.println("Unable to control vibrations from the application");
			}
			else {
				System.out.println("Vibrating...");
			}
			break;
		case Canvas.KEY_STAR:
			display.setCurrent(menu);
			return;
		case Canvas.KEY_NUM8:
            clockVisible = !clockVisible;
            if (clockVisible) {
                startClock();
            }
            else {
                // ClockThread exits once it is no longer the current clock thread, within 250 ms.
                clockThread = null;
            }
            settings.setClockEnabled(clockVisible);
            repaint();
            return;
		}
		
		keyCode = getGameAction(keyCode);
		
		// if lights are switched off, respond only to switch on
		if (lightsOff && keyCode != Canvas.FIRE) {			
			// Any key other than FIRE reapplies the lights-off state.
			DeviceControl.setLights(0, 0);
			return;
		}
		
		// react on the user action
		switch (keyCode) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				// Replacing the field makes any earlier pulse thread exit its loop.
				pulseThread = new PulseThread(this, keyCode);
				pulseThread.start();
				return;
			case Canvas.FIRE:
				lightsOff = !lightsOff;
				if (lightsOff) {
					DeviceControl.setLights(0, 0);					
				}
				else {
					DeviceControl.setLights(0, 100);					
				}
				repaint();
				return;
		}
	}

	protected final void keyReleased(int keyCode) {
		// Clearing the field stops pulsing on any key release.
		pulseThread = null;
		switch (keyCode) {
			case Canvas.KEY_POUND:
				System.out.println("Stopping vibrating...");
				display.vibrate(0);
				break;
		}
	}
	
	/**
	 * Starts the thread that keeps the clock refreshed.
	 */
	private void startClock() {
	    clockThread = new ClockThread(this);
	    clockThread.start();
	}
	
	/**
	 * Pads the given value with 0 until string's length is equal to 2.
	 */
	private static String pad(int time) {
	    // Pads 0..9 to two digits, for example 7 becomes "07".
	    String padding = time <= 9 ? "0" : "";
	    return padding + time;
	}
	
	/**
	 * Sleeps for the given duration; ignores thread interruption.
	 */
	static void sleep(int duration) {
	    try {
	        Thread.sleep(duration);
	    }
	    catch (InterruptedException e) {
	        // ignore
	    }
	}
	
	/**
	 * Gets the pulsation step.
	 */
	static int getStep(TorchScreen torch) {
	    return torch.step;
	}
	
	/**
	 * Changes the radius by the step in the direction of the game action; returns false when a limit was reached.
	 */
	static boolean adjustRadius(TorchScreen torch, final int direction, final int step) {
	    int oldRadius = torch.radius;
	    // Any game action other than LEFT grows the circle.
	    if (direction == Canvas.LEFT) {
	        torch.radius -= step;
	    }
	    else {
	        torch.radius += step;
	    }
	    // Keeps radius within 0..maxRadius.
	    torch.radius = Math.max(Math.min(torch.radius, torch.maxRadius), 0);
	    // cancel pulsing at limits
	    if (torch.radius == oldRadius) {
	        System.out.println("Radius minimum/maximum was reached: " + torch.radius);
	        return false;
	    }
	    torch.repaint();
	    return true;
	}
	
	/**
	 * Gets the pulsation thread.
	 */
	static PulseThread getPulseThread(TorchScreen torch) {
	    return torch.pulseThread;
	}
	
	/**
	 * Gets the clock thread.
	 */
	static ClockThread getClockThread(TorchScreen torch) {
	    return torch.clockThread;
	}

}
