/*
 * Runs blocking HTTP transfers and returns the body as a file, a string or a byte array, with
 * false or null when anything fails. The two URLConnection methods read a whole response stream.
 * The doString and doBinary pairs build a request from a Method value through forgeHttpRequest,
 * run it on a new DefaultHttpClient that is always shut down afterwards, and read the body only
 * for status 200. A NetworkAbortCallback is polled during the transfer so the caller can stop it
 * early; the overloads without one pass a callback that never aborts.
 */
package it.drabevan.libs.midahelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkHelper
{
	/**
	 * Download a file from any URL (http/https)
	 * @return true if file has been downloaded, else false
	 * @param String sourceUrl
	 * @param String target
	 */
	public static boolean downloadFile(String sourceUrl, String target)
	{
		boolean result = false;
		
		try {
			URL url = new URL(sourceUrl);
			URLConnection urlConnection = url.openConnection();
			try (InputStream in = urlConnection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				long len = IOUtils.copyLarge(in, out);
				// An empty body (0 bytes copied) is reported as false even though the target file
				// has been created.
				if (len > 0)
					result = true;
			}
		} catch (Exception e) {
			// A malformed URL, an I/O error or any other failure is only logged, and the method
			// returns false.
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String httpsGetRequest(String uri)
	{
		String s = null;
		try {
			URL url = new URL(uri);
			URLConnection urlConnection = url.openConnection();
			try (InputStream in = urlConnection.getInputStream()) {
				// IOUtils.toString without a charset decodes with the platform default charset.
				s = IOUtils.toString(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null means the request failed; an empty string means the body was empty.
		return s;
	}
	
	public static String doStringNetworkRequest(String uri, Method m, String formData)
	{
		return doStringNetworkRequest(uri, m, formData, new NetworkAbortCallback() {
			@Override
			public boolean hasAborted() {
				return false;
			}
		});
	}
	
	public static String doStringNetworkRequest(String uri, Method m, String formData, NetworkHelper.NetworkAbortCallback cb)
	{
		String s = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpUriRequest reqM = forgeHttpRequest(m, uri, formData);
			// Checking before execute lets a caller cancel before any connection is made.
			if (!cb.hasAborted()) {
				HttpResponse httpResp = httpClient.execute(reqM);
				switch (httpResp.getStatusLine().getStatusCode())
				{
					case HttpStatus.SC_OK:
						if (!cb.hasAborted()) {
							BufferedReader r = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
							StringBuilder total = new StringBuilder();
							String line;
							while (true) {
							    // readLine drops line terminators, so a body of "a\nb" comes back
							    // as "ab".
							    if ((line = r.readLine()) == null) {
							    	s = total.toString();
							    	break;
							    }
							    
							    total.append(line);
	
								// On abort the loop breaks before s is assigned, so an aborted
								// read returns null rather than a partial string.
								if (cb.hasAborted())
									break;
							}
						}
						break;
					// Any status other than 200, including other 2xx codes, leaves s null.
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, also after an abort or an error status.
			httpClient.getConnectionManager().shutdown();
		}
		
		return s;
	}
	
	public static byte[] doBinaryNetworkRequest(String uri, Method m, String formData)
	{
		return doBinaryNetworkRequest(uri, m, formData, new NetworkAbortCallback() {
			@Override
			public boolean hasAborted() {
				return false;
			}
		});
	}
	
	public static byte[] doBinaryNetworkRequest(String uri, Method m, String formData, NetworkHelper.NetworkAbortCallback cb)
	{
		byte[] bs = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpUriRequest reqM = forgeHttpRequest(m, uri, formData);
			// Unlike the string variant, the callback is not checked before the request is sent.
			HttpResponse httpResp = httpClient.execute(reqM);
			switch (httpResp.getStatusLine().getStatusCode())
			{
				case HttpStatus.SC_OK:
					// download the file; an aborted download returns null
				    InputStream is = httpResp.getEntity().getContent();
				    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				    int nRead;
				    byte[] data = new byte[16384];
	
				    // Reads in 16 KB chunks and polls the callback after each one, so an abort
				    // takes effect at most one chunk late.
				    while (true) {
				      if ((nRead = is.read(data, 0, data.length)) == -1) {
				        buffer.flush();
				        bs = buffer.toByteArray();
				        break;
				      }
				      buffer.write(data, 0, nRead);
				      if (cb.hasAborted())
				    	  break;
				    }
					break;
				default:
					System.err.append("HTTP error code: " + httpResp.getStatusLine().getStatusCode());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return bs;
	}

	/**
	 * formData becomes the query string for GET and the request body for every POST kind.
	 */
	private static HttpUriRequest forgeHttpRequest(Method m, String uri, String formData) throws UnsupportedEncodingException
	{
		HttpUriRequest request = null;
		switch (m)
		{
			case GET:
				request = new HttpGet(uri + "?" + formData);
				break;
			case POST:
				request = new HttpPost(uri);
				((HttpPost)request).setEntity(new StringEntity(formData));
				((HttpPost)request).setHeader("Content-type", "application/x-www-form-urlencoded");
				break;
			case POSTJSON:
				request = new HttpPost(uri);
				((HttpPost)request).setEntity(new StringEntity(formData));
				((HttpPost)request).setHeader("Content-type", "application/json");
				break;
			// Sends the body without setting a Content-type header here.
			case POSTRAW:
				request = new HttpPost(uri);
				((HttpPost)request).setEntity(new StringEntity(formData));
				break;
		}
		
		return request;
	}
	
	public enum Method
	{
		GET,
		POST,
		POSTJSON,
		POSTRAW
	}
	
	/**
	 * Polled repeatedly during a request; returning true stops further work, and the request
	 * method then returns null.
	 */
	public interface NetworkAbortCallback
	{
		public boolean hasAborted();
	}
}
