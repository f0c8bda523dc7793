/*
 * Checks that a thread interrupted while waiting in Interface.acquire gets false and takes no
 * permit. The first holder keeps the lock, and one release restores a single available permit.
 */
package slam.ajni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The interface lock that every hardware call takes. */
public class InterfaceTest {

    @Test
    public void anInterruptedWaiterLeavesTheLockWithItsHolder() throws Exception {
        assertTrue(Interface.acquire());
        boolean[] got = {true};
        Thread waiter = new Thread(() -> got[0] = Interface.acquire());
        waiter.start();
        while (!Interface.mSem.hasQueuedThreads()) Thread.sleep(1);
        waiter.interrupt();
        waiter.join();

        assertFalse(got[0]);
        assertFalse(Interface.tryAcquire());
        Interface.release();
        assertEquals(1, Interface.mSem.availablePermits());
    }
}
