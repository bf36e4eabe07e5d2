package ch.e2e.resource;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public class ImageLoader
{
	private static final Map<String, Icon> CACHE = new HashMap<String, Icon>();

	/**
	 * @param cached
	 *            keep the icon and hand the same one out for the same path
	 */
	public static Icon loadIcon(String resourcePath, boolean cached, ClassLoader loader)
	{
		Icon icon = CACHE.get(resourcePath);
		if (icon == null)
		{
			icon = new ImageIcon(loader.getResource(resourcePath));
			if (cached)
			{
				CACHE.put(resourcePath, icon);
			}
		}
		return icon;
	}
}
