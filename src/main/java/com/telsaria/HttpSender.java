/*
 * Performs an HTTP GET on a background thread and reports each stage to an HttpListener. The
 * constructor casts the given object to HttpListener and builds the URL with buildURL, which
 * appends URL-encoded query pairs. It then starts a thread whose run calls httpGet. httpGet opens
 * the connection, fires eventConnected, opens the input stream, fires eventSent, reads the whole
 * body, closes both and passes the bytes to eventReceived. A ConnectionNotFoundException is
 * reported as eventTimeOut and any other exception as eventException.
 */
package com.telsaria;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpSender implements Runnable{
    private HttpListener listener;
    private String url;

    public HttpSender(Object custom, String url){
    	this(custom, url, null, null);
    }
    
    /**
     * The cast throws ClassCastException if custom is not an HttpListener. Both fields are
     * assigned before the thread starts because run reads them.
     */
    public HttpSender(Object custom, String url, String[] names, String[] values){
    	//cast to listener interface ( more restrictive than Object )
    	listener = (HttpListener)custom;
    	this.url = buildURL(url,names,values);
        new Thread(this).start();
    }

    public void run(){
    	httpGet();
    }

    public void httpGet(){
    	InputStream in = null;
    	HttpConnection c = null;
    	try{
        	System.out.println("[HTTP] Opening Connection to "+url+" .. ");
            c = (HttpConnection)Connector.open(url);
            listener.eventConnected(this);
            System.out.println("[HTTP] Reading Response ... ");
            in = c.openDataInputStream();
            listener.eventSent(this);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            // read returns -1 only at end of stream, so the loop collects the entire body one byte
            // at a time.
            while ((ch = in.read()) != -1) {
                baos.write(ch);
            }
            baos.close();
            System.out.println("\n[HTTP] Got Response ("+(new String(baos.toByteArray()))+")");
            if (in != null)
                in.close();
            if (c != null)
                c.close();
            // This call is inside the try, so if either close above throws, the listener gets
            // eventException instead of the data.
            listener.eventReceived(this,baos.toByteArray());    
        } 
    	catch(ConnectionNotFoundException cnfe){
    		listener.eventTimeOut(this);
    	} 
        catch(Exception e){
        	listener.eventException(this,e);
        }
        finally{
        	// Releases the stream and the connection when an exception skipped the closes above;
        	// closing them again does nothing.
        	try{ if (in != null) in.close(); }catch(Exception e){}
        	try{ if (c != null) c.close(); }catch(Exception e){}
        }
        System.out.println(" Finalized HttpSender, leaving..");
    }

    /**
     * Letters, digits and - _ . * pass through and space becomes '+'. Anything else becomes '%'
     * plus the lowercase hex of each of its UTF-8 bytes, e.g. '/' gives %2f and 'ø' %c3%b8.
     */
    private static final String encodeUTF8(String str) {
        StringBuffer sbuf = new StringBuffer();
        char ch;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            ch = str.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                sbuf.append(ch);
            }else if (ch >= 'A' && ch <= 'Z') {
                sbuf.append(ch);
            }else if (ch >= '0' && ch <= '9') {
                sbuf.append(ch);
            }else if (ch==' ') {
                sbuf.append('+');
            }else if (ch=='-' || ch=='_'||ch == '.' || ch == '*') {
                sbuf.append(ch);
            }else if (ch < 0x80) {
		 //escapes always carry two hex digits
		 sbuf.append((ch < 16 ? "%0" : "%")+Integer.toHexString(ch));
            }else if (ch < 0x800) {
		 // two UTF-8 bytes; each is 0x80 or more, so two hex digits
		 sbuf.append('%').append(Integer.toHexString(0xC0 | (ch >> 6)));
		 sbuf.append('%').append(Integer.toHexString(0x80 | (ch & 0x3F)));
            }else{
		 // three UTF-8 bytes
		 sbuf.append('%').append(Integer.toHexString(0xE0 | (ch >> 12)));
		 sbuf.append('%').append(Integer.toHexString(0x80 | ((ch >> 6) & 0x3F)));
		 sbuf.append('%').append(Integer.toHexString(0x80 | (ch & 0x3F)));
            }
        }
        return sbuf.toString();
    }

    public static final String buildURL(String baseString, 
                                     String[] cgiVariables, 
                                     String[] cgiValues) {
        // Null arrays, arrays of different lengths or empty arrays all return the base unchanged,
        // with no '?' added.
        if( cgiVariables == null || cgiValues == null ){   return baseString; }
        if( cgiVariables.length != cgiValues.length ){ return baseString; }
        if( cgiVariables.length == 0 ){ return baseString; }


        if(baseString.length()<=0){
            return "";
        }else{
        	StringBuffer cgiBuf = new StringBuffer(baseString);
        	if ( baseString.charAt(baseString.length()-1) != '?' ) {cgiBuf.append("?"); }
        	for (int i = 0; i < cgiVariables.length; ++i) {
                cgiBuf.append( encodeUTF8(cgiVariables[i]) ).append("=").
                append(encodeUTF8(cgiValues[i]) );
                // The '&' goes between pairs, so it never follows the last one.
                if (i < cgiVariables.length - 1) {
                	cgiBuf.append('&');
                }
            }
            return cgiBuf.toString();
        }
    }

}
