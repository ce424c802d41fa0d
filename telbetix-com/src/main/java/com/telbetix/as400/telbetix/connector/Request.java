/*
 * Carries one FUN request for logging: its id, its text and parsed form, the queue it used, its
 * start time, its duration and its response text. Every field is set through a plain setter and
 * read back by a Logger.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.fun.FUN;

/**
 * A FUN sent on a session queue, with what is known of its execution.
 */
public class Request {

	private long id;
	/**
	 * fun holds the text and funAsObject the parsed FUN; nothing here keeps the two in step.
	 */
	private String fun;
	private FUN funAsObject;
	private String queueId;
	private long startTime;
	private long duration;
	/**
	 * Stays null until a response is set, so a Logger that is called before the answer sees null
	 * here.
	 */
	private String response;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}

	public FUN getFunAsObject() {
		return funAsObject;
	}

	public void setFunAsObject(FUN funAsObject) {
		this.funAsObject = funAsObject;
	}

	public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}
