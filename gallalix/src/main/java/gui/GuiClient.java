/*
 * Opens a TCP connection to a port on localhost, writes text lines, and reads one reply line on
 * this object's own thread. The intended order is connect, send, get, disconnect. Because get
 * starts the thread, each instance can return only one reply. Failures become false or null
 * results, and stack traces are printed only when the parent enables them.
 */
package gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class GuiClient extends Thread{
	private Gui parent;
	private int port;
	private Socket client;
	private String message;
	
	public GuiClient(Gui parent, int port){
		this.parent = parent;
		this.port = port;
	}
	
	/**
	 * On failure, client stays unset and the method returns false; send and disconnect then also
	 * return false.
	 */
	public boolean connect(){
		String host = "localhost";
		try{
			client = new Socket(host,port);
			return true;
		}
		catch(Exception exception){
			return false;
		}
	}

	public boolean disconnect(){
		try{
			client.close();
			return true;
		}
		catch(Exception exception){
			if(parent.isPrintStackTrace())
				exception.printStackTrace();
			return false;
		}
	}
	
	public boolean send(String s){
		try{
			// A fresh writer wraps the socket stream on each call and is flushed rather than
			// closed, because closing it would close the socket.
			PrintWriter out = new PrintWriter(client.getOutputStream());
			out.println(s);
			out.flush();
			return true;
		}
		catch(Exception exception){
			if(parent.isPrintStackTrace())
				exception.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Starts the reader thread and waits until it has read the reply line, or the stream has
	 * ended or failed. A Thread can be started only once, so a second call throws
	 * IllegalThreadStateException.
	 */
	public String get(){
		start();
		try {
			join();
		} catch (InterruptedException exception) {
			if(parent.isPrintStackTrace())
				exception.printStackTrace();
		}
		return message;
	}

	public void run(){
		message = getMsg();
	
	}
	
	/**
	 * Returns the first line read, an empty string if the stream ends before any line, or null if
	 * reading fails.
	 */
	private String getMsg(){
		String inputLine = null;
		try{
			InputStream is = client.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
			if((inputLine = in.readLine()) != null){
				return inputLine;
			}
			else
				return "";
		}
		catch(IOException exception){
			if(parent.isPrintStackTrace())
				exception.printStackTrace();
			return inputLine;
		}
	}
}
