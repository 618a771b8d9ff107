package com.lorrilix.libraries.util.http;

import com.lorrilix.libraries.util.io.Buffer;
import com.lorrilix.libraries.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Static HTTP Utility methods.
 */
public class HTTPUtil {

	/**
	 * The HTTP <code>Accept: *&#47;*</code> header.
	 */
	public static final String ACCEPT_ANY = "*/*";

	/**
	 * Static HTTP Response object.
	 */
	public static class Response {
		private int code;
		private Throwable error;
		/**
		 * Stays null when a request fails and the server sends no error body.
		 */
		private Buffer body;
		private String contentType;
		private String contentEncoding;
		private Map<String, List<String>> headers;

		/**
		 * Return the HTTP Response status code (e.g. <code>200</code>).
		 *
		 * @return the HTTP Response Status Code.
		 */
		public int getCode() {
			return this.code;
		}

		/**
		 * Error object instance.
		 *
		 * @return the error object instance or <code>null</code> if the request executed
		 *         successfully.
		 */
		public Throwable getError() {
			return this.error;
		}

		/**
		 * Return the HTTP Response <code>Content-Type</code> header.
		 *
		 * @return the HTTP Response <code>Content-Type</code> header or <code>null</code>
		 *         if unavailable.
		 */
		public String getContentType() {
			return this.contentType;
		}

		/**
		 * Return the HTTP Response <code>Content-Encoding</code> header.
		 *
		 * @return the HTTP Response <code>Content-Encoding</code> header or
		 *         <code>null</code> if unavailable.
		 */
		public String getContentEncoding() {
			return this.contentEncoding;
		}

		/**
		 * Return the HTTP response headers.
		 *
		 * @return the HTTP response headers.
		 */
		public Map<String, List<String>> getHeaders() {
			return this.headers;
		}

		/**
		 * Return the Content Length.
		 *
		 * @return the HTTP Response Content Length (i.e. the response body size).
		 */
		public int getContentLength() {
			return (this.body != null) ? this.body.size() : 0;
		}

		/**
		 * Return the HTTP Response Body stream.
		 *
		 * @return the HTTP Response Body stream, or <code>null</code> if there is no body.
		 */
		public InputStream getContent() {
			return (this.body != null) ? this.body.getInputStream() : null;
		}

		/**
		 * Return the HTTP Response Body as a String.
		 *
		 * @return the HTTP Response Body as a String, or <code>null</code> if there is no body.
		 * @exception UnsupportedEncodingException
		 *              if the charset of the HTTP response <code>Content-Type</code> is not
		 *              supported.
		 */
		public String getContentAsString() throws UnsupportedEncodingException {
			if (this.body == null) {
				return null;
			}
			// The charset parameter of the Content-Type header, e.g. "text/plain; charset=UTF-8", is
			// used. Without it the platform default charset is used. Only the first size() bytes are
			// decoded, because the backing array is larger than the content.
			final int at = (this.contentType != null) ? this.contentType.toLowerCase()
					.indexOf("charset=") : -1;
			final String charset = (at >= 0) ? this.contentType.substring(at + 8)
					.split(";")[0].trim().replace("\"", "") : null;
			return (charset != null) ? new String(this.body.getContent(), 0,
					this.body.size(), charset) : new String(
							this.body.getContent(), 0, this.body.size());
		}
	}

	/**
	 * Execute a HTTP GET request.
	 *
	 * @param uri
	 *          the HTTP Server URI.
	 * @return the HTTP Response instance.
	 * @exception IOException
	 *              in case of a system IO exception.
	 */
	public static Response get(final String uri) throws IOException {
		return get(uri, ACCEPT_ANY);
	}

	/**
	 * Execute a HTTP GET request.
	 *
	 * @param uri
	 *          the HTTP Server URI.
	 * @param acceptContentType
	 *          the <code>Accept</code> header media type.
	 * @return the HTTP Response instance.
	 * @exception IOException
	 *              in case of a system IO exception.
	 */
	public static Response get(final String uri, final String acceptContentType)
			throws IOException {
		return httpRequest(uri, "GET", acceptContentType, null, null);
	}

	/**
	 * Execute a HTTP DELETE request.
	 *
	 * @param uri
	 *          the HTTP Server URI.
	 * @return the HTTP Response instance.
	 * @exception IOException
	 *              in case of a system IO exception.
	 */
	public static Response delete(final String uri) throws IOException {
		return httpRequest(uri, "DELETE", null, null, null);
	}

	/**
	 * Execute a HTTP POST request.
	 *
	 * @param uri
	 *          the HTTP Server URI.
	 * @param body
	 *          the HTTP Body.
	 * @param sendContentType
	 *          the <code>Content-Type</code> header media type.
	 * @return the HTTP Response instance.
	 * @exception IOException
	 *              in case of a system IO exception.
	 */
	public static Response postData(final String uri, final Buffer body,
			final String sendContentType) throws IOException {
		return httpRequest(uri, "POST", null, body, sendContentType);
	}

	/**
	 * Execute a HTTP PUT HTTP request.
	 *
	 * @param uri
	 *          the HTTP Server URI.
	 * @param body
	 *          the HTTP body.
	 * @param contentType
	 *          the <code>Content-Type</code> header media type.
	 * @return the HTTP Response instance.
	 * @exception IOException
	 *              in case of a system IO exception.
	 */
	public static Response putData(final String uri, final Buffer body,
			final String contentType) throws IOException {
		return httpRequest(uri, "PUT", null, body, contentType);
	}

	/**
	 * Error statuses do not throw. They come back as a Response with error set and, if the server
	 * sent one, the error body. Only a malformed URI, or a failure to get a status code inside the
	 * catch block, reaches the caller as an exception.
	 */
	private static Response httpRequest(final String uri, final String method,
			final String acceptContentType, final Buffer sendBuffer,
			final String sendContentType) throws IOException {
		final URL url = new URL(uri);
		HttpURLConnection connection = null;
		final Response response = new Response();
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			if (acceptContentType != null) {
				connection.setRequestProperty("Accept", acceptContentType);
			}
			// A body is written only for PUT and POST. For those methods sendBuffer must not be
			// null.
			if ("PUT".equals(method) || "POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", sendContentType);
				connection.setRequestProperty("Content-Length",
						String.valueOf(sendBuffer.size()));
				final OutputStream outs = connection.getOutputStream();
				try {
					// Only size() bytes are sent, to match the Content-Length header. The backing
					// array may be longer.
					outs.write(sendBuffer.getContent(), 0, sendBuffer.size());
					outs.flush();
				} finally {
					outs.close();
				}
			}
			// Status and headers are read before the body. getInputStream throws for error status
			// codes, which sends control to the catch block.
			response.code = connection.getResponseCode();
			response.contentType = connection.getContentType();
			response.contentEncoding = connection.getContentEncoding();
			response.headers = connection.getHeaderFields();
			response.body = readFromStreamAndClose(connection.getInputStream(),
					response.contentEncoding);
		} catch (final IOException e) {
			response.error = e;
			boolean hasMessageFromServer = false;
			if (connection != null) {
				response.code = connection.getResponseCode();
				// Null when the server sent no error body or no connection was made.
				final InputStream errorStream = connection.getErrorStream();
				if (errorStream != null) {
					response.body = readFromStreamAndClose(errorStream,
							connection.getContentEncoding());
					hasMessageFromServer = true;
				}
			}
			if (hasMessageFromServer) {
				getLogger().log(
						Level.SEVERE,
						"Response code " + response.code + ": "
								+ response.body.toString());
			} else {
				getLogger().log(Level.SEVERE, e.getMessage(), e);
			}
			return response;
		} finally {
			// Both response bodies are already copied into memory, so the returned Response does
			// not depend on the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static Logger getLogger() {
		return Logger.getLogger(HTTPUtil.class.getName());
	}

	private static Buffer readFromStreamAndClose(final InputStream inputStream,
			final String contentEncoding) throws IOException {
		// Starts at 512 bytes and grows as needed. The stream is closed even if a read fails. A
		// gzip body (Content-Encoding: gzip) is unpacked, so the buffer holds the content itself.
		final Buffer buffer = new Buffer(512);
		try {
			final InputStream in = "gzip".equalsIgnoreCase(contentEncoding) ? new GZIPInputStream(
					inputStream) : inputStream;
			final byte[] readBuffer = new byte[512];
			int r = 0;
			// Loops until read returns -1. A read of 0 bytes just repeats the loop.
			while (r >= 0) {
				r = in.read(readBuffer, 0, readBuffer.length);
				if (r > 0) {
					buffer.write(readBuffer, 0, r);
				}
			}
			return buffer;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * The URL of the last installed trust store and its temp file. These are only touched inside
	 * the synchronized installTrustStore.
	 */
	static private String trustURI;
	static private File trustStoreFile;

	/**
	 * Downloads the trust store from the given URL into a temporary file and sets it as
	 * the JVM's <code>javax.net.ssl.trustStore</code>. Nothing is done if the same URL
	 * has already been installed.
	 *
	 * @param uri
	 *          the location of the trust store.
	 * @exception IOException
	 *              if the trust store cannot be copied.
	 */
	public static synchronized void installTrustStore(final URL uri)
			throws IOException {
		final String uristr = uri.toString();
		// The check compares strings, so the same location written differently is downloaded
		// again.
		if (!uristr.equals(trustURI)) {
			// Each new URL gets a new temp file. Older temp files stay on disk until the JVM
			// exits.
			trustStoreFile = File.createTempFile("trustStore", null);
			trustStoreFile.deleteOnExit();

			FileUtil.copyFromURL(trustStoreFile, uri);

			System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
			// Only a completed install counts, so a failed download is tried again.
			trustURI = uristr;
		}
	}
}
