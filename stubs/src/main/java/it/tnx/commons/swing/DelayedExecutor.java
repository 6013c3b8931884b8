/*
 * Stand-in for the host program that loads the plug-in (the host cannot be had): runs the task
 * once, on the Swing thread, after the delay from the last update().
 */
package it.tnx.commons.swing;

import javax.swing.Timer;

public class DelayedExecutor {

    private final Timer timer;

    public DelayedExecutor(final Runnable task, int delay) {
        timer = new Timer(delay, e -> task.run());
        timer.setRepeats(false);
    }

    public void update() {
        timer.restart();
    }
}
