/*
 * Turns every WSDL file found in a configured folder into one testcases XML document and writes
 * that document to a configured file. doTest reads the two required file options that
 * createOptions sets up. It lists the folder through WSDLImport's file filter, builds the document
 * with WSDLImport.FileImportSource and serializes it. testImport fills both options with example
 * paths, runs doTest, and then compares the written file with a reference copy through XMLCompare.
 */
package ch.e2e.builder.trace.importer;

import ch.e2e.dom.DomUtilities;
import ch.e2e.io.FileUtilities;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2ETest;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.FileOption;

import java.io.File;

import org.w3c.dom.Document;

public class WSDLImportTest extends E2ETest
{
  public static final String KEY = "WSDLImportTest";
  
  public static final String KEY_OPTION_WSDL_FOLDER = "wsdl.folder";
  public static final String KEY_OPTION_TESTCASES_DOCUMENT = "testcases.document.file";
  
  @Override
  public void doTest()
    throws Exception
  {
    // Both options must hold a file before anything is read, and a missing value fails the
    // assertion with the option key in its message.
    FileOption wsdlFolder = (FileOption)getOption(KEY_OPTION_WSDL_FOLDER);
    assertFalse("The option " + KEY_OPTION_WSDL_FOLDER + " must be defined", wsdlFolder.getValue() == null);
    FileOption testcasesDocument = (FileOption)getOption(KEY_OPTION_TESTCASES_DOCUMENT);
    assertFalse("The option " + KEY_OPTION_TESTCASES_DOCUMENT + " must be defined", testcasesDocument.getValue() == null);
    File[] wsdlFiles = FileUtilities.getFileList(wsdlFolder.getValue(), new WSDLImport.WSDLFileFilter());
    // All filtered files go into a single document, so the output covers the whole folder and not
    // one file per WSDL.
    Document testcases = new WSDLImport.FileImportSource(wsdlFiles).createTestcasesDocument();
    DomUtilities.serialize(testcasesDocument.getValue(), testcases, true);
  }
  
  @Override
  public String getRecommendedCompareType()
  {
    return "XMLCompare";
  }
  
  public void testImport()
    throws Exception
  {
    System.setProperty("ch.e2e.builder.trace.xmlpath", "D:\\Projects\\e2e_bridge\\builder\\head\\xslt\\trace\\xml\\src");
    getOption(KEY_OPTION_WSDL_FOLDER).setValue(new File("sources/Example"));
    getOption(KEY_OPTION_TESTCASES_DOCUMENT).setValue(new File("output/Example/all.wsdl"));
    doTest();
    // The comparison reads the file that doTest has just written, so it must run after doTest; the
    // test path and the reference path differ only in their top folder.
    XMLCompare compare = new XMLCompare();
    compare.getOptions().get("xml.compare.test.file").setValue(new CompareFile(new File("output/Example/all.wsdl")));
    compare.getOptions().get("xml.compare.reference.file").setValue(new CompareFile(new File("reference/Example/all.wsdl")));
    compare.doTest(this);
  }
  
  @Override
  protected void createOptions()
  {
    FileOption testcases = new FileOption("Testcases Document", KEY_OPTION_TESTCASES_DOCUMENT, 1);
    testcases.setRequired(true);
    addOption(KEY_OPTION_TESTCASES_DOCUMENT, testcases);
    FileOption wsdlFolder = new FileOption("WSDL Folder", KEY_OPTION_WSDL_FOLDER, 0);
    wsdlFolder.setRequired(true);
    addOption(KEY_OPTION_WSDL_FOLDER, wsdlFolder);
  }
}
