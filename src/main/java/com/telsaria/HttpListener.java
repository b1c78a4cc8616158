package com.telsaria;

//Callbacks for the stages of a request made by HttpSender. They are called
//from the sender's own thread, so handlers that touch UI state may need
//synchronization with the rest of the application.
public interface HttpListener{
	public void eventConnected(HttpSender reporter);
	public void eventSent(HttpSender reporter);
	public void eventReceived(HttpSender reporter, byte[] data);
	/**
	 * Called only for ConnectionNotFoundException; other failures, including ones thrown by
	 * callbacks, go to eventException.
	 */
	public void eventTimeOut(HttpSender reporter);
	public void eventException(HttpSender reporter, Exception e);
}
