/*
 * Builds URIs of the form zip:<archive>!/<path>, dropping one leading slash from path.
 */
package com.lorrilix.libraries.util.io;

public class ZipURI {
	
	public static final String SCHEME = "zip";
	
	public static String toZipURI(String zipFileURI, String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return SCHEME + ":" + zipFileURI + "!/" + path;
	}
	
	private ZipURI() {
	}
	
}
