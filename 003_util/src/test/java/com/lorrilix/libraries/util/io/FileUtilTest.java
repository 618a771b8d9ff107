/*
 * Checks FileUtil file creation, wildcard matching, reading, copying, size, deletion and temp
 * folders, then zip creation with a name filter and two ways of extracting. It also covers
 * archives without folder entries and entries whose path leads out of the target. Each test works
 * inside a JUnit temporary folder, and tree captures a folder as a map from relative path to
 * content, so whole trees compare with one equals.
 */
package com.lorrilix.libraries.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@TempDir
	File dir;

	@Test
	void u36_matchReadWriteCopyDeleteSizeTempFolder() throws Exception {
		File sub = new File(dir, "sub");
		File a = new File(sub, "a(1).txt");
		// The sub folder does not exist yet, so createFile also creates missing parent folders.
		FileUtil.createFile(a, "alpha");
		FileUtil.createFile(new File(sub, "b.log"), "gr\u00fc\u00df", "UTF-8");
		FileUtil.createFile(new File(sub, "c.txt"), "gamma");

		// The parentheses in the pattern match themselves, and * matches the 1.
		assertEquals(Set.of(a), FileUtil.matchFiles(new File(sub, "a(*).txt")));
		assertEquals("alpha", FileUtil.readFile(a).toString());
		assertEquals("gr\u00fc\u00df", FileUtil.readFile(new File(sub, "b.log").toURI().toURL(), "UTF-8"));
		// The parallel file swaps the extension in the same folder: a(1).txt with .zip becomes
		// a(1).zip.
		assertEquals(new File(sub, "a(1).zip"), FileUtil.getParallelFile(a, ".zip"));
		long txt = "alpha".length() + "gamma".length();
		// Only files the filter accepts are counted, so the size is 5 + 5 = 10 bytes for the two
		// .txt files.
		assertEquals(txt, FileUtil.computeSize(sub, f -> f.getName().endsWith(".txt")));

		File copy = new File(dir, "copy");
		// The target comes first and the source second.
		FileUtil.copyDirectory(copy, sub);
		assertEquals(tree(sub), tree(copy));

		// A bare name lives in the current folder.
		File bare = new File("u36-" + System.nanoTime() + ".txt");
		try {
			FileUtil.createFile(bare, "bare");
			Set<File> found = FileUtil.matchFiles(new File(bare.getName().replace(".txt", "*")));
			assertEquals(bare.getCanonicalFile(), found.iterator().next().getCanonicalFile());
		} finally {
			bare.delete();
		}

		FileUtil.delete(sub);
		assertFalse(sub.exists());
		// Deleting a path that no longer exists throws.
		assertThrows(java.io.IOException.class, () -> FileUtil.delete(sub));

		File temp = FileUtil.createTempFolder("u36-" + System.nanoTime());
		try {
			assertTrue(temp.isDirectory());
			// createTempFolder places the folder directly under java.io.tmpdir.
			assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), temp.getParentFile().getCanonicalFile());
		} finally {
			FileUtil.delete(temp);
		}
	}

	@Test
	void u37_zipFolderWithExcludedNameAndUnzip() throws Exception {
		File src = new File(dir, "src");
		FileUtil.createFile(new File(src, "a.txt"), "A");
		FileUtil.createFile(new File(src, "d/b.txt"), "B");
		FileUtil.createFile(new File(src, "d/skip.me"), "S");
		FileUtil.createFile(new File(src, "skip.me"), "S");
		File zip = new File(dir, "out.zip");
		// Files named skip.me are left out at every depth.
		FileUtil.createZipFile(zip, src, new ExcludedNamesFileFilter("skip.me"));

		Map<String, String> expected = Map.of("a.txt", "A", "d/b.txt", "B");
		File extracted = new File(dir, "x");
		FileUtil.extractZipFile(zip, extracted);
		assertEquals(expected, tree(extracted));
		File unzipped = new File(dir, "u");
		FileUtil.unzip(unzipped, zip);
		// extractZipFile and unzip take target and archive in opposite order but produce the same
		// tree.
		assertEquals(expected, tree(unzipped));

		// Archives without folder entries, or with a nested folder before its parent, unzip too.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Rewrites the archive with a nested folder entry whose parent has no entry and a file
			// whose folder has no entry, so unzip must create the parent folders itself.
			out.putNextEntry(new ZipEntry("e/f/"));
			out.putNextEntry(new ZipEntry("d/b.txt"));
			out.write('B');
		}
		File bare = new File(dir, "bare");
		FileUtil.unzip(bare, zip);
		assertEquals(Map.of("d/b.txt", "B"), tree(bare));
		// tree lists only regular files, so the empty folder is checked separately.
		assertTrue(new File(bare, "e/f").isDirectory());
	}

	@Test
	void entriesOutsideTheTargetAreRefused() throws Exception {
		File zip = new File(dir, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write('x');
		}
		File target = new File(dir, "t");
		// Both extraction methods refuse an entry that climbs out of the target, each with its own
		// exception type, and nothing is written outside it.
		assertThrows(java.io.IOException.class, () -> FileUtil.extractZipFile(zip, target));
		assertThrows(RuntimeException.class, () -> FileUtil.unzip(target, zip));
		assertFalse(new File(dir, "evil.txt").exists());
	}

	/** relative path to content of every file under root */
	static Map<String, String> tree(File root) throws Exception {
		Map<String, String> result = new TreeMap<>();
		try (Stream<Path> paths = Files.walk(root.toPath())) {
			// Casting the method reference to Iterable lets the stream drive a for loop, and the
			// try closes the walk.
			for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				// Backslashes become slashes so that Windows paths match the expected keys.
				result.put(root.toPath().relativize(p).toString().replace('\\', '/'), Files.readString(p));
			}
		}
		return result;
	}
}
