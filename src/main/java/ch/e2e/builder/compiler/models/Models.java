package ch.e2e.builder.compiler.models;

import ch.e2e.io.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The model files that are bundled as resources of this package.
 */
public class Models
{
	/**
	 * The bundled models; the compiler stand-in of this runner needs none.
	 */
	private static final String[] MODELS = {};

	public static void extractTmpModels(File tmpDir) throws IOException
	{
		for (String model : MODELS)
		{
			File file = new File(tmpDir, model);
			file.deleteOnExit();
			FileUtilities.copy(Models.class.getResourceAsStream(model), new FileOutputStream(file));
		}
	}
}
