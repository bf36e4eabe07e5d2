/*
 * Builds the tree of WSDL folders under this root's home directory from the id file
 * ".wsdl.folder.ids", which maps folder names to directory names. projectChanged and refresh both
 * clear the children and then call readWSDLFolders, which adds a WSDLFolder for each listed
 * directory holding a ".synchronous.id" file and at least one child. If the id file is absent,
 * readWSDLFolders creates it instead. refreshWSDLFolders reconciles the existing children with the
 * id file in place. getWSDLFolder lets the superclass build WSDLFolder instances.
 */
package ch.e2e.builder.traceviewer.testcase;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.io.WrongIDFileVersionException;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcaseRoot;
import ch.e2e.builder.trace.testcase.AbstractWSDLFolder;
import ch.e2e.builder.trace.testcase.Testcase;
import ch.e2e.io.FileUtilities;
import ch.e2e.io.FilesNotDeletedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SynchronousTestcaseRoot extends AbstractSynchronousTestcaseRoot {

    public SynchronousTestcaseRoot(String name) {
        super(name);
    }

    @Override
    public void projectChanged(E2EBuilderProject project) {
        // Children are cleared first so the rebuild starts from an empty tree; a wrong id file
        // version is only printed here, since this override declares no checked exception.
        clear();
        try {
            readWSDLFolders();
        } catch (WrongIDFileVersionException e) {
            // TODO print a nice message
            e.printStackTrace();
        }

    }

    /**
     * Unlike projectChanged, refresh passes a wrong id file version on to the caller.
     */
    public void refresh() throws FilesNotDeletedException, WrongIDFileVersionException {
        clear();
        readWSDLFolders();
    }

    @Override
    public AbstractWSDLFolder getWSDLFolder(String name, File home, File idFile) {
        return new WSDLFolder(name, home, idFile);
    }

    @Override
    public ArrayList<String> getAllExistingWsdlFolder() {
        // The keys are copied into a new list, so changing the result leaves the children map
        // untouched.
        return new ArrayList<>(getChildren().keySet());
    }

    public void saveTestcases() {
        // Each testcase is cast to AbstractSynchronousTestcase; a testcase of another type would
        // throw ClassCastException.
        for (Testcase testcase : getAllTestcases()) {
            ((AbstractSynchronousTestcase) testcase).saveRequest();
        }
    }
    
    /**
     * Updates listed folders that already exist, adds new non-empty ones and deletes children
     * whose directories are no longer listed. Files that could not be deleted are collected across
     * all steps and reported in one exception at the end.
     */
    private void refreshWSDLFolders() throws FilesNotDeletedException, WrongIDFileVersionException {
        List<File> undeletedFiles = new ArrayList<>();
        // Starts with every directory under home; each one matched by an id file entry is removed,
        // so what remains are the unlisted directories.
        List<File> allFolders = new ArrayList<>(Arrays.asList(FileUtilities.getAllDirectories(getHome())));
        File wsdlIds = new File(getHome(), ".wsdl.folder.ids");
        Map<String, String> ids = UniqueIdService.loadUniqueIds(wsdlIds);
        for (String name : ids.keySet()) {
            File wsdlFolder = new File(getHome(), ids.get(name));
            File idFile = new File(wsdlFolder, ".synchronous.id");
            if (idFile.exists()) {
                allFolders.remove(wsdlFolder);
                if (exists(name)) {
                    try {
                        ((WSDLFolder) get(name)).reloadChildren(idFile);
                    } catch (FilesNotDeletedException e) {
                        undeletedFiles.addAll(e.getFiles());
                    }
                } else {
                    WSDLFolder newFolder = new WSDLFolder(name, wsdlFolder, idFile);
                    // An empty folder is reported on the console and not added as a child.
                    if (newFolder.getChildCount() == 0) {
                        System.out.println("The WSDL folder " + name + " is empty.");
                    } else {
                        add(newFolder);
                    }
                }
            }
        }
        // Remove folders on disk that are no longer listed in the id file
        for (File wsdlDirectory : allFolders) {
            String folderName = wsdlDirectory.getName();
            if (exists(folderName)) {
                try {
                    delete(getChildren().get(folderName));
                } catch (FilesNotDeletedException e) {
                    undeletedFiles.addAll(e.getFiles());
                }
            }
        }
        // Thrown only after all folders were handled, so one failed deletion does not stop the
        // others.
        if (!undeletedFiles.isEmpty()) throw new FilesNotDeletedException(undeletedFiles);
    }

    private void readWSDLFolders() throws WrongIDFileVersionException {
        File wsdlIds = new File(getHome(), ".wsdl.folder.ids");
        if (wsdlIds.exists()) {
            Map<String, String> ids = UniqueIdService.loadUniqueIds(wsdlIds);
            for (String name : ids.keySet()) {
                // For example, an entry mapping "Orders" to "wsdl1" checks for
                // home/wsdl1/.synchronous.id; without that file the entry is ignored.
                File wsdlFolder = new File(getHome(), ids.get(name));
                File idFile = new File(wsdlFolder, ".synchronous.id");
                if (idFile.exists()) {
                    WSDLFolder newFolder = new WSDLFolder(name, wsdlFolder, idFile);
                    if (newFolder.getChildCount() == 0) {
                        System.out.println("The WSDL folder " + name + " is empty.");
                    } else {
                        add(newFolder);
                    }
                }
            }
        } else {
            // With no id file yet, nothing is read and createWSDLFolderIds is given the path to
            // create it.
            createWSDLFolderIds(wsdlIds);
        }
    }
    
}
