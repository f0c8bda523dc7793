package com.pelvobex.mid.queue;

/**
 * One entry of a MessageQueue's linked list.
 */
final class QueueNode {

	final MessageQueue queue;
	final Object value;
	QueueNode next;

	QueueNode(MessageQueue queue, Object value) {
		this.queue = queue;
		this.value = value;
	}
}
