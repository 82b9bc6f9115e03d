/*
 * Runs HTTP tasks off the caller's thread in one of two ways: one at a time from a shared queue on
 * a single worker thread, or each on a fresh thread. startServices and stopServices change the
 * worker under the instance lock. The worker reads the volatile field on each loop to learn
 * whether it has been stopped or replaced.
 */
package com.zentalix.zb.http.services;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the tasks queued in {@link #tasksQueues} one after another on a worker thread, started by
 * {@link #startServices()}. Replies reach each task's handler on the handler's own thread.
 */
public class HttpServices {

	private static final HttpServices instance = new HttpServices();

	public final TaskQueue tasksQueues = new TaskQueue();

	/**
	 * volatile so that the worker sees a stop or a replacement made on another thread.
	 */
	private volatile Thread worker;

	private HttpServices() {
	}

	public static HttpServices getInstance() {
		return instance;
	}

	/**
	 * Starts the worker, unless it is already running.
	 */
	public synchronized void startServices() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread("HttpServices") {
			@Override
			public void run() {
				// Exits once this thread is no longer the current worker. If the service is
				// restarted while an old worker is busy, the old one finishes its task and then
				// quits, so for that time two tasks may run at once.
				while (worker == this) {
					Task task;
					try {
						task = tasksQueues.queue.take();
					} catch (InterruptedException e) {
						// An interrupt from stopServices breaks take and sends control back to the
						// loop check.
						continue;
					}
					task.exec();
				}
			}
		};
		// A daemon thread, so the worker never keeps the process from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Stops the worker once the task it is running (if any) is done. Queued tasks stay queued.
	 */
	public synchronized void stopServices() {
		Thread old = worker;
		worker = null;
		if (old != null) {
			old.interrupt();
		}
	}

	/**
	 * Runs the task at once on a thread of its own, outside the queue.
	 */
	public void execTaskByOneThread(final Task task) {
		// There is no limit here: each call starts another thread, which runs alongside the queue
		// worker.
		new Thread("HttpServices-" + task.getCmd()) {
			@Override
			public void run() {
				task.exec();
			}
		}.start();
	}

	/**
	 * The queue of tasks waiting for the worker.
	 */
	public static class TaskQueue {

		private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

		/**
		 * Queues the task; it runs when the worker is running and the tasks before it are done.
		 */
		public void put(Task task) {
			// The queue is unbounded, so offer never refuses a task; a null task throws.
			queue.offer(task);
		}
	}
}
