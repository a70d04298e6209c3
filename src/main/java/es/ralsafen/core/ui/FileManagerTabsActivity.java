/*
 * Builds a four-tab host for photos, music, videos and subtitles, where each tab launches its own
 * activity and shows a custom indicator view inflated from one shared tab layout. On create it
 * registers itself with the MediaServerCoreManager instance as both a media server listener and a
 * file manager listener, and on destroy it removes both registrations. All the listener callbacks
 * here are empty. switchTab selects a tab by its index, and the options menu starts the help
 * screen.
 */
package es.ralsafen.core.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.net.services.IMediaServerListener;

public class FileManagerTabsActivity extends TabActivity implements
		IMediaServerListener, IFileManagerListener {
	public static String SHOW_DIALOG = "show_dialog";
	public static String NUMBER_DIALOG = "number_dialog";
	private ProgressDialog mProgress;
	private int numberOfDialogs = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_tabs_layout);
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		// Undoes the two registrations made in initComponents, so each add on the manager has a
		// matching remove when the activity goes away.
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().removeFileManagerListener(this);
	}

	private void initComponents() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		// Registration happens here rather than in onResume, so the listeners stay attached for
		// the whole life of the activity until onDestroy, not just while it is in the foreground.
		mediaServerCoreManager.addMediaServerListener(this);
		mediaServerCoreManager.getFileManager().addFileManagerListener(this);
		Resources res = getResources(); 
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab
		
		// A tab's content is an Intent, so the TabHost starts the named activity inside this tab.
		// The tab tag is the localized label string.
		intent = new Intent().setClass(this, FileManagerPicturesActivity.class);
		spec = tabHost.newTabSpec(res.getString(R.string.label_photos))
						.setIndicator(res.getString(R.string.label_photos), res.getDrawable(R.drawable.ic_tab_picture))
						.setContent(intent);
		// This view replaces the label-and-drawable indicator set just above, because the later
		// setIndicator call on the same spec wins. Inflating with the tab widget as parent but
		// attachToRoot false gives the view the widget's layout params without adding it, and
		// addTab attaches it.
		View tabIndicatorPhotos = LayoutInflater.from(this).inflate(R.layout.layout_tab, getTabWidget(), false);
        TextView title = (TextView) tabIndicatorPhotos.findViewById(R.id.title);
        title.setText(res.getString(R.string.label_photos));
        ImageView icon = (ImageView) tabIndicatorPhotos.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_tab_picture);
        spec.setIndicator(tabIndicatorPhotos);
		// The order of addTab calls fixes the tab indices: photos 0, music 1, videos 2 and
		// subtitles 3.
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FileManagerMusicActivity.class);
		spec = tabHost.newTabSpec(res.getString(R.string.label_music))
				.setIndicator(res.getString(R.string.label_music), res.getDrawable(R.drawable.ic_tab_note))
						.setContent(intent);
		View tabIndicatorMusic = LayoutInflater.from(this).inflate(R.layout.layout_tab, getTabWidget(), false);
        TextView titleMusic = (TextView) tabIndicatorMusic.findViewById(R.id.title);
        titleMusic.setText(res.getString(R.string.label_music));
        ImageView iconMusic = (ImageView) tabIndicatorMusic.findViewById(R.id.icon);
        iconMusic.setImageResource(R.drawable.ic_tab_note);
        spec.setIndicator(tabIndicatorMusic);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FileManagerVideosActivity.class);
		spec = tabHost.newTabSpec(res.getString(R.string.label_videos))
				.setIndicator(res.getString(R.string.label_videos), res.getDrawable(R.drawable.ic_tab_movie))
						.setContent(intent);
		View tabIndicatorVideos = LayoutInflater.from(this).inflate(R.layout.layout_tab, getTabWidget(), false);
        TextView titleVideos = (TextView) tabIndicatorVideos.findViewById(R.id.title);
        titleVideos.setText(res.getString(R.string.label_videos));
        ImageView iconVideos = (ImageView) tabIndicatorVideos.findViewById(R.id.icon);
        iconVideos.setImageResource(R.drawable.ic_tab_movie);
        spec.setIndicator(tabIndicatorVideos);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, SubtitleBrowseActivity.class);
		spec = tabHost
				.newTabSpec(res.getString(R.string.label_subtitles))
				.setIndicator(res.getString(R.string.label_subtitles), res.getDrawable(R.drawable.ic_tab_subtitles))
						.setContent(intent);
		View tabIndicatorSubtitles = LayoutInflater.from(this).inflate(R.layout.layout_tab, getTabWidget(), false);
        TextView titleSubtitles = (TextView) tabIndicatorSubtitles.findViewById(R.id.title);
        titleSubtitles.setText(res.getString(R.string.label_subtitles));
        ImageView iconSubtitles = (ImageView) tabIndicatorSubtitles.findViewById(R.id.icon);
        iconSubtitles.setImageResource(R.drawable.ic_tab_subtitles);
        spec.setIndicator(tabIndicatorSubtitles);
		tabHost.addTab(spec);
		
		// Reset on every initComponents call, which here runs once from onCreate.
		numberOfDialogs = 0;
	}

	public void onServerStarted() {
	}

	@Override
	public void onServerStopping() {
	}

	public void onServerStoped() {
	}

	public void onServerError() {
	}

	/**
	 * tabId is a position in addTab order, so for example switchTab(2) selects the videos tab.
	 */
	public void switchTab(int tabId) {
		getTabHost().setCurrentTab(tabId);
	}

	public void onContentChanged(IContentTypes.ContentType aType) {

	}

	public void onStartRefreshContent(IContentTypes.ContentType aType) {

	}

	public void onFinnishRefreshContent(IContentTypes.ContentType aType) {

	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Reuses the pictures activity's menu resource for the host.
		inflater.inflate(R.menu.menu_file_manager_pictures_activity, menu);
		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_help) {
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(i);
		}
		// Returns false even after starting HelpActivity, so the item is reported as not consumed
		// and normal menu processing continues.
		return false;
	}

	public void onServerStarting() {
		
	}

	@Override
	public void onContentProvidersChanged(IContentTypes.ContentType aType) {
		
	}
}
