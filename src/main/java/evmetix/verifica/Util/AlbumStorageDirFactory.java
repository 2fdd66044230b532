/*
 * Abstract base whose subclasses map an album name to a storage directory File.
 */
package evmetix.verifica.Util;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
