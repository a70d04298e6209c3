package es.ralsafen.core.filemanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.ralsafen.core.TestSupport;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.music.FileManagerMusic;

/**
 * The files table, written one file at a time and by a batch, as the file manager writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDataBaseHandlerTest {

	@Test
	public void everyWriteKeepsOneRowPerUriThatTheLookupsFind() {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
		FileDataBaseHandler db = new FileDataBaseHandler(RuntimeEnvironment.getApplication());
		String uri = "content://media/external/audio/media/11";
		IFile song = new FileManagerMusic(Uri.parse(uri));
		song.setID(11);
		db.addFile(song);

		song.setShared(true, false);
		assertEquals(1, db.updateFile(song));
		assertTrue(db.getFile(uri).isShared());

		// As a file's own change and a refresh store it.
		song.setShared(false, false);
		db.addFileOrUpdate(song);
		db.addCollectionOfFiles(List.of(song));
		assertEquals(1, db.getFilesCount());
		assertFalse(db.getFile(uri).isShared());

		db.deleteFile(song);
		assertEquals(0, db.getFilesCount());
	}
}
