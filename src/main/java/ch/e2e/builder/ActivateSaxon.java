package ch.e2e.builder;

/**
 * Makes Saxon the JAXP TransformerFactory.
 */
public class ActivateSaxon
{
	public static void activate()
	{
		System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
	}
}
