/*
 * Base for HTTP request handlers that hold two callbacks: on success one receives the xUtils
 * ResponseInfo with a String body, and on failure the other receives an error code and a message.
 */
package com.android.sys.http;

import com.lidroid.xutils.http.ResponseInfo;

public abstract class ResponseHandler {
	
	public SuccessListener successListener;
	public FailureListener failureListener;
	
	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}
	public void setFailureListener(FailureListener failureListener) {
		this.failureListener = failureListener;
	}

	/** Sends the call; each subclass overrides the one of these that its callers use. */
	public void execute() {
	}

	public void request() {
	}

	public void sendRequest() {
	}
	
	public interface SuccessListener {
		
		/**
		 * The String type argument means the response body arrives as text, to be parsed by the
		 * listener.
		 */
		public void processSuccess (ResponseInfo<String> responseInfo);
		
	}

	public interface FailureListener {
		
		public void processFail (int error, String msg);
		
	}
 
}
