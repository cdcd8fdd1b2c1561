package cchat.common;

import cchat.common.message.Message;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

/**
 * Simple outgoing message FIFO, emptied by a thread writing to the socket.
 * 
 * While idle the thread waits with a doubling timeout, and finally without
 * timeout until woken by a new message or by <code>close()</code>.
 * 
 * Observer is notified of write errors while the queue is still open.
 * 
 * @see cchat.common.QueueEntry
 * @see cchat.common.InputQueue
 */
public class OutputQueue extends Observable implements Runnable {

	// The socket
	Socket line;

	// The output streams
	DataOutputStream output;
	BufferedOutputStream outBuf;

	// Queue entry points.
	QueueEntry first; // First object in the queue.
	QueueEntry last; // Last object in the queue.

	/**
	 * Queue's state variable: true until close() called, then false.
	 */
	public boolean open = true;

	private Object phore = new Object(); // Prevents timing errors.

	private Thread thisThread;

	private boolean server;

	/**
	 * Doubled after every pass of run() and never reset by put().
	 */
	private long timeout = 100L; // initial idle wait in milliseconds

	/**
	 * Terminate queue processing; pending messages are still sent.
	 */
	public void close() {
		open = false;

		synchronized (phore) { // Wake up servicing thread.
			phore.notifyAll();
		}
	}

	/**
	 * Removes the next message from the queue, which must not be empty.
	 * 
	 * @return the retrieved message
	 */
	private synchronized Message get() {
		// There is no empty check, so callers must first see available() return true.
		QueueEntry p = first;
		first = first.next;
		if (first == null) { // Last item, so update last pointer.
			last = null;
		}

		return p.value;
	}

	/**
	 * Add data object to the end of the queue.
	 * 
	 * @param value
	 *            - Data object to be added to the end of the queue.
	 */
	public synchronized void put(Message value) {
		// Messages put after close() are dropped silently. Those already queued are still sent.
		if (open == false)
			return;

		QueueEntry p = new QueueEntry(value);

		if (last == null) { // Empty list.
			first = p;
		} else
			last.next = p;
		last = p;

		// wake up servicing thread
		synchronized (phore) {
			phore.notifyAll();
		}
	}

	public OutputQueue() {
		thisThread = new Thread(this, "OutputQueue"); //$NON-NLS-1$
	}

	public OutputQueue(Socket line, Observer observer) throws IOException {
		this();
		addObserver(observer);
		this.line = line;
		// Each message is flushed right after writing, so the 8192-byte buffer only batches the
		// bytes of a single message.
		outBuf = new BufferedOutputStream(line.getOutputStream(), 8192);
		output = new DataOutputStream(outBuf);
	}

	public OutputQueue(Socket line, Observer observer, boolean server)
			throws IOException {
		this(line, observer);
		this.server = server;
	}

	/**
	 * Checks whether messages are waiting to be sent.
	 */
	private final boolean available() {
		if (first == null) {
			return false;
		} else {
			return true;
		}
	}

	public void start() {
		thisThread.start();
	}

	public void setName(String name) {
		thisThread.setName(name);
	}

	/**
	 * Sends queued messages until closed and emptied.
	 */
	public void run() {
		Exception err = null;

		try {
			// Keeps running after close() until the queue is empty, so pending messages go out
			// before the stream closes.
			while ((open == true) || (available() == true)) {
				while (available() == true)
				{
					get().write(output);
					output.flush();
				}

				// Idle: wait for new messages or close()
				if (open == true) {
					synchronized (phore) {
						// checked under phore, so a put() or close() in between is not missed
						if (open && !available())
							phore.wait(timeout);
					}
				}
				// back off; a timeout of 0 waits until notified
				timeout = 2L * timeout;
				// 100 ms doubles to 51200 ms after nine passes. The next value, 102400, exceeds
				// the limit and becomes 0, and 2 * 0 keeps it 0, so the thread then waits until
				// put() or close() wakes it.
				if (timeout > 60000L) {
					timeout = 0L;
				}
			}
		} catch (IOException eofe) {
			// notify connecting client we lost server
			err = eofe;
		} catch (Exception e) {
			err = e;
			System.err.println("OutputQueue: exception " + e //$NON-NLS-1$
					+ " (expecting IOException)"); //$NON-NLS-1$
			e.printStackTrace(System.err);
		} finally {
			try {
				// Also runs after a write error. Any IOException from flushing or closing is
				// ignored.
				output.flush();
				output.close();
			} catch (IOException eofe) {
				// stream already unusable
			}
		}

		// Observers hear only of failures while the queue is open. An error after close() is not
		// reported.
		if (open) {
			setChanged();
			notifyObservers(err);
		}
		deleteObservers();
	}

}
