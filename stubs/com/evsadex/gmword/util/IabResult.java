/*
 * Stand-in for Google Play's in-app billing helper classes, which can't be had here: the outcome
 * of a billing call.
 */
package com.evsadex.gmword.util;

public class IabResult {
	static final int OK = 0;
	static final int ERROR = 6;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
