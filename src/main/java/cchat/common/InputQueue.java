package cchat.common;

import cchat.common.message.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

/**
 * Simple receiving message FIFO, filled by a thread reading from the socket.
 * 
 * Observer is notified when stream receives an end-of-file or error condition
 * while the queue is still open.
 * 
 * @see cchat.common.QueueEntry
 * @see cchat.common.OutputQueue
 */
public class InputQueue extends Observable implements Runnable {

	// The socket
	Socket line;

	// The input stream
	DataInputStream input;

	// Queue entry points.
	QueueEntry first; // First object in the queue.
	QueueEntry last; // Last object in the queue.

	/**
	 * Queue's state variable: true until <code>close()</code> called, then
	 * false.
	 */
	public boolean open = true;

	/**
	 * waitformessage() blocks on this lock rather than on the queue monitor, so get() and put()
	 * stay usable while a thread waits.
	 */
	private Object phore = new Object(); // Prevents timing errors.

	private Thread thisThread = new Thread(this, "InputQueue"); //$NON-NLS-1$

	/**
	 * Terminate queue processing and wake up waiting threads.
	 */
	public void close() {
		// Cleared before waking waiters so they see the queue as closed. Entries still queued are
		// then never returned.
		open = false;
		synchronized (phore) { // Wake up waiting threads
			phore.notifyAll();
		}
	}

	/**
	 * Fetches next message from queue without blocking.
	 * 
	 * @return next Message from FIFO, or null if closed or empty
	 */
	public synchronized Message get() {
		QueueEntry p;

		if (open == false)
			return null;

		if (first == null) {
			System.err.println("InputQueue: get() called on empty queue"); //$NON-NLS-1$
			return null;
		}

		p = first;
		first = first.next;

		// An empty queue has both ends null, and put() relies on last being null to restart at
		// first.
		if (first == null)
			last = null;

		return p.value;
	}

	/**
	 * Add data object to the end of the queue.
	 * 
	 * @param value
	 *            - Data object to be added to the end of the queue.
	 */
	public synchronized void put(Message value) {
		QueueEntry p;

		// Null is never queued, so a null from get() means closed or empty.
		if (value == null) {
			return;
		}

		p = new QueueEntry(value);

		if (last == null)
			first = p;

		else
			last.next = p;

		last = p;

		// inform client thread
		synchronized (phore) {
			phore.notifyAll();
		}

	}

	public InputQueue() {
	}

	public InputQueue(Socket line, Observer observer) throws IOException {
		this();
		addObserver(observer);
		this.line = line;
		input = new DataInputStream(line.getInputStream());
	}

	public void start() {
		thisThread.start();
	}

	public void setName(String name) {
		thisThread.setName(name);
	}

	/**
	 * Wait up to the given time for a message to arrive if the queue is empty.
	 */
	public void waitformessage(long timeout) {
		try {
			// Returns at once if a message is waiting, otherwise on put(), close(), the timeout or
			// an interrupt. A timeout of 0 waits with no time limit.
			// checked under phore, so a put() in between is not missed
			synchronized (phore) {
				if (first == null) {
					phore.wait(timeout);
				}
			}
		} catch (InterruptedException ie) {
			// interrupted; return to caller
		}
	}

	public void run() {
		Exception err = null;

		try {
			// open is checked only between messages, and close() does not interrupt a blocked
			// read.
			while (open) {
				// blocks until a message is read
				put(Message.read(input));
			}
		} catch (EOFException eofe) {
			err = eofe;
		} catch (IOException ioe) {
			err = ioe;
		} catch (Exception e) {
			err = e;
			System.err.println("InputQueue: exception " + e //$NON-NLS-1$
					+ " (expecting EOF/IOException)"); //$NON-NLS-1$
		}

		// if still open, notify client we lost the connection
		if (open) {
			// Observers hear of a loss only while the queue is open. After close() the ending read
			// error is dropped.
			setChanged();
			notifyObservers(err);
		}
		// The thread is ending and never notifies again, so the observers are released.
		deleteObservers();
	}

}
