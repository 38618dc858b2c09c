/*
 * Forwards each image lookup by key to ImageManager unchanged.
 */
package hiro.yoshioka.util;

import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageUtil {
	public static ImageDescriptor getImageDescriptor(String key) {
		return ImageManager.getImageDescriptor(key);
	}
}
