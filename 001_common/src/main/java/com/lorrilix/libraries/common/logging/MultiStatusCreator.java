/*
 * Turns a throwable into an Eclipse MultiStatus with severity ERROR whose message is the
 * throwable's localized message and whose children are one ERROR status per line of its printed
 * stack trace.
 */
package com.lorrilix.libraries.common.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class MultiStatusCreator {
	public static IStatus createMultiStatusFromException(Throwable t, String pluginId) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		String trace = sw.toString();
		List<IStatus> children = new ArrayList<IStatus>();
		// printStackTrace ends each line with the system line separator, so splitting on that
		// property yields one child per trace line.
		for (String line : trace.split(System.getProperty("line.separator"))) {
			children.add(new Status(IStatus.ERROR, pluginId, line));
		}
		// The top-level message is getLocalizedMessage, which can be null for a throwable created
		// without a message.
		return new MultiStatus(pluginId, IStatus.ERROR, children.toArray(new Status[]{}),
				t.getLocalizedMessage(), t);
	}
}
