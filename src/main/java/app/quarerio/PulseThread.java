package app.quarerio;

final class PulseThread extends Thread {
    
    /** Game action telling whether the radius decreases or increases; changed every 0.05 seconds. */
    private int direction;
    
    private final TorchScreen torch;
    
    public PulseThread(TorchScreen torch, int direction) {
        this.torch = torch;
        this.direction = direction;
    }

    public final void run() {
        // waiting a bit so that the short key presses are not recognized
        TorchScreen.sleep(200);
        
        while (Thread.currentThread() == TorchScreen.getPulseThread(torch)) {
            if (!TorchScreen.adjustRadius(torch, direction, TorchScreen.getStep(torch))) {
                return;
            }
            // One step every 50 ms. With a step of 8 that is 160 units per second.
            TorchScreen.sleep(50);
        }
    }
    
}
