package ch.e2e.test;

/**
 * The reference data and the test data of a compare, as text to show side by side.
 */
public class TestResult
{
	private String referenceData;
	private String testData;

	public TestResult(String referenceData, String testData)
	{
		this.referenceData = referenceData;
		this.testData = testData;
	}

	public String getReferenceData()
	{
		return referenceData;
	}

	public String getTestData()
	{
		return testData;
	}

	public void append(String referenceData, String testData)
	{
		this.referenceData += referenceData;
		this.testData += testData;
	}
}
