/*
 * Base for getters that each run on their own thread. The getter holds a semaphore, supplied by
 * the subclass, from run until finishGetting; finishGetting releases it and then passes the value
 * to the callback given to get. Each subclass supplies its own static semaphore and counter, so
 * each kind of getter queues on its own.
 */
package com.fenvolia.achievements;

import android.content.Context;
import android.util.Log;

import com.fenvolia.common.action.Action;

import java.util.concurrent.Semaphore;

public abstract class AsyncGetter<T> extends Thread {
    protected Context context;
    private Action<T> callbackGet;

    public AsyncGetter(Context context) {
        this.context = context;
    }

    /**
     * Thread.start may be called only once, so each getter instance serves a single get.
     */
    public void get(Action<T> callback) {
        callbackGet = callback;
        start();
    }

    @Override
    public void run() {
        lock();
    }

    public void finishGetting(T objectToGet) {
        // The lock is released before the callback runs, so a callback that starts another getter
        // of the same kind does not block on it.
        unlock();
        callbackGet.run(objectToGet);
    }

    abstract protected int increaseCount();

    abstract protected int decreaseCount();

    abstract protected Semaphore getSemaphore();

    abstract protected String getGetterName();

    public void lock(){
        try {
            getSemaphore().acquire();
            Log.v("LOCK","Lock " + getGetterName()+ " Getter:" + increaseCount());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void unlock(){
        Log.v("LOCK","Unlock " + getGetterName()+ " Getter:" + decreaseCount());
        getSemaphore().release();
    }
}
