/*
 * Tests the Files screen of MainActivity on the media and the subtitle that TestSupport sets up
 * before starting the app. The tab helper builds a new MainActivity, switches the Files fragment's
 * pager to a tab and returns that tab's page. The layout helper then measures a list so it creates
 * its rows, and rows reads their names. The tests check the music tab's albums and songs, that
 * unchecking an album unshares it in the database and the content tree, and that a subtitle's
 * checkbox stores it. They also check that sharing flags pass between a folder and its files and
 * are kept across a restart.
 */
package es.ralsafen.core.newui.fragment.file_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import es.alvato.newui.activities.MainActivity;
import es.ralsafen.core.R;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.RootFolder;
import es.ralsafen.core.filemanager.database.FileDataBaseHandler;
import es.ralsafen.core.filemanager.database.FileSubtitlesDataBaseHandler;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;

/**
 * The Files screen as MainActivity shows it: what is shared, chosen folder by folder and file by
 * file, with the MediaStore of TestSupport's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesManagerFragmentTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.media();
		TestSupport.subtitle("Trip");
		app = TestSupport.start();
	}

	/** Shows the Files screen, with its four tabs, at the given tab and returns that tab's view. */
	private static View tab(int position) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment files = activity.getSupportFragmentManager().findFragmentByTag("Files");
		// The Files fragment must show four tabs before one is picked.
		assertEquals(4, ((TabLayout) files.getView().findViewById(R.id.tabs)).getTabCount());
		ViewPager pager = files.getView().findViewById(R.id.pager);
		pager.setCurrentItem(position);
		// Idling lets the pager create the page fragment for the new tab.
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<item id>,
		// and the item id is the position by default.
		return files.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	/** Lays the list out as the screen would. */
	private static void layout(View list) {
		// Exact specs give the list a fixed 480 by 2000 size, tall enough for the rows these tests
		// read; without a layout the list has no child views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** The texts of the list's rows, as shown. */
	private static List<String> rows(ExpandableListView list) {
		layout(list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return rows;
	}

	@Test
	public void theMusicListShowsTheAlbumsAndTheirSongs() {
		ExpandableListView list = tab(1).findViewById(R.id.expandableListViewFolders);
		assertEquals(List.of("First", "Second"), rows(list));

		list.expandGroup(0);
		// Expanding the first album puts its two songs right after it.
		assertEquals(List.of("First", "Alpha", "Beta", "Second"), rows(list));
	}

	@Test
	public void uncheckingAFolderUnsharesItInTheDatabaseAndTheContentTree() {
		MediaStoreContent content = TestSupport.content(app);
		ExpandableListView list = tab(1).findViewById(R.id.expandableListViewFolders);
		// Called for its layout, so the first row exists before its checkbox is taken.
		rows(list);
		CheckBox first = list.getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(first.isChecked());

		first.performClick();
		TestSupport.idleUntil(() -> content.getRootContainer().getMusicContainer().getAllMusicContainer().getItems().size() == 1);

		assertEquals("Gamma", content.getRootContainer().getMusicContainer().getAllMusicContainer().getItems().get(0).getTitle());
		// The file's URI is the message, so a failing check names the file.
		for (IFile file : new FileDataBaseHandler(app).getAllFilesByTypeReturnHashMap(IContentTypes.ContentType.AUDIO).values()) {
			// Gamma (13) is in the other album.
			assertEquals(file.getUri().toString(), file.getID() == 13, file.isShared());
		}
		// The checkbox is looked up again after the list refreshes.
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
	}

	@Test
	public void selectingASubtitleStoresIt() {
		RecyclerView list = tab(3).findViewById(R.id.my_recycler_view);
		layout(list);
		View row = list.getChildAt(0);
		assertEquals("Trip", ((TextView) row.findViewById(R.id.name)).getText().toString());

		// Nothing is idled after the click, so the write must be done within it.
		row.findViewById(R.id.checkbox).performClick();

		List<ISubtitle> stored = new FileSubtitlesDataBaseHandler(app).getAllSubtitleFiles();
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isSelected());
	}

	@Test
	public void aFoldersFlagReachesItsFilesAndAFileItsFolderAndBothSurviveARestart() {
		RootFolder music = FileManager.getInstance(app).getFolderMusic();
		IFolder first = music.getFolderByName("First");

		// Unsharing First leaves its files unshared and one music file shared.
		first.setShared(false, true);
		for (IFile file : first.listAllFiles()) {
			assertFalse(file.isShared());
		}
		assertEquals(1, music.listFilesShared().size());

		IFile alpha = first.listAllFiles().get(0);
		// Sharing one file marks its folder shared again and brings the shared count to two.
		alpha.setShared(true, true);
		assertTrue(first.isShared());
		assertEquals(2, music.listFilesShared().size());

		// A second start reads the flags back: Alpha stays shared, and the second file of First
		// does not.
		app = TestSupport.start();
		first = FileManager.getInstance(app).getFolderMusic().getFolderByName("First");
		assertTrue(first.listAllFiles().get(0).isShared());
		assertFalse(first.listAllFiles().get(1).isShared());
	}
}
