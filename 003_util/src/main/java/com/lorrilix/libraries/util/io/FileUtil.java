package com.lorrilix.libraries.util.io;

import com.lorrilix.libraries.util.common.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Various file handling helper methods.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Returns a file in the same directory but with a different suffix. That is, the
	 * suffix of the argument file is replaced by the argument suffix.
	 *
	 * @param file
	 *          the file from which to get the parallel file
	 * @param suffix
	 *          the suffix of the parallel file
	 * @return the file in the same folder but with another name
	 */
	public static File getParallelFile(final File file, String suffix) {
		if (file == null)
			throw new NullPointerException("file must not be null");
		if (StringUtil.isEmpty(suffix))
			throw new IllegalArgumentException("suffix must not be null nor empty");
		final char dot = '.';
		// A leading dot is dropped, so ".xml" and "xml" give the same result.
		suffix = (suffix.charAt(0) == '.') ? suffix.substring(1) : suffix;
		final String name = file.getName();
		final int doti = name.lastIndexOf(dot);
		// Only the last suffix is replaced. A name with no dot, or one that only starts with a
		// dot, is kept whole. For example, "a.tar.gz" with "zip" gives "a.tar.zip", and ".cfg"
		// with "bak" gives ".cfg.bak".
		final String basename = doti <= 0 ? name : name.substring(0, doti);
		final String parallelName = basename + dot + suffix;
		// For a bare name with no parent, the result is relative to the current directory.
		return new File(file.getParentFile(), parallelName);
	}

	/**
	 * Translates the given wildcard string (*) to the appropriate regex and does a lookup
	 * all matching files.
	 * <p>
	 * The lookup is based on the parent folder of the path part of the argument file.
	 * </p>
	 *
	 * @param file
	 *          the file (may contain wildcards (*)) that may designate multiple files
	 * @return matched files
	 */
	public static Set<File> matchFiles(final File file) {
		final Set<File> files = new TreeSet<File>();
		final String name = file.getName();
		// Only the name part may hold wildcards. The parent path is used as written; a bare name
		// is looked up in the current folder. Only regular files match, and the TreeSet returns
		// them sorted by path. A name without "*" is added whether or not the file exists.
		if (name.contains("*")) {
			final String regex = createRegex(name);
			final File parent = file.getParentFile();
			for (final File f : (parent != null ? parent : new File(".")).listFiles()) {
				if (f.isFile() && f.getName().matches(regex)) {
					files.add(f);
				}
			}
		} else {
			files.add(file);
		}
		return files;
	}

	/**
	 * Translates a wildcard string to a regular expression by replacing the (*).
	 *
	 * @param wildCardString
	 *          - wildcard string such as "aRO_CBPC_FL*"
	 * @return the translated regex String
	 */
	public static String createRegex(final String wildCardString) {
		// Every regex character but the (*) is escaped, the backslash first. For example,
		// "lib(1).*" becomes "lib\(1\)\..*".
		String regex = wildCardString;
		regex = regex.replace("\\", "\\\\");
		regex = regex.replace("+", "\\+");
		regex = regex.replace("[", "\\[");
		regex = regex.replace("]", "\\]");
		regex = regex.replace("(", "\\(");
		regex = regex.replace(")", "\\)");
		regex = regex.replace(".", "\\.");
		regex = regex.replace("?", "\\?");
		regex = regex.replace("^", "\\^");
		regex = regex.replace("$", "\\$");
		regex = regex.replace("{", "\\{");
		regex = regex.replace("}", "\\}");
		regex = regex.replace("|", "\\|");

		// This must come after the dot is escaped, otherwise the dot inserted here would be
		// escaped too.
		regex = regex.replace("*", ".*");
		return regex;
	}

	/**
	 * Creates the directory represented by this abstract pathname, including any
	 * necessary but nonexistent parent directories. If the first attempt fails, it is
	 * retried once after a short sleep.
	 *
	 * @param f
	 *          the folder to create (along with all non existing parent folders)
	 * @return {@code true} if and only if the directory was created; {@code false}
	 *         otherwise
	 */
	public static boolean makeDir(final File f) {
		final int MKDIR_RETRY_SLEEP_MILLIS = 10;
		// mkdirs also returns false when the directory already exists, so false does not always
		// mean failure. The interrupted branch clears the thread's interrupt flag and tries once
		// more at once.
		final boolean result = f.mkdirs();
		if (result)
			return result;
		try {
			Thread.sleep(MKDIR_RETRY_SLEEP_MILLIS);
			return f.mkdirs();
		} catch (final InterruptedException ex) {
			return f.mkdirs();
		}
	}

	/**
	 * Creates a file in the default encoding.
	 *
	 * @param file
	 *          the file to write
	 * @param content
	 *          the file content
	 * @exception Exception
	 *              in case of an error
	 */
	public static void createFile(final File file, final String content)
			throws Exception {
		// Uses the platform default charset.
		final byte[] bytes = content.getBytes();
		createFile(file, bytes, 0, bytes.length);
	}

	/**
	 * Creates a file in a given encoding.
	 *
	 * @param file
	 *          the file to write
	 * @param content
	 *          the file content (as String)
	 * @param charset
	 *          the encoding of the file
	 * @exception Exception
	 *              in case of an error
	 */
	public static void createFile(final File file, final String content,
			final String charset) throws Exception {
		final byte[] bytes = content.getBytes(charset);
		createFile(file, bytes, 0, bytes.length);
	}

	/**
	 * Creates a file with response content.
	 *
	 * @param file
	 *          the file to write
	 * @param content
	 *          the bytes forming content
	 * @param off
	 *          the content start offset
	 * @param len
	 *          the content length
	 * @exception Exception
	 *              in case of an error
	 */
	public static void createFile(final File file, final byte[] content,
			final int off, final int len) throws Exception {
		OutputStream os = null;
		try {
			// Missing parent folders are created first. An existing file is truncated and
			// overwritten.
			final File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				if (!dir.mkdirs()) {
					throw new java.io.IOException("Cannot create folder: "
							+ dir.getAbsolutePath());
				}
			}
			os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(content, off, len);
			os.flush();
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Deletes a file or directory (on the latter including it's content).
	 *
	 * @param file
	 *          multipart file abstraction to delete
	 * @exception java.io.IOException
	 *              in case of an operation error during directory delete
	 * @see File#delete()
	 */
	public static void delete(final File file) throws java.io.IOException {
		// listFiles returns null for a plain file, which ends the recursion. Children go first
		// because delete fails on a non-empty folder. The first failure throws, and whatever has
		// not been deleted yet stays.
		final File[] children = file.listFiles();
		if (children != null) {
			for (final File child : children)
				delete(child);
		}
		if (!file.delete()) {
			throw new java.io.IOException("Cannot delete file: "
					+ file.getAbsolutePath());
		}
	}

	/**
	 * Copy the source location to target location.
	 * <p>
	 * If the source is a directory, it will be recursively scanned to copy the child
	 * items.
	 * </p>
	 *
	 * @param targetLocation
	 *          the target directory
	 * @param sourceLocation
	 *          the source directory
	 * @throws IOException
	 *           in case of an error.
	 */
	public static void copyDirectory(final File targetLocation,
			final File sourceLocation) throws java.io.IOException {
		// Note the argument order: target comes first. mkdir creates only the last level, so the
		// parent of the target must already exist. Files already in the target are overwritten.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				if (!targetLocation.mkdir()) {
					throw new java.io.IOException("Cannot create directory: "
							+ targetLocation.toString());
				}
			}

			final String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(targetLocation, children[i]), new File(
						sourceLocation, children[i]));
			}
		} else {
			copyFile(targetLocation, sourceLocation);
		}
	}

	/**
	 * Copy source file to target location.
	 *
	 * @param target
	 *          the target file.
	 * @param source
	 *          the source file.
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static void copyFile(final File target, final File source)
			throws java.io.IOException {
		// The copy goes through the file's URL, using the same code path as remote sources.
		copyFromURL(target, source.toURI().toURL());
	}

	/**
	 * Reads a file and returns text content in a {@link Buffer}.
	 *
	 * @param file
	 *          the file to read
	 * @return the content as buffer object
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static Buffer readFile(final File file) throws java.io.IOException {
		Buffer buffer = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// Sized to the file length so that one read pass usually does not need to grow the
			// buffer.
			buffer = new Buffer((int) file.length());
			final byte[] buf = new byte[1024];
			int r = 0;
			while (r >= 0) {
				r = inputStream.read(buf);
				if (r > 0) {
					buffer.write(buf, 0, r);
				}
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return buffer;
	}

	/**
	 * Reads a file and returns text content as a string.
	 *
	 * @param uri
	 *          the resource to read
	 * @param enc
	 *          text bytes encoding type, can be null
	 * @return the content as a string.
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static String readFile(final URL uri, String enc)
			throws java.io.IOException {
		final Buffer buffer = new Buffer(512);
		URLConnection urlConnection = null;
		InputStream inputStream = null;
		try {
			urlConnection = uri.openConnection();
			inputStream = urlConnection.getInputStream();
			// A gzip Content-Encoding names the compression, not the charset: the body is unpacked.
			if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding()))
				inputStream = new GZIPInputStream(inputStream);
			new Pump(inputStream, buffer).pump();
			// A charset in the Content-Type header from the connection overrides enc.
			final String type = urlConnection.getContentType();
			final int at = (type != null) ? type.toLowerCase().indexOf("charset=") : -1;
			if (at >= 0)
				enc = type.substring(at + 8).split(";")[0].trim().replace("\"", "");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final Exception e) {
				}
			}
		}
		if (enc != null) {
			return buffer.toString(enc);
		}
		return buffer.toString();
	}

	/**
	 * Reads a file and returns text content as a string using default encoding.
	 *
	 * @param uri
	 *          the resource to read
	 * @return the content as string
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static String readFile(final URL uri) throws java.io.IOException {
		return readFile(uri, null);
	}

	/**
	 * Copy the content of the source URL to the target file.
	 *
	 * @param target
	 *          the target file.
	 * @param source
	 *          the source file.
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static void copyFromURL(final File target, final URL source)
			throws java.io.IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		URLConnection urlConnection = null;
		try {
			urlConnection = source.openConnection();
			inputStream = urlConnection.getInputStream();
			// The target is truncated. Its folder must already exist.
			outputStream = new FileOutputStream(target);
			new Pump(inputStream, outputStream).pump();
		} finally {
			// Exceptions from close are ignored, so only failures during the pump reach the
			// caller.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final Exception e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (final Exception e) {
				}
			}

		}
	}

	/**
	 * Creates a zip archive.
	 *
	 * @param zipFile
	 *          The archive file to create.
	 * @param src
	 *          the root file or folder to write into the archive
	 * @param fileFilter
	 *          a filter selecting files to write to the archive
	 * @throws Exception
	 *           in case of an error
	 */
	public static void createZipFile(final File zipFile, final File src,
			final FileFilter fileFilter) throws Exception {
		ZipOutputStream zipOutputStream = null;
		try {
			zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
			// The empty path marks the root. src itself gets no entry, and its children are placed
			// at the top level of the archive.
			createZipEntry(zipOutputStream, src, "", fileFilter);// $NON-NLS-1$
		} finally {
			if (zipOutputStream != null) {
				zipOutputStream.close();
			}
		}
	}

	/**
	 * Write zip entries.
	 *
	 * @param zipOutputStream
	 *          the zip file to write into.
	 * @param file
	 *          the file abstraction to recurse
	 * @param path
	 *          the relative zip file path
	 * @throws Exception
	 *           if a zip file error occurs
	 */
	public static void createZipEntry(final ZipOutputStream zipOutputStream,
			final File file, final String path) throws Exception {
		createZipEntry(zipOutputStream, file, path, new FileFilter() {
			@Override
			public boolean accept(final File pathname) {
				return true;
			}
		});
	}

	/**
	 * Write zip entries excluding any filtered out file.
	 *
	 * @param zipOutputStream
	 *          the zip file to write into.
	 * @param file
	 *          the file abstraction to recurse
	 * @param path
	 *          the relative zip file path
	 * @param fileFilter
	 *          a file filter to accept or reject the file to be added to the zip file.
	 * @throws Exception
	 *           if a zip file error occurs
	 */
	public static void createZipEntry(final ZipOutputStream zipOutputStream,
			final File file, final String path, final FileFilter fileFilter)
					throws Exception {
		final boolean root = "".equals(path);// $NON-NLS-1$
		if (file.isDirectory()) {
			String entryName;
			if (root) {
				entryName = path;
			} else {
				// The trailing "/" is what makes ZipEntry.isDirectory true when the archive is
				// read back.
				entryName = path + "/"; // zip format must not contain backslash // $NON-NLS-1$
				final ZipEntry entry = new ZipEntry(entryName);
				zipOutputStream.putNextEntry(entry);
			}
			// The filter is applied to children at every level, never to the root itself. Entries
			// are written in listFiles order, which is not sorted.
			for (final File child : file.listFiles(fileFilter)) {
				createZipEntry(zipOutputStream, child, entryName + child.getName(),
						fileFilter);
			}
			// putNextEntry for the first child already closes the directory entry. This call only
			// has an effect when no child was accepted.
			if (!root) {
				zipOutputStream.closeEntry();
			}
		} else {
			final ZipEntry entry = new ZipEntry(path);
			// Keeps the file's modification time in the archive.
			entry.setTime(file.lastModified());

			// Add ZIP entry to the output stream.
			zipOutputStream.putNextEntry(entry);

			// Transfer bytes from the file to the ZIP file
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// Only the file stream is closed here. The zip stream stays open for the next
				// entries.
				new Pump(inputStream, zipOutputStream).pump();
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}

			// Complete the entry
			zipOutputStream.closeEntry();
		}
	}

	/**
	 * Extracts the entries in a zip archive to specified destination folder. Any missing
	 * folders are created.
	 *
	 * @param file
	 *          the archive file to read
	 * @param dst
	 *          the destination folder
	 * @exception java.io.IOException
	 *              in case of an error.
	 */
	public static void extractZipFile(final File file, final File dst)
			throws java.io.IOException {
		final ZipFile zipFile = new ZipFile(file);
		try {
			final Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				final ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) {
					// resolveZipEntry throws for names that resolve outside dst, before anything
					// is written.
					final File dir = resolveZipEntry(dst, entry.getName());
					if (!dir.exists() && !dir.mkdirs())
						throw new java.io.IOException("cannot create folder "
								+ dir.getAbsolutePath());
					final long timestamp = entry.getTime();
					// getTime returns -1 when the archive stores no time, so only positive times
					// are applied.
					if (timestamp > 0) {
						dir.setLastModified(timestamp);
					}
				} else {
					final File entryFile = resolveZipEntry(dst, entry.getName());
					final File dir = entryFile.getParentFile();

					// File entries may come before their folder entry, or without one, so the
					// parent is created here.
					if (!dir.exists() && !dir.mkdirs())
						throw new java.io.IOException("cannot create folder "
								+ dir.getAbsolutePath());

					// extract the file
					final InputStream inputStream = zipFile.getInputStream(entry);

					final OutputStream outputStream = new FileOutputStream(
							entryFile);
					try {
						new Pump(inputStream, outputStream).pump();
					} finally {
						if (outputStream != null) {
							outputStream.close();
						}
					}

					final long timestamp = entry.getTime();
					if (timestamp > 0) {
						entryFile.setLastModified(timestamp);
					}
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Unzip a file to specified directory.
	 *
	 * @param targetDirectory
	 *          the target directory.
	 * @param filePath
	 *          the zip file to unzip.
	 * @throws RuntimeException
	 *           in case of an error.
	 */
	public static void unzip(final File targetDirectory, final File filePath) {
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(filePath);

			// The result is ignored. The target's canonical path is the base that every entry is
			// checked against.
			makeDir(targetDirectory);
			final String targetDirectoryName = targetDirectory.getCanonicalPath();
			ZipEntry zipEntry;

			for (final Enumeration<? extends ZipEntry> entries = zipFile
					.entries(); entries.hasMoreElements();) {
				zipEntry = entries.nextElement();
				if (zipEntry.isDirectory()) {
					// Missing parents are created too, so directories may come in any order.
					final File dir = resolveZipEntry(new File(targetDirectoryName),
							zipEntry.getName());
					if (!dir.exists() && !dir.mkdirs()) {
						throw new java.io.IOException("Cannot create directory: "
								+ dir.toString());
					}
				} else {
					// File entries may come without a directory entry for their folder, so the
					// parent is created here. copyInputStream closes both streams.
					final File entryFile = resolveZipEntry(new File(targetDirectoryName),
							zipEntry.getName());
					entryFile.getParentFile().mkdirs();
					copyInputStream(
							zipFile.getInputStream(zipEntry),
							new BufferedOutputStream(new FileOutputStream(entryFile)));
				}
			}
		} catch (final java.io.IOException e) {
			// Every I/O failure is rethrown unchecked, with the archive path in the message.
			throw new RuntimeException("Error while unziping file " + filePath, e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final java.io.IOException e) {
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the check. The separator is appended
	 * so that a base of "/tmp/out" does not accept "/tmp/out2/x". An entry that resolves to the
	 * base itself is allowed.
	 */
	private static File resolveZipEntry(final File dir, final String name)
			throws java.io.IOException {
		final File target = new File(dir, name);
		final String base = dir.getCanonicalPath();
		final String path = target.getCanonicalPath();
		final String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new java.io.IOException("zip entry is outside of target folder: "
					+ name);
		}
		return target;
	}

	/**
	 * Copy stream to file.
	 *
	 * @param in
	 *          the input stream.
	 * @param out
	 *          the output stream.
	 * @throws IOException
	 *           in case of an error.
	 */
	public static void copyInputStream(final InputStream in, final OutputStream out)
			throws java.io.IOException {
		final byte[] buffer = new byte[1024];
		int len;

		try {
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed, also when a read or write throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Computes the bytes size of a file or of the sum of all files in a directory.
	 *
	 * @param file
	 *          the file or directory to recurse
	 * @param fileFilter
	 *          a filter allowing to select files only that will be parsed for their size
	 * @return the size of the file or the sum of all file sizes in the directory
	 */
	public static long computeSize(final File file, final FileFilter fileFilter) {
		long sum = 0;
		if (file.isDirectory()) {
			// A subfolder must pass the filter to be descended into. A path that does not exist
			// counts as 0.
			for (final File child : file.listFiles(fileFilter)) {
				sum += computeSize(child, fileFilter);
			}
		} else {
			sum = file.length();
		}
		return sum;
	}

	/**
	 * Creates a (temporary) folder that is located in the operating system's default
	 * temporary directory. If a file or an empty folder with the same name exists in
	 * that directory, it is deleted first.
	 *
	 * @param name
	 *          the name of the folder to create
	 * @return the File Object representing the folder with the specified name which is
	 *         located in the operating system's temporary directory.
	 * @throws java.io.IOException
	 *           in case of an error.
	 */
	public static File createTempFolder(final String name)
			throws java.io.IOException {
		// The temp file is created only to find the system temp folder, then removed.
		File temp = File.createTempFile("abc", null);
		temp.delete();

		temp = new File(temp.getParentFile(), name);

		// delete fails on a non-empty folder. In that case mkdirs returns false, and the existing
		// folder is returned with its content.
		if (temp.exists())
			temp.delete();
		temp.mkdirs();
		return temp;
	}
}
