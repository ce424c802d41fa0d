/*
 * A stand-in for com.bluejeans.bigqueue.BigQueue, which no package registry serves.
 * Only the members the A37 plug-ins call (EventQueueService, EventQueueConsumer) are here.
 * It is a persistent FIFO of byte arrays kept in the folder <dir>/<name>/:
 * items are appended as records (int length + bytes) to page files "page-<n>.dat" of at most
 * pageSize bytes each, and the position of the head (page, offset) is kept in "front.idx",
 * so that a queue opened again on the same folder goes on where the previous one stopped.
 */
package com.bluejeans.bigqueue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class BigQueue {

	private static final String PAGE_PREFIX = "page-";
	private static final String PAGE_SUFFIX = ".dat";
	private static final String FRONT_FILE = "front.idx";

	private final File folder;
	private final int pageSize;

	private long frontPage;
	private long frontOffset;
	private long tailPage;
	private RandomAccessFile tail;
	private boolean closed = false;

	/**
	 * Opens (or creates) the queue named name in the folder dir.
	 */
	public BigQueue(String dir, String name, int pageSize) {
		this.folder = new File(dir, name);
		this.pageSize = pageSize;
		try {
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("Cannot create queue folder " + folder);
			}
			long first = -1L;
			long last = -1L;
			String[] names = folder.list();
			for (String file : names == null ? new String[0] : names) {
				if (file.startsWith(PAGE_PREFIX) && file.endsWith(PAGE_SUFFIX)) {
					long index = Long.parseLong(file.substring(PAGE_PREFIX.length(), file.length() - PAGE_SUFFIX.length()));
					first = first < 0 || index < first ? index : first;
					last = Math.max(last, index);
				}
			}
			tailPage = Math.max(last, 0L);
			frontPage = Math.max(first, 0L);
			frontOffset = 0L;
			File front = new File(folder, FRONT_FILE);
			if (front.isFile() && front.length() == 16L) {
				try (DataInputStream in = new DataInputStream(new FileInputStream(front))) {
					long page = in.readLong();
					long offset = in.readLong();
					if (page >= frontPage && page <= tailPage) {
						frontPage = page;
						frontOffset = offset;
					}
				}
			}
			tail = new RandomAccessFile(pageFile(tailPage), "rw");
			tail.seek(tail.length());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Appends an item at the tail of the queue.
	 */
	public synchronized void enqueue(byte[] data) {
		try {
			if (tail.length() > 0 && tail.length() + 4 + data.length > pageSize) {
				tail.close();
				tailPage++;
				tail = new RandomAccessFile(pageFile(tailPage), "rw");
			}
			tail.seek(tail.length());
			tail.writeInt(data.length);
			tail.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The item at the head of the queue, left in the queue; null when the queue is empty.
	 */
	public synchronized byte[] peek() {
		return isEmpty() ? null : read(false);
	}

	/**
	 * Takes the item at the head of the queue; null when the queue is empty.
	 */
	public synchronized byte[] dequeue() {
		return isEmpty() ? null : read(true);
	}

	// a closed queue is seen as empty by a consumer that still looks at it
	public synchronized boolean isEmpty() {
		if (closed) {
			return true;
		}
		skipEndOfPage();
		try {
			return frontPage == tailPage && frontOffset >= tail.length();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void close() throws IOException {
		closed = true;
		tail.close();
	}

	private byte[] read(boolean remove) {
		try (RandomAccessFile page = new RandomAccessFile(pageFile(frontPage), "r")) {
			page.seek(frontOffset);
			byte[] data = new byte[page.readInt()];
			page.readFully(data);
			if (remove) {
				frontOffset = page.getFilePointer();
				skipEndOfPage();
				saveFront();
			}
			return data;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// a page read to its end and followed by another one is dropped
	private void skipEndOfPage() {
		while (frontPage < tailPage && frontOffset >= pageFile(frontPage).length()) {
			pageFile(frontPage).delete();
			frontPage++;
			frontOffset = 0L;
			saveFront();
		}
	}

	private void saveFront() {
		File tmp = new File(folder, FRONT_FILE + ".tmp");
		try (RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
			out.setLength(0L);
			out.writeLong(frontPage);
			out.writeLong(frontOffset);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		File front = new File(folder, FRONT_FILE);
		if (!tmp.renameTo(front)) {
			front.delete();
			tmp.renameTo(front);
		}
	}

	private File pageFile(long index) {
		return new File(folder, PAGE_PREFIX + index + PAGE_SUFFIX);
	}
}
