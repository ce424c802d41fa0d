/*
 * Exchanges requests with the host through a pair of data queues whose names are a prefix plus the
 * handler id, in a fixed library. writeToQueue parses the request's FUN text, encodes it with
 * InputCalculator and writes it to the in-queue; readFromQueue then collects the reply from the
 * out-queue. setAs400 and setId must be called before init, which builds both queues and a
 * CharConverter from the system CCSID. readFromQueue depends on writeToQueue having stored the
 * parsed FUN and the start time in the Request. Failures during the queue exchange disconnect the
 * data queue service and are rethrown as CommunicationException.
 */
package com.telbetix.as400.telbetix.connector;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Record;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.io.UnsupportedEncodingException;

public class QueueHandler {

	private static final String QUEUE_LIB = "SMEUPUIDQ";
	private static final String OUT_QUEUE_PREFIX = "ESTC";
	private static final String IN_QUEUE_PREFIX = "ECTS";
	/**
	 * In FUN and COM replies, each row carries a marker in characters 63 to 72 and content from
	 * character 73 on.
	 */
	private static final int HEADER_LENGTH = 73;

	private AS400 as400;
	private String id;
	private DataQueue inQueue;
	private DataQueue outQueue;
	private Logger logger;
	private CharConverter charConverter;

	private Record record = null;

	private InputCalculator inputCalculator;

	private static final java.util.logging.Logger UTIL_LOGGER = java.util.logging.Logger.getLogger(QueueHandler.class.getName());

	// Timeout in secondi
	private static final int TIMEOUT = 1800;

	private DataQueue createInQueue() {
		return createDataQueue(IN_QUEUE_PREFIX);
	}

	private DataQueue createOutQueue() {
		return createDataQueue(OUT_QUEUE_PREFIX);
	}

	private DataQueue createDataQueue(String queuePrefix) {
		// For id "X1" this gives the in-queue ECTSX1 and the out-queue ESTCX1 in library
		// SMEUPUIDQ.
		return new DataQueue(as400, new QSYSObjectPathName(QUEUE_LIB, queuePrefix + id, "DTAQ").getPath());
	}

	public AS400 getAs400() {
		return as400;
	}

	public String getId() {
		return id;
	}

	private DataQueue getInQueue() {
		return inQueue;
	}

	private DataQueue getOutQueue() {
		return outQueue;
	}

	public void init() {
		inQueue = createInQueue();
		outQueue = createOutQueue();

		try {
			// An unsupported CCSID on the system becomes an IllegalStateException.
			charConverter = new CharConverter(getAs400().getCcsid());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String readFromQueue(Request request) throws CommunicationException {
		Logger logger = getLogger();
		if (null != logger) {
			logger.log(request);
		}
		String buffer = "";
		DataQueueEntry dataQueueEntry = null;
		DataQueue dataQueue = getOutQueue();
		int i = 0;
		try {
			do {
				i++;
				// Each entry is awaited for up to 1800 seconds (30 minutes); a null entry means no
				// reply arrived and ends the read with a CommunicationException.
				dataQueueEntry = dataQueue.read(TIMEOUT);
				if (null == dataQueueEntry) {
					throw new RuntimeException("No response received from the queue \"" + dataQueue.getName() + "\" within "
							+ TIMEOUT + " seconds");
				}
				String row = getCharConverter().byteArrayToString(dataQueueEntry.getData());
				// FUN and COM replies may span several entries: the trimmed content of each is
				// appended until the marker equals "FINE", case-insensitively. Any other message
				// type reads one entry and returns an empty string, since nothing is appended in
				// that branch.
				if ("FUN".equals(request.getFunAsObject().getMessaggio())
						|| "COM".equals(request.getFunAsObject().getMessaggio())) {
					if (row.length()>= HEADER_LENGTH) {
					// For a 100-character row, the marker is characters 63 to 72 trimmed and the
					// content is characters 73 to 99 trimmed; rows shorter than 73 characters
					// fail.
					String header = row.substring(63, HEADER_LENGTH).trim();
					String content = row.substring(HEADER_LENGTH).trim();					
					buffer = buffer + content;					
					if ("FINE".equalsIgnoreCase(header)) {
						break;
					}
					} else {
						throw new RuntimeException("Response with buffer shorter then 73(byte): " + row);
					}
				} else {
					break;
				}
			} while (true);
		} catch (Exception ex) {
			getAs400().disconnectService(AS400.DATAQUEUE);
			throw new CommunicationException(ex);
		}
		UTIL_LOGGER.finest("Number of iteration: " + i);
		if (null != logger) {
			// The duration is measured from the start time set in writeToQueue.
			request.setDuration(System.currentTimeMillis() - request.getStartTime());
			request.setResponse(buffer);
			logger.log(request);
		}
		return buffer;
	}

	public void setAs400(AS400 as400) {
		this.as400 = as400;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void writeToQueue(Request request) throws CommunicationException {
		UTIL_LOGGER.fine(request.getFun());
		// Start time, queue id and parsed FUN are stored on the request for readFromQueue to use;
		// parsing runs outside the try, so a parse error is not wrapped in CommunicationException.
		request.setStartTime(System.currentTimeMillis());
		request.setQueueId(getId());
		FUNParser funParser = new FUNParser();
		FUN fun = funParser.parse(request.getFun());
		request.setFunAsObject(fun);
		try {
			byte[] bs = getInputCalculator().toByte(fun);
			getInQueue().write(bs);
		} catch (Exception ex) {
			getAs400().disconnectService(AS400.DATAQUEUE);
			throw new CommunicationException(ex);
		}
	}

	/**
	 * Lazily creates the {@link InputCalculator}, using the CCSID of the
	 * system, and re-uses it afterwards.
	 */
	private InputCalculator getInputCalculator() {
		if (null == inputCalculator) {
			inputCalculator = new InputCalculator();
			inputCalculator.setCcsid(getAs400().getCcsid());
		}
		return inputCalculator;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	Record getRecord() {
		return record;
	}

	void setRecord(Record record) {
		this.record = record;
	}

	public CharConverter getCharConverter() {
		return charConverter;
	}

	public void setCharConverter(CharConverter charConverter) {
		this.charConverter = charConverter;
	}

}
