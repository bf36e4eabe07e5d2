/*
 * Base node of the testcase tree, from the root through WSDL and operation folders down to
 * testcases. Each node pairs a name with a home folder and keeps its children in a TreeMap keyed
 * by name, so iteration is alphabetical and adding a child under an existing name replaces the old
 * child.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.io.FileUtilities;
import ch.e2e.io.FilesNotDeletedException;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the testcase tree: a folder on disk and its children by name.
 */
public abstract class TestcaseObject {

    private final String name;
    private final File home;
    private final Map<String, TestcaseObject> children = new TreeMap<>();

    protected TestcaseObject(String name, File home) {
        this.name = name;
        this.home = home;
    }

    public String getName() {
        return name;
    }

    public File getHome() {
        return home;
    }

    /**
     * Returns the live map, so changes made through it alter the tree directly.
     */
    public Map<String, TestcaseObject> getChildren() {
        return children;
    }

    public void add(TestcaseObject child) {
        children.put(child.getName(), child);
    }

    public TestcaseObject get(String name) {
        return children.get(name);
    }

    public boolean exists(String name) {
        return children.containsKey(name);
    }

    /**
     * Removes the child and deletes its folder.
     */
    public void delete(TestcaseObject child) throws FilesNotDeletedException {
        // The child leaves the map before deletion, so it stays out of the tree even when its
        // folder survives and the exception is thrown.
        children.remove(child.getName());
        FileUtilities.silentDeleteDirectory(child.getHome());
        if (child.getHome().exists()) {
            throw new FilesNotDeletedException(List.of(child.getHome()));
        }
    }

    /**
     * Only forgets the children; nothing on disk is deleted.
     */
    public void clear() {
        children.clear();
    }

    public int getChildCount() {
        return children.size();
    }
}
