package es.ralsafen.core.filemanager.subtitles;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import es.ralsafen.core.R;
import es.ralsafen.core.TestSupport;

/**
 * The subtitles folder, watched by the subtitle manager.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleManagerTest {

	@Test
	public void aDeletedFolderIsReadAgainAtTheNextStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.freshCore(app);
		SubtitleManager manager = new SubtitleManager(app);
		manager.startMonitoring();

		// The folder is deleted, as its observer reports it, and later made again with a subtitle.
		assertTrue(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.new_folder_subtitles)).delete());
		manager.onDeletedSubtitleDirectory();
		TestSupport.subtitle("Film");
		manager.startMonitoring();

		assertTrue(manager.hasSubtitles("Film"));
	}
}
