package app.quarerio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Manages the application settings. Primarily deals with storage in the RMS.
 */
public final class Settings {

	/** Record store. */
	private RecordStore store;
	
	/** Array for red, green and blue colors e.g. the customizable components. */
	private int[] colors = {255, 255, 255};
	
	/** Selected radius. */
	private int customRadius = -1;
	
	/** Whether the clock is visible. */
	private boolean clockEnabled = true;
	
	/** Singleton instance. */
	private static Settings instance;
	
    /**
     * Gets the singleton instance.
     */
    public static Settings getInstance() {
    	// If the constructor throws, instance stays null and the next call tries again.
    	if (instance == null) {
    		instance = new Settings();
    	}
    	
    	return instance;
    }
	
    /**
     * Loads the settings of the application from the RMS.
     */
	private Settings() {
		try {
			store = RecordStore.openRecordStore("settings", true);
			if (store.getNumRecords() == 0) {
				System.out.println("Writing default settings...");
				
				// Creates the empty record 1, so the setRecord(1) call in save() has a record to
				// overwrite.
				store.addRecord(null, 0, 0);
				save();
			}
			else {
				try {
					System.out.println("Reading settings from store...");
					
					// Only record 1 is used. Its layout is three int colors, the radius and a
					// boolean, 17 bytes in total, in the same order as save().
					byte[] data = store.getRecord(1);
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					colors[0] = in.readInt();
					colors[1] = in.readInt();
					colors[2] = in.readInt();
					customRadius = in.readInt();
					clockEnabled = in.readBoolean();
					in.close();
				}
				catch (Exception e2) {
					e2.printStackTrace();
					System.out.println("Removing probably corrupted settings...");
					
					// Fields read before the failure keep their new values. The remaining fields
					// keep their defaults, and this mix is written back.
					save();
				}
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
			// Any store failure here aborts creating the singleton.
			throw new RuntimeException("Unable to read or write application settings");
		}
	}
	
	/**
	 * Saves the settings to the RMS.
	 */
	public final void save() {
		System.out.println("Saving settings...");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {			
			dos.writeInt(colors[0]);
			dos.writeInt(colors[1]);
			dos.writeInt(colors[2]);
			dos.writeInt(customRadius);
			dos.writeBoolean(clockEnabled);
			
			byte[] data = baos.toByteArray();
			store.setRecord(1, data, 0, data.length);
		}
		catch (Exception e1) {
			e1.printStackTrace();
			// The caller gets the RuntimeException. LightColorForm catches it and shows an alert.
			throw new RuntimeException("Unable to save application settings");
		}
	}
	
	/** Gets the red component of the color. */
	public final int getRed() {
		return colors[0];
	}
	
	/** Gets the green component of the color. */
	public final int getGreen() {
		return colors[1];
	}
	
	/** Gets the blue component of the color. */
	public final int getBlue() {
		return colors[2];
	}
	
	/** Sets the red component of the color. */
	public final void setRed(int red) {
		// No range check here. ColorField limits input to 0..255.
		colors[0] = red;
	}
	
	/** Sets the green component of the color. */
	public final void setGreen(int green) {
		colors[1] = green;
	}
	
	/** Sets the blue component of the color. */
	public final void setBlue(int blue) {
		colors[2] = blue;
	}
	
	/** Gets the radius. */
	public final int getRadius() {
		return customRadius;
	}

	/** Sets the radius to the current value so that it's remembered. */
    public final void setRadius(int radius) {
        this.customRadius = radius;
    }
    
    /** Gets the clock visibility. */
    public final boolean isClockEnabled() {
        return clockEnabled;
    }
    
    /** Sets the clock visibility. */
    public final void setClockEnabled(boolean enabled) {
        this.clockEnabled = enabled;
    }
	
}
