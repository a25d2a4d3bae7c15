/*
 * Lock helpers in the shape the connections use: try to take a lock within a time, and release it.
 */
package welvatro;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public final class Monitor {
    /** Takes the lock if it is free within timeoutMs (0 only tries); returns whether it was taken. */
    public static boolean tryEnter(Lock lock, long timeoutMs) {
        try {
            return lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static void exit(Lock lock) {
        lock.unlock();
    }
}
