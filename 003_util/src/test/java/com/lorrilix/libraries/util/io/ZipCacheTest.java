/*
 * Tests ZipCache, which extracts single archive entries into a cache directory and hands back the
 * extracted file. One archive with entry x/y.txt is looked up in three ways: by a zip URI naming
 * the archive relative to a base directory, by a zip URI built from the archive's file URI, and by
 * the File and entry name. After the archive is rewritten, a new file with the new content comes
 * back. Failing lookups throw IOException, and close(true) empties the cache directory and makes
 * later lookups fail.
 */
package com.lorrilix.libraries.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipCacheTest {

	@TempDir
	File dir;

	/**
	 * Rewrites the archive with a single entry x/y.txt holding the given text; the tests call it
	 * again to change the archive in place.
	 */
	private void zip(File zip, String content) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("x/y.txt"));
			out.write(content.getBytes("UTF-8"));
		}
	}

	@Test
	void u39_extractEntryByZipUriThenFromCache() throws Exception {
		File zip = new File(dir, "lib.zip");
		zip(zip, "Y");
		File cacheDir = new File(dir, "cache");
		ZipCache cache = new ZipCache(cacheDir);

		// The archive is named relative to dir, which is passed as the base, and the entry path
		// carries a leading slash.
		File entry = cache.getZipEntry(ZipURI.toZipURI("lib.zip", "/x/y.txt"), dir);
		assertEquals("Y", Files.readString(entry.toPath()));
		assertTrue(entry.getCanonicalPath().startsWith(cacheDir.getCanonicalPath()));
		// a second read, by file URI, is served from the same cached file
		assertEquals(entry, cache.getZipEntry(ZipURI.toZipURI(zip.toURI().toString(), "x/y.txt"), null));

		// a changed archive is extracted afresh
		zip(zip, "Z");
		// Moving the timestamp 5 seconds forward makes the rewrite visible even when both writes
		// fall within the file system's timestamp resolution.
		zip.setLastModified(zip.lastModified() + 5000);
		File changed = cache.getZipEntry(zip, "x/y.txt");
		assertNotEquals(entry, changed);
		assertEquals("Z", Files.readString(changed.toPath()));

		// A name that is not an entry of the archive fails with IOException rather than returning
		// null.
		assertThrows(java.io.IOException.class, () -> cache.getZipEntry(zip, "missing.txt"));
		// A plain archive name without an entry part is also rejected with IOException.
		assertThrows(java.io.IOException.class, () -> cache.getZipEntry("lib.zip", dir));
		// Closing with true removes the extracted files, so the cache directory is left empty.
		cache.close(true);
		assertEquals(0, cacheDir.list().length);
		// Once closed, the cache refuses further lookups.
		assertThrows(java.io.IOException.class, () -> cache.getZipEntry(zip, "x/y.txt"));
	}
}
