/*
 * Extracts single entries of ZIP files into a cache directory and returns the extracted File. Each
 * archive gets its own subfolder, named by the SHA-256 hash of a key built from the archive's
 * canonical path and last-modified time, so a rewritten archive lands in a new folder. Folders and
 * extracted entries are recorded in two in-memory maps that are read and written only under the
 * instance lock. After close, every lookup fails. A shared instance is built on first use under
 * the system temp directory, or under the folder given to setTempDir.
 */
package com.lorrilix.libraries.util.io;

import com.lorrilix.libraries.util.common.Lazy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts entries of ZIP files into a cache directory and reuses the extracted files
 * as long as the ZIP file is unchanged.
 */
public class ZipCache {
	
	/**
	 * Base folder for the shared instance; it is only read inside init, so it has an effect only
	 * if set before that runs.
	 */
	private static File temp;

	public static void setTempDir(File temp) {
		ZipCache.temp = temp;
	}
	
	private static Lazy<ZipCache> INSTANCE = new Lazy<ZipCache>() {

		@Override
		protected ZipCache init() {
			File temp = ZipCache.temp;
			if (temp == null) {
				temp = new File(System.getProperty("java.io.tmpdir"));
			}
			// The cache folder is the lowercased fully qualified class name, placed under the base
			// folder.
			File cacheDir = new File(temp, ZipCache.class.getName().toLowerCase());
			return new ZipCache(cacheDir);
		}
		
	};
	
	public static ZipCache getInstance() {
		return INSTANCE.get();
	}
	
	/**
	 * Fetches an entry from a zip file and returns the {@link File} pointing to the extracted entry
	 * @param zipFile The path to the zip file
	 * @param entryName The path inside the zip file
	 * @return The extracted entry
	 * @throws IOException If the zip file cannot be accessed or the entry not found
	 */
	public static File getEntry(File zipFile, String entryName) throws IOException {
		return getInstance().getZipEntry(zipFile, entryName);
	}
	
	private final File cacheDir;
	/**
	 * One digest object is used for every key hash; its reset, update and digest steps run only
	 * inside the synchronized getZipEntry, because that is the only place a CachedZipFile is
	 * created.
	 */
	private final MessageDigest hashing;
	/**
	 * Set by close; getZipEntry then throws for every later call.
	 */
	private volatile boolean closed = false;
	private final Logger logger = Logger.getLogger(getClass().getName());

	public ZipCache(File cacheDir) {
		this.cacheDir = cacheDir;
		String alg = "SHA-256";
		try {
			hashing = MessageDigest.getInstance(alg);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(alg + " not available");
		}
	}
	
	public File getCacheDir() {
		return cacheDir;
	}
	
	/**
	 * Parses a URL such as jar:file:/a/b.zip!/x.txt. A zip:, jar: or pdx: prefix is dropped
	 * (schemeSep is 3 here), the text before the first '!' names the archive (file:/a/b.zip) and
	 * the rest names the entry (/x.txt, with backslashes turned into slashes). Without a '!', an
	 * IOException is thrown.
	 */
	public File getZipEntry(String zipURL, File baseDir) throws IOException {
		// check for scheme
		int schemeSep = -1;
		if (zipURL.startsWith("zip:") || zipURL.startsWith("jar:") || zipURL.startsWith("pdx:")) {
			schemeSep = zipURL.indexOf(':');
		}
		// find separator to ZIP entry
		int entrySep = zipURL.indexOf('!');
		if (entrySep < 0) {
			throw new IOException("missing ZIP entry name separated by '!'");
		}
		String resourceURL = zipURL.substring(schemeSep + 1, entrySep);
		String entryName = zipURL.substring(entrySep + 1).replace('\\', '/');
		
		File file;
		// A file: URL goes through URI, so percent-escapes are decoded; any other text is taken as
		// a plain path.
		if (resourceURL.startsWith("file:")) {
			file = Paths.get(URI.create(resourceURL)).toFile();
		} else {
			file = new File(resourceURL);
		}
		// Relative paths resolve against baseDir and are canonicalized, e.g. ../z.zip with baseDir
		// /w gives /z.zip.
		if (!file.isAbsolute()) {
			file = new File(baseDir, file.getPath()).getCanonicalFile();
		}
		return getZipEntry(file, entryName);
	}
	
	/**
	 * Per-archive folder under cacheDir, named by the 64-character hex SHA-256 of the file key.
	 */
	private class CachedZipFile {
		public final File dir;
		
		public CachedZipFile(String key) {
			dir = new File(cacheDir, computeHash(key));
		}

		/**
		 * key.getBytes() uses the platform default charset; each of the 32 digest bytes becomes
		 * two hex characters through toHex.
		 */
		private String computeHash(String key) {
			hashing.reset();
			hashing.update(key.getBytes());
			byte[] digest = hashing.digest();
			
			StringBuffer hash = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				hash.append(toHex(digest[i]));
			}
			return hash.toString();
		}
		
	}
	
	public static class CachedEntry {
		
		private final File file;

		/**
		 * The target is the entry name resolved under the archive folder; it is not checked to
		 * stay inside that folder until createCachedEntry runs.
		 */
		private CachedEntry(CachedZipFile cachedZipFile, ZipEntry entry) {
			this.file = new File(cachedZipFile.dir, entry.getName());
		}
		
	}

	/**
	 * Keys include the archive's modification time, so a changed archive produces new keys, and
	 * the old records remain until close clears both maps.
	 */
	private final HashMap<String, CachedZipFile> cachedZipFiles = new HashMap<>();
	private final HashMap<String, CachedEntry> cachedEntries = new HashMap<>();

	private String fileKey(File file) throws IOException {
		// e.g. /data/a.zip modified at 42 gives "/data/a.zip{42}".
		return file.getCanonicalPath() + "{" + file.lastModified() + "}";
	}
	
	private String entryKey(String fileKey, String entryName) {
		// e.g. "/data/a.zip{42}" and dir/x.txt give "/data/a.zip{42}!/dir/x.txt".
		return fileKey + "!/" + entryName;
	}

	/**
	 * Returns the extracted file for entryName and extracts it on the first request. The archive
	 * is opened on every call to confirm that the entry exists, even when a record is already
	 * cached. A record found in cachedEntries is returned without checking the file on disk.
	 */
	public File getZipEntry(File file, String entryName) throws IOException {
		synchronized (this) {
			if (closed) {
				throw new IOException("cache is closed");
			}
			
			// ZIP entry names have no leading slash, so "/x.txt" is looked up as "x.txt" and
			// shares its key.
			if (entryName.startsWith("/")) {
				entryName = entryName.substring(1);
			}
			
			String fileKey = fileKey(file);
			CachedZipFile cachedZipFile = cachedZipFiles.get(fileKey);
			if (cachedZipFile == null) {
				// The folder and its .key file are created before the archive is opened, so a
				// request for a missing entry still leaves the folder behind.
				cachedZipFile = createCachedZipFile(fileKey);
				cachedZipFiles.put(fileKey, cachedZipFile);
			}
			ZipFile zipFile = new ZipFile(file);
			CachedEntry cachedEntry = null;
			try {
				ZipEntry zipEntry = zipFile.getEntry(entryName);
				if (zipEntry == null) {
					throw new IOException("entry " + entryName + " not found in zip file: " + zipFile.getName());
				}
				
				String entryKey = entryKey(fileKey, entryName);
				cachedEntry = cachedEntries.get(entryKey);
				if (cachedEntry == null) {
					cachedEntry = createCachedEntry(cachedZipFile, zipFile, zipEntry);
					cachedEntries.put(entryKey, cachedEntry);
				}
			} finally {
				if (zipFile != null) {
					zipFile.close();
				}
			}
			return cachedEntry.file;
		}
	}

	private CachedZipFile createCachedZipFile(String fileKey) throws IOException {
		CachedZipFile cachedZipFile = new CachedZipFile(fileKey);
		mkdir(cachedZipFile.dir);
		// The .key file stores the unhashed key next to the extracted entries.
		File keyFile = new File(cachedZipFile.dir, ".key");
		FileWriter fw = new FileWriter(keyFile);
		fw.write(fileKey);
		fw.close();
		return cachedZipFile;
	}

	private CachedEntry createCachedEntry(CachedZipFile cachedZipFile, ZipFile zipFile, ZipEntry zipEntry) throws IOException {
		CachedEntry cachedEntry = new CachedEntry(cachedZipFile, zipEntry);
		String dirPath = cachedZipFile.dir.getCanonicalPath() + File.separator;
		// Canonical paths catch names such as ../x that would land outside the archive folder; the
		// appended separator stops a sibling folder whose name merely starts with the hash from
		// passing the prefix test.
		if (!cachedEntry.file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("entry " + zipEntry.getName() + " resolves outside of cache folder: " + cachedZipFile.dir);
		}
		// A file left from an earlier run is reused only when its modification time equals the
		// entry's time; otherwise it is deleted and extracted again.
		if (cachedEntry.file.exists() && (cachedEntry.file.lastModified() != zipEntry.getTime())) {
			if (!cachedEntry.file.delete()) {
				throw new IOException("cannot delete cached entry: " + cachedEntry);
			}
		}
		if (!cachedEntry.file.exists()) {
			File parentPath = cachedEntry.file.getParentFile();
			mkdir(parentPath);
			
			InputStream in = zipFile.getInputStream(zipEntry);
			FileOutputStream fout = new FileOutputStream(cachedEntry.file);
			logger.finer("ZipCache: extracting entry " + zipEntry.getName() + " to " + cachedEntry.file);
			try {
				new Pump(in, fout).pump();
			} finally {
				in.close();
				fout.close();
			}
			
			// Stamping the entry's time onto the file makes the time comparison above succeed on
			// later runs.
			cachedEntry.file.setLastModified(zipEntry.getTime());
		}
		return cachedEntry;
	}

	/**
	 * Marks the cache closed and forgets all records; the files stay on disk unless deleteFiles is
	 * true.
	 */
	public void close(boolean deleteFiles) throws IOException {
		synchronized (this) {
			closed = true;
			cachedZipFiles.clear();
			cachedEntries.clear();
			if (deleteFiles) {
				// listFiles() returns null if the cache directory was never created
				File[] files = cacheDir.listFiles();
				if (files != null) {
					// Only the contents are removed; cacheDir itself remains.
					for (File file : files) {
						FileUtil.delete(file);
					}
				}
			}
		}
	}

	/**
	 * An existing folder is accepted as it is; a false result from FileUtil.makeDir becomes an
	 * IOException.
	 */
	private static void mkdir(File dir) throws IOException {
		if (!dir.exists()) {
			if (!FileUtil.makeDir(dir)) {
				throw new IOException("cannot create folder: " + dir);
			}
		}
	}
	
	/**
	 * The mask keeps negative bytes positive: -1 gives 255, which becomes "ff", while 10 gives
	 * "a", padded to "0a".
	 */
	private static String toHex(byte val) {
		int b = val & 0x00FF;
		String h = Integer.toHexString(b);
		if (b < 16) {
			h = "0" + h;
		}
		return h;
	}
}
