package es.ralsafen.core.filemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.ralsafen.core.TestSupport;

/**
 * The music tree that the file manager builds from TestSupport's MediaStore: albums as folders,
 * and what is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class RootFolderTest {

	@Test
	public void sharedAlbumsAndSongsWithoutAnAlbumStayListed() {
		TestSupport.media();
		// Delta has no album, so it stays at the root.
		TestSupport.row("external/audio/media", "_id", 14, "title", "Delta", "artist", "Ben", "album_id", 103,
				"duration", 180000, "mime_type", "audio/mpeg");
		Application app = TestSupport.start();
		RootFolder music = FileManager.getInstance(app).getFolderMusic();
		IFolder first = music.getFolderByName("First");
		IFolder second = music.getFolderByName("Second");
		assertTrue(music.listFoldersShared().contains(second));

		IFile delta = music.getFileById(14);
		first.setShared(false, true);
		assertFalse(music.listFoldersShared().contains(first));
		assertTrue(music.listAllFiles().contains(delta));
		assertTrue(music.listFilesShared().contains(delta));
	}
}
