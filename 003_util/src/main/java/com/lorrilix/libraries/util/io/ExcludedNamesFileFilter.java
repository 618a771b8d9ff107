package com.lorrilix.libraries.util.io;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter that excludes file names which equal to any of a list of Strings.
 */
public class ExcludedNamesFileFilter implements FileFilter {

	private final String[] excludedNames;

	/**
	 * @param excludedName
	 *          one name to let fail the filter test
	 */
	public ExcludedNamesFileFilter(final String excludedName) {
		this(new String[] { excludedName });
	}

	/**
	 * @param excludedNames
	 *          the names of files to reject by this filter
	 */
	public ExcludedNamesFileFilter(final String[] excludedNames) {
		super();
		// The array is kept by reference, so later changes to it by the caller change which files
		// are rejected.
		this.excludedNames = excludedNames;
	}

	/**
	 * @return the names to reject
	 */
	public String[] getExcludedNames() {
		return this.excludedNames;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(final File file) {
		boolean accept = true;
		final String name = file.getName();
		for (final String excludedName : this.excludedNames) {
			// Compares only the last name component, exactly and with case, so a match at any
			// depth is rejected.
			if (excludedName.equals(name)) {
				accept = false;
				break;
			}
		}
		return accept;
	}
}
