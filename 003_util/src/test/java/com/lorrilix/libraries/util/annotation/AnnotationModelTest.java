/*
 * Tests AnnotationModel's per-object cache of annotations and the XML form written and read by
 * AnnotationStore.IOHelper. XmlStore keeps each saved collection as XML bytes keyed by href and
 * counts loads, so every save and load passes through the XML round trip and the load count shows
 * when the model reads from its cache. FileModel maps a Path to its URI as href. One test wraps a
 * failing store, and the last checks the XML round trip directly with a temporary file.
 */
package com.lorrilix.libraries.util.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnnotationModelTest {

	/** Keeps each collection as XML bytes and counts the loads. */
	static class XmlStore implements AnnotationStore {
		/**
		 * Saved XML bytes, keyed by href.
		 */
		final Map<String, byte[]> data = new HashMap<>();
		int loads;

		@Override
		public void saveAnnotations(String href, AnnotationCollection annotations) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOHelper.writeAsXML(annotations, out);
			data.put(href, out.toByteArray());
		}

		@Override
		public AnnotationCollection loadAnnotations(String href) throws Exception {
			loads++;
			byte[] xml = data.get(href);
			// Returns null when nothing has been saved for the href.
			return xml == null ? null : IOHelper.readFromXML(new ByteArrayInputStream(xml));
		}

		@Override
		public void deleteAnnotations(String href) {
			data.remove(href);
		}
	}

	static class FileModel extends AnnotationModel<Path> {
		final XmlStore store = new XmlStore();

		@Override
		protected AnnotationStore getAnnotationStore() {
			return store;
		}

		@Override
		public String getHRef(Path object) {
			// The href is the path's URI, so a relative path resolves against the working
			// directory.
			return object.toUri().toString();
		}
	}

	@Test
	void u18_annotationsAreCachedPerObjectAndReadBack() throws Exception {
		FileModel model = new FileModel();
		Path file = Path.of("notes.txt");
		model.setBooleanAnnotation(file, "size", "hidden", true);
		assertTrue(model.isAnnotationValueTrue(file, "size", "hidden"));
		// Repeated reads return the same collection instance, and the store is loaded only once.
		assertSame(model.getAnnotations(file), model.getAnnotations(file));
		assertEquals(1, model.store.loads);

		model.saveAnnotations(file);
		// Clearing drops the cached collection, so the next read loads again, making 2 loads, and
		// must find the value that survived the XML round trip.
		model.clearAnnotations(file);
		assertTrue(model.isAnnotationValueTrue(file, "size", "hidden"));
		assertEquals(2, model.store.loads);
		// A null property is its own key.
		assertNull(model.getAnnotationValue(file, null, "hidden"));

		// Setting the value to false removes the annotation instead of storing false.
		model.setBooleanAnnotation(file, "size", "hidden", false);
		assertTrue(model.getAnnotations(file).getAnnotations().isEmpty());
		// Deleting removes the stored bytes, after which the value reads as false.
		model.deleteAnnotations(file);
		assertFalse(model.store.data.containsKey(model.getHRef(file)));
		assertFalse(model.isAnnotationValueTrue(file, "size", "hidden"));
	}

	@Test
	void u18_storeFailureIsWrapped() {
		// getAnnotationStore returns a fresh store on each call, whose load always fails.
		FileModel model = new FileModel() {
			@Override
			protected AnnotationStore getAnnotationStore() {
				return new XmlStore() {
					@Override
					public AnnotationCollection loadAnnotations(String href) throws Exception {
						throw new IOException("offline");
					}
				};
			}
		};
		// The IOException must come back as the cause of an AnnotationModelException.
		AnnotationModelException ex = assertThrows(AnnotationModelException.class,
				() -> model.getAnnotations(Path.of("x")));
		assertEquals("offline", ex.getCause().getMessage());
	}

	@Test
	void u19_annotationsWrittenAsXmlReadBackEqual(@TempDir Path dir) throws Exception {
		AnnotationCollection collection = new AnnotationCollection();
		collection.setAnnotation("a.txt", "size", "unit", "kB");
		collection.setAnnotation("a.txt", null, "owner", "<me & you>");
		// Setting the same href, property and name again replaces the value, so kB becomes MB.
		collection.setAnnotation("a.txt", "size", "unit", "MB");
		Path file = dir.resolve("annotations.xml");
		try (OutputStream out = Files.newOutputStream(file)) {
			AnnotationStore.IOHelper.writeAsXML(collection, out);
		}
		AnnotationCollection read;
		try (InputStream in = Files.newInputStream(file)) {
			read = AnnotationStore.IOHelper.readFromXML(in);
		}
		// The value with markup characters and the null property must both survive the write and
		// read.
		assertEquals(describe(collection), describe(read));
		// The read collection lists owner before unit, though unit was set first.
		assertEquals(List.of("owner", "unit"), read.getAnnotations().stream().map(Annotation::getName).collect(Collectors.toList()));
		assertEquals("MB", read.getAnnotation("a.txt", "size", "unit").getValue());

		assertTrue(AnnotationStore.IOHelper.readFromXML(new ByteArrayInputStream(write(new AnnotationCollection())))
				.getAnnotations().isEmpty());
		// A document with any other root element must be rejected with an IOException.
		assertThrows(IOException.class, () -> AnnotationStore.IOHelper
				.readFromXML(new ByteArrayInputStream("<Other/>".getBytes(StandardCharsets.UTF_8))));
	}

	private static byte[] write(AnnotationCollection collection) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AnnotationStore.IOHelper.writeAsXML(collection, out);
		return out.toByteArray();
	}

	private static List<String> describe(AnnotationCollection collection) {
		// Joins all four fields, with a null property written as "null", so comparing lists
		// compares each annotation whole.
		return collection.getAnnotations().stream()
				.map(a -> a.getHref() + "|" + a.getProperty() + "|" + a.getName() + "|" + a.getValue())
				.collect(Collectors.toList());
	}

}
