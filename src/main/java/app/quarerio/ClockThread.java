/*
 * Repaints the torch screen every 250 ms for as long as it is still the screen's registered clock
 * thread, and exits once that reference changes.
 */
package app.quarerio;

final class ClockThread extends Thread {

    private final TorchScreen torch;
    
    ClockThread(TorchScreen torch) {
        this.torch = torch;
    }

    public final void run() {
        while (true) {
            TorchScreen.sleep(250);
            if (Thread.currentThread() == TorchScreen.getClockThread(torch)) {
                torch.repaint();
            }
            else {
                return;
            }
        }
    }

}
