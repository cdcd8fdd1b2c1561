package cchat.common;

import cchat.common.message.Message;

/**
 * One cell of the message FIFOs kept by InputQueue and OutputQueue.
 *
 * @see cchat.common.InputQueue
 * @see cchat.common.OutputQueue
 */
class QueueEntry {
	/** The queued message. */
	Message value;
	/** The next cell, or null at the end of the queue. */
	QueueEntry next;

	QueueEntry(Message value) {
		this.value = value;
	}
}
