/*
 * Passes incoming updates through a FIFO queue drained by a single background thread, so each
 * becomes the current last update only when BroadcastReceiverQuery reports its last query as more
 * than 500 ms old. setLastUpdate enqueues the item and starts the worker if none is running. Under
 * the queue lock, the worker either promotes the head item through the subclass's
 * instantiateLastUpdate and marks a query as awaited, or leaves the queue as it is and loops. The
 * queue object also locks lastUpdate and the worker reference, which getLastUpdate reads.
 */
package com.fenvolia.common8;

import android.content.Context;
import android.util.Log;

import com.fenvolia.common.tasker.BroadcastReceiverQuery;

import java.util.LinkedList;

public abstract class LastReceivedUpdateFactory<TUpdate, TLastReceivedUpdate extends LastReceivedUpdate<TUpdate>> {

	public abstract TLastReceivedUpdate instantiateLastUpdate(Context context,TUpdate update);
	private String name;
	private TLastReceivedUpdate lastUpdate;
	
	private void log(String text) {		
		Log.v("LASTMESSAGE" + name, text);
	}
	
	private class LastUpdateQueueItem {
		public Context context;
		public TUpdate update;
		@Override
		public String toString() {			
			return update.toString();
		}
	}
	
	
	/**
	 * Guarded by its own monitor, which serves as the lock for all shared state here.
	 */
	private LinkedList<LastUpdateQueueItem> lastUpdateQueue = new LinkedList<LastUpdateQueueItem>();
    /**
     * Null means no worker is running; the worker resets it under the lock when it finds the queue
     * empty, so the next setLastUpdate starts a fresh one.
     */
    private Thread lastUpdateQueueThread;
	
	
	public LastReceivedUpdateFactory() {
		name = getClass().getSimpleName();
	}
	
	public void setLastUpdate(Context context, TUpdate update) {				
            LastUpdateQueueItem queueItem = new LastUpdateQueueItem();
            queueItem.context = context;
            queueItem.update = update;
            synchronized (lastUpdateQueue) {
                lastUpdateQueue.add(queueItem);
                log("Inserted item in Last Update Queue: " + update);
                
                log("Queue size after update: " + lastUpdateQueue.size());
                // Checking and starting the worker inside the lock keeps at most one worker
                // draining the queue.
                if (lastUpdateQueueThread == null)
                {
                    // Drains the queue, only taking the next item once the last query is old enough
                    lastUpdateQueueThread = new Thread() {
                        @Override
                        public void run() {
                            while (true) {
                                synchronized (lastUpdateQueue) {
                                    int size = lastUpdateQueue.size();
                                    log(String.format("Queue size: %d", size));
                                    // The exit decision uses the same lock as enqueueing, so an
                                    // item added at the same moment is seen either here or by
                                    // setLastUpdate starting a new worker.
                                    if (size == 0) {
                                        lastUpdateQueueThread = null;
                                        return;
                                    }
                                    int miliseconds = 500;
                                    // When the last query is too recent, nothing is dequeued and
                                    // the loop checks again; it waits only in the sleep below.
                                    if (BroadcastReceiverQuery.isLastQueryMoreThanMilisecondsAgo(miliseconds)) {
                                        LastUpdateQueueItem queueItem = lastUpdateQueue
                                                .removeFirst();
                                        log(String.format("Processing queue item: %s", queueItem));
                                        lastUpdate = instantiateLastUpdate(
                                                queueItem.context, queueItem.update);
                                        log(String.format("Last Update: %s", lastUpdate.getUpdate()));
                                        // Marking a query as awaited makes the next item wait
                                        // until that query is more than 500 ms old.
                                        BroadcastReceiverQuery.setWaitingForQuery();
                                    } 
                                }
                                // This runs outside the lock, so setLastUpdate and getLastUpdate
                                // are not blocked during the 500 ms pause.
                                if (BroadcastReceiverQuery.areThereConditions()) {
                                    log(String.format("Waiting because there are conditions listening"));                                                            
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }			
                    };
                    lastUpdateQueueThread.start();
                }			
            }
	}
	


	/**
	 * Reads under the queue lock so it sees what the worker last set; returns null until the first
	 * queued item is processed.
	 */
	public TLastReceivedUpdate getLastUpdate() {    		
            synchronized (lastUpdateQueue) {
                if (lastUpdate != null)
                    log(String.format("Getting Last Update: %s", lastUpdate.getUpdate()));
                else
                    log(String.format("Getting null Last Update"));
                return lastUpdate;
            }
	}
}
