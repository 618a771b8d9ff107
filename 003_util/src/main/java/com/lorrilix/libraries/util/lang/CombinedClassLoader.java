package com.lorrilix.libraries.util.lang;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Loads classes and resources from several class loaders: first from the given loader (the
 * parent), then from the list in its order; the first hit wins and null loaders are skipped.
 */
public class CombinedClassLoader extends ClassLoader {

	private final List<ClassLoader> loaders = new ArrayList<>();

	public CombinedClassLoader(List<ClassLoader> loaders, ClassLoader parent) {
		super(parent);
		for (ClassLoader l : loaders) {
			if (l != null) {
				this.loaders.add(l);
			}
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		for (ClassLoader loader : loaders) {
			try {
				return loader.loadClass(name);
			} catch (ClassNotFoundException e) {
				// try the next one
			}
		}
		throw new ClassNotFoundException(name);
	}

	@Override
	protected URL findResource(String name) {
		for (ClassLoader loader : loaders) {
			URL url = loader.getResource(name);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		List<URL> urls = new ArrayList<>();
		for (ClassLoader loader : loaders) {
			urls.addAll(Collections.list(loader.getResources(name)));
		}
		return Collections.enumeration(urls);
	}
}
