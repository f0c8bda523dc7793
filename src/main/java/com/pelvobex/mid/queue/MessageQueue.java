package com.pelvobex.mid.queue;

/**
 * <p>engine to process task queue</p>
 */
public final class MessageQueue {
	/**
	 * FIFO linked list. head is null exactly when tail is null, and size counts the nodes.
	 */
	private QueueNode head = null;
	private QueueNode tail = null;
	private int size = 0;

	/**
	 * Capacity is intend to limit queue size to avoid memory outage
	 */
	private int capacity = 100000;

	/**
	 * get queue size
	 *
	 * @return
	 */
	public final int size() {
		return size;
	}

	/**
	 * move Object from another queue to current queue
	 *
	 * @param d
	 * @return transfer status, true if success
	 */
	public final synchronized boolean transferFrom(MessageQueue d) {
		// Drains d until poll returns null and returns true. Once this queue is full it stops and
		// returns false, leaving the remaining items in d.
		for (; ; ) {
			if (size >= capacity) {
				return d.size() == 0;
			}
			Object p = d.poll();
			if (p == null) {
				return true;
			} else {
				this.offer(p);
			}
		}
	}

	/**
	 * offer Object into current queue
	 *
	 * @param p
	 * @return offer status, true if success
	 */
	public final synchronized boolean offer(Object p) {
		if (p == null) {
			return false;
		}

		// When full, the item is rejected, but any threads waiting on this queue are still woken.
		if (size >= capacity) {
			notifyAll();
			return false;
		}

		if (tail != null) {
			tail.next = new QueueNode(this, p);
			tail = tail.next;
		} else if (head == null) {
			head = new QueueNode(this, p);
			tail = head;
		} else {
			return false;
		}

		size++;
		notifyAll();
		return true;
	}

	/**
	 * <p>poll first Item from queue</p>
	 *
	 * @return first Object in queue
	 */
	public final synchronized Object poll() {
		// A null result means the queue is empty, since offer never stores null.
		QueueNode t = head;
		if (head != null) {
			head = head.next;
			if (head == null)
				tail = null;
			size--;
		}
		return t == null ? null : t.value;
	}

	/**
	 * <p>construct a MessageQueue with capacity limit</p>
	 */
	public MessageQueue() {
		super();
	}

	/**
	 * <p>construct a MessageQueue with a capacity of 100</p>
	 */
	public MessageQueue(byte x) {
		super();
		this.capacity = 100;
	}
}
