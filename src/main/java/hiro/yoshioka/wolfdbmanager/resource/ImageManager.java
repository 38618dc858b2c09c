package hiro.yoshioka.wolfdbmanager.resource;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The program's icons, under icons/ beside this class.
 */
public class ImageManager {
	public static ImageDescriptor getImageDescriptor(String key) {
		return ImageDescriptor.createFromURL(key == null ? null : ImageManager.class.getResource("icons/" + key));
	}
}
