package com.melvovio.app.utils;

/**
 * An error to show to the user; ErrorConsumer shows its message on the current activity.
 */
public class ErrorEvent {

	private final String message;

	public ErrorEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
