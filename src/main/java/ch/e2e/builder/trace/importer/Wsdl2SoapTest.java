/*
 * Builds a testcases XML document from one WSDL file and links default values between its own
 * options and those of the XML comparisons attached to its result. createOptions makes the
 * testcases file and the test name depend on the WSDL file option through ${...} expressions.
 * setTestFolder, setReferenceFolder and prepareCompareType then point each XMLCompare's test file
 * at the testcases document and its reference file at an XML file named after the WSDL. doTest
 * wraps the WSDL file in an array, hands it to WSDLImport.FileImportSource and serializes the
 * result to where the testcases option points.
 */
package ch.e2e.builder.trace.importer;

import ch.e2e.dom.DomUtilities;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.CompareFileOption;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.StringOption;

import java.io.File;

import org.w3c.dom.Document;

public class Wsdl2SoapTest extends E2ETest
{
  public static final String KEY = "Wsdl2SoapTest";
  
  public static final String KEY_OPTION_WSDL_FILE = "wsdl2soap.test.wsdl.file";
  public static final String KEY_OPTION_TESTCASES_DOCUMENT = "wsdl2soap.test.testcases.document.file";
  
  @Override
  public void doTest()
    throws Exception
  {
    FileOption wsdlFile = (FileOption)getOption(KEY_OPTION_WSDL_FILE);
    assertFalse("The option " + KEY_OPTION_WSDL_FILE + " must be defined", wsdlFile.getValue() == null);
    FileOption testcasesDocument = (FileOption)getOption(KEY_OPTION_TESTCASES_DOCUMENT);
    assertFalse("The option " + KEY_OPTION_TESTCASES_DOCUMENT + " must be defined", testcasesDocument.getValue() == null);
    // The importer takes an array of files, so the single WSDL file is wrapped in a one-element
    // array.
    File[] wsdlFiles = { wsdlFile.getValue() };
    Document testcases = new WSDLImport.FileImportSource(wsdlFiles).createTestcasesDocument();
    DomUtilities.serialize(testcasesDocument.getValue(), testcases, true);
  }
  
  @Override
  public String getRecommendedCompareType()
  {
    return "XMLCompare";
  }
  
  @Override
  public void setTestFolder(File testFolder)
  {
    super.setTestFolder(testFolder);
    FileOption testcases = (FileOption)getOption(KEY_OPTION_TESTCASES_DOCUMENT);
    // The default testcases file lives in the test folder and takes its name from the WSDL file
    // option. This default replaces the folder-less dependency string set in createOptions.
    File defaultTestcases = new File(testFolder, "${wsdl2soap.test.wsdl.file.name}.xml");
    testcases.setDependencyString(defaultTestcases.getAbsolutePath());
    testcases.setDefaultValue(defaultTestcases);
    // Without a result there are no comparisons to update, so only the test's own option changes.
    if (getResult() == null)
      return;
    for (ResultCompare compare : getResult().getResultCompares()) {
      if (compare instanceof XMLCompare) {
        CompareFileOption testFile = (CompareFileOption)compare.getOptions().get("xml.compare.test.file");
        // Each XMLCompare reads the testcases document as its test file through an expression
        // naming that option, not a fixed path, so choosing another testcases file also changes
        // what is compared.
        File defaultTestFile = new File("${" + KEY_OPTION_TESTCASES_DOCUMENT + "}");
        testFile.setDependencyString("${" + KEY_OPTION_TESTCASES_DOCUMENT + "}");
        testFile.setDefaultValue(new CompareFile(defaultTestFile));
      }
    }
  }
  
  @Override
  public void prepareCompareType(ResultCompare compare)
  {
    // Only XML comparisons are linked here; any other compare type keeps its own defaults.
    if (!(compare instanceof XMLCompare)) {
      return;
    }
    CompareFileOption testFile =
      (CompareFileOption)compare.getOptions().get("xml.compare.test.file");
    testFile.addDependency(KEY_OPTION_TESTCASES_DOCUMENT);
    testFile.setDependencyString("${" + KEY_OPTION_TESTCASES_DOCUMENT + "}");
    testFile.setDefaultValue(new CompareFile(new File("${" + KEY_OPTION_TESTCASES_DOCUMENT + "}")));
    StringOption nameOption = (StringOption)compare.getOptions().get("key.option.result.compare.name");
    // The compare name mirrors the test name from createOptions, giving the literal default
    // "Compare ${wsdl2soap.test.wsdl.file.name}".
    String defaultName = "Compare ${" + KEY_OPTION_WSDL_FILE + ".name}";
    nameOption.addDependency(KEY_OPTION_WSDL_FILE);
    nameOption.setDependencyString(defaultName);
    nameOption.setDefaultValue(defaultName);
    CompareFileOption referenceFile = (CompareFileOption)compare
      .getOptions()
      .get("xml.compare.reference.file");
    // When no reference folder is set yet, the reference file is built from an empty parent;
    // setReferenceFolder rebuilds it once a folder is given.
    File defaultValue = new File(getReferenceFolder() == null ? new File("") : getReferenceFolder(), "${" +
                                                                                                     KEY_OPTION_WSDL_FILE +
                                                                                                     ".name}.xml");
    referenceFile.addDependency(KEY_OPTION_WSDL_FILE);
    referenceFile.setDependencyString(defaultValue.getAbsolutePath());
    referenceFile.setDefaultValue(new CompareFile(defaultValue));
  }
  
  @Override
  public void setReferenceFolder(File referenceFolder)
  {
    super.setReferenceFolder(referenceFolder);
    if (getResult() == null)
      return;
    for (ResultCompare compare : getResult().getResultCompares()) {
      if (compare instanceof XMLCompare) {
        CompareFileOption referenceFile =
          (CompareFileOption)compare.getOptions().get("xml.compare.reference.file");
        // This repeats the rule from prepareCompareType so that existing XMLCompare entries follow
        // a changed reference folder: the reference file becomes the reference folder plus the
        // WSDL name with .xml.
        File defaultValue = new File(referenceFolder, "${" + KEY_OPTION_WSDL_FILE + ".name}.xml");
        referenceFile.addDependency(KEY_OPTION_WSDL_FILE);
        referenceFile.setDependencyString(defaultValue.getAbsolutePath());
        referenceFile.setDefaultValue(new CompareFile(defaultValue));
      }
    }
  }
  
  @Override
  public void setSourceFolder(File sourceFolder)
  {
    FileOption wsdlFile = (FileOption)getOption(KEY_OPTION_WSDL_FILE);
    // Only the WSDL option's default changes here: it becomes the file undefined.wsdl inside the
    // given source folder.
    File defaultValue = new File(sourceFolder, "undefined.wsdl");
    wsdlFile.setDefaultValue(defaultValue);
  }
  
  @Override
  protected void createOptions()
  {
    FileOption wsdlFile = new FileOption("WSDL File", KEY_OPTION_WSDL_FILE, 0);
    wsdlFile.setRequired(true);
    wsdlFile.setDirectory(false);
    wsdlFile.addFileExtension("wsdl", "WSDL Document");
    addOption(KEY_OPTION_WSDL_FILE, wsdlFile);
    FileOption testcases = new FileOption("Testcases Document", KEY_OPTION_TESTCASES_DOCUMENT, 1);
    testcases.setRequired(true);
    // Declaring the dependency lets the testcases file name follow the chosen WSDL file;
    // setTestFolder later adds the test folder in front of that name.
    testcases.addDependency(KEY_OPTION_WSDL_FILE);
    testcases.setDependencyString("${" + KEY_OPTION_WSDL_FILE + ".name}.xml");
    testcases.setDirectory(false);
    testcases.addFileExtension("xml", "XML Document");
    addOption(KEY_OPTION_TESTCASES_DOCUMENT, testcases);
    // The test name option comes from the superclass and is given a default that reads "Wsdl2Soap:
    // " followed by the WSDL file name expression.
    StringOption nameOption = (StringOption)getOption("key.option.test.name");
    String defaultName = "Wsdl2Soap: ${" + KEY_OPTION_WSDL_FILE + ".name}";
    nameOption.addDependency(KEY_OPTION_WSDL_FILE);
    nameOption.setDependencyString(defaultName);
    nameOption.setDefaultValue(defaultName);
  }
}
