/*
 * Tests FileUtilNio's tree operations on a temporary directory. copy merges a source tree into an
 * existing destination, overwriting files and recreating empty directories, and also copies a
 * single file. delete removes a whole tree. Copying or deleting a missing path throws an exception
 * that names the path and keeps the NoSuchFileException as its cause.
 */
package com.lorrilix.libraries.util.nio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilNioTest {

	@TempDir
	Path dir;

	@Test
	void u40_copyAndDeleteTreeWithUncheckedErrors() throws Exception {
		Path src = dir.resolve("src");
		Files.createDirectories(src.resolve("d/e"));
		Files.writeString(src.resolve("a.txt"), "A");
		Files.writeString(src.resolve("d/b.txt"), "B");
		Path dst = dir.resolve("dst");
		// The destination already exists and holds an older a.txt, so the copy must merge into it
		// and overwrite.
		Files.createDirectories(dst);
		Files.writeString(dst.resolve("a.txt"), "old");

		FileUtilNio.copy(src, dst);
		assertEquals("A", Files.readString(dst.resolve("a.txt")));
		assertEquals("B", Files.readString(dst.resolve("d/b.txt")));
		// The empty directory d/e is recreated even though it holds no files.
		assertTrue(Files.isDirectory(dst.resolve("d/e")));
		FileUtilNio.copy(src.resolve("d/b.txt"), dir.resolve("single.txt"));
		assertEquals("B", Files.readString(dir.resolve("single.txt")));

		// delete removes a directory that still has files and subdirectories in it.
		FileUtilNio.delete(dst);
		assertFalse(Files.exists(dst));

		Path missing = dir.resolve("missing");
		// The failure is wrapped: the cause is the file system's NoSuchFileException, and the
		// message names the missing source.
		IOException e = assertThrows(IOException.class, () -> FileUtilNio.copyDir(missing, dst));
		assertTrue(e.getCause() instanceof NoSuchFileException);
		assertTrue(e.getMessage().contains(missing.toString()));
		assertThrows(IOException.class, () -> FileUtilNio.delete(missing));
	}
}
