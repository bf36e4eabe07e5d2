package ch.e2e.builder.base.project;

import java.io.File;

/**
 * A project folder: uml/, regressiontest/ and testcases/ below it.
 */
public class E2EBuilderProject
{
	private static String projectFolderName;

	/**
	 * The nearest folder at or above the file that holds a uml or a regressiontest folder; failing
	 * that, the file's parent folder.
	 */
	public static String locateProjectHome(File file)
	{
		for (File folder = file.getAbsoluteFile(); folder != null; folder = folder.getParentFile())
		{
			if (new File(folder, "uml").isDirectory() || new File(folder, "regressiontest").isDirectory())
			{
				return folder.getPath();
			}
		}
		return file.getAbsoluteFile().getParent();
	}

	public static void setProjectFolderName(String name)
	{
		projectFolderName = name;
	}

	public static String getProjectFolderName()
	{
		return projectFolderName;
	}
}
