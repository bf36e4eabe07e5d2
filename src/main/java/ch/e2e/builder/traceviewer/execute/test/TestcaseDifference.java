/*
 * Collects the outcome of comparing a trace folder with its reference: absolute paths missing from
 * the trace and difference lines. The two count as identical only while both lists are empty, and
 * toString renders a header plus one line per entry.
 */
package ch.e2e.builder.traceviewer.execute.test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a trace folder lacks or holds otherwise than its reference folder.
 */
public class TestcaseDifference {
	private final File testFolder;
	private final File referenceFolder;
	private final List<String> missingEntries = new ArrayList<String>();
	private final List<String> differences = new ArrayList<String>();

	public TestcaseDifference(File testFolder, File referenceFolder) {
		this.testFolder = testFolder;
		this.referenceFolder = referenceFolder;
	}

	public void addMissingEntry(String absolutePath) {
		missingEntries.add(absolutePath);
	}

	public void addDifference(String difference) {
		differences.add(difference);
	}

	public boolean isIdentical() {
		return missingEntries.isEmpty() && differences.isEmpty();
	}

	@Override
	public String toString() {
		// One missing entry, for example, gives a header saying the trace differs from the
		// reference, followed by a line Missing: and the path.
		StringBuilder result = new StringBuilder("The trace " + testFolder + (isIdentical() ? " equals" : " differs from")
				+ " the reference " + referenceFolder + ".");
		for (String entry : missingEntries)
			result.append("\nMissing: ").append(entry);
		for (String difference : differences)
			result.append('\n').append(difference);
		return result.toString();
	}
}
