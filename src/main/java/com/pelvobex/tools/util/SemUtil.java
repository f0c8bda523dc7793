/*
 * Thin wrapper over a Semaphore that starts with one permit or none and turns interruptions into a
 * false return instead of an exception.
 */
package com.pelvobex.tools.util;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 信号量辅助类
 */
public class SemUtil
{
    private Semaphore mSem;

    public SemUtil(boolean flag)
    {
        // true gives one permit, so the first acquire passes at once; false makes the first
        // acquire wait for a release. Each release adds a permit with no upper limit.
        mSem = new Semaphore(flag ? 1 : 0);
    }

    public boolean tryAcquire()
    {
        // Returns false at once if no permit is free and never waits.
        return mSem.tryAcquire();
    }

    public boolean tryAcquire(long timeout, TimeUnit unit)
    {
        try {
            return mSem.tryAcquire(timeout, unit);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean acquire()
    {
        try {
            mSem.acquire();
            return true;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release()
    {
        mSem.release();
    }
}
