/*
 * Counts whole seconds between start and stop using a Timer that first ticks after 1000 ms, then
 * every 1000 ms, under the instance lock. Calling start again while running only resets the count.
 * For example, stop after 2.5 seconds returns 2.
 */
package app.ad.action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按秒计数
 */
public class SecondCounter {
    public static SecondCounter instance;
    public int count = 0;
    public Timer timer;

    public static SecondCounter getInstance() {
        if (instance == null) {
            instance = new SecondCounter();
        }
        return instance;
    }

    public synchronized void start() {
        count = 0;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SecondCounter.this) {
                        count++;
                    }
                }
            }, 1000, 1000);
        }
    }

    public synchronized int stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return count;
    }
}
