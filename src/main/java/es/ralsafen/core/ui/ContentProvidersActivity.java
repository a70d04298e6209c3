/*
 * Lets the user pick which media stores are shared (internal storage and SD card, for photos,
 * music and videos), each through a checkbox backed by a boolean in the default SharedPreferences.
 * onResume calls updateData, which reads all six preferences and sets the checkboxes from them.
 * Each checkbox listener compares the new state with the stored value and, only when they differ,
 * saves the value, adds or removes a FileManager content observer for the matching MediaStore URI,
 * and asks the matching folder to reload its items. Because the listeners skip unchanged values,
 * setting the boxes from preferences on resume causes no writes or reloads.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes;

public class ContentProvidersActivity extends Activity {
	
	private static final String TAG = ContentProvidersActivity.class.getSimpleName();
	
	// CheckBox
	private CheckBox mCheckBoxInternalPhotos = null;
	/**
	 * All six boxes are assigned in onCreate and read again in updateData; onResume always runs
	 * after onCreate, so they are set by then.
	 */
	private CheckBox mCheckBoxSDCardPhotos = null;
	private CheckBox mCheckBoxInternalMusic = null;
	private CheckBox mCheckBoxSDCardMusic = null;
	private CheckBox mCheckBoxInternalVideos = null;
	private CheckBox mCheckBoxSDCardVideos = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// The layout must contain all six checkbox ids; a missing one leaves its field null and
		// the setOnCheckedChangeListener call below throws.
		setContentView(R.layout.layout_content_providers);
		
		mCheckBoxInternalPhotos = (CheckBox) findViewById(R.id.checkBox_photos_internal);
		mCheckBoxSDCardPhotos = (CheckBox) findViewById(R.id.checkBox_photos_sd_card);
		mCheckBoxInternalMusic = (CheckBox) findViewById(R.id.checkBox_music_internal);
		mCheckBoxSDCardMusic = (CheckBox) findViewById(R.id.checkBox_music_sd_card);
		mCheckBoxInternalVideos = (CheckBox) findViewById(R.id.checkBox_videos_internal);
		mCheckBoxSDCardVideos = (CheckBox) findViewById(R.id.checkBox_videos_sd_card);
		
		// Each of the six listeners follows the same pattern and differs only in preference key,
		// default resource, MediaStore URI, content type and folder.
		mCheckBoxInternalPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxInternalPhotos: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The default comes from the same boolean resource that updateData uses, so an
				// unset preference reads the same in both places.
				boolean isSharePhotosInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_PHOTOS, getResources().getBoolean(R.bool.preference_default_share_photos_internal));
				// This guard makes the listener a no-op when updateData calls setChecked, because
				// the checked state then equals the stored value. Example: stored false, user
				// ticks the box, true differs from false, so true is written and the observer is
				// added; if the box is later set to true from preferences, true equals true and
				// nothing happens.
				if(isSharePhotosInternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_PHOTOS, isChecked);
					// commit writes synchronously and returns only after the value is stored, so
					// the preference is saved before the observer change and the reload below.
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
						// The URI and content type passed here are the same pair passed to
						// removeContentObserver in the else branch.
						fileManager.addContentObserver(uri, IContentTypes.ContentType.IMAGES);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.IMAGES);
					}
					// The photo folder reloads after both adding and removing the observer, so its
					// item list follows the new choice either way.
					fileManager.getFolderPhotos().updateAllItemsFromAllUri();
				}
			}
			
		});
		
		// Same steps as the internal photos box, with the external photos preference and
		// MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
		mCheckBoxSDCardPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxSDCardPhotos: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean isSharePhotosExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_PHOTOS, getResources().getBoolean(R.bool.preference_default_share_photos_external));
				if(isSharePhotosExternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_PHOTOS, isChecked);
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						fileManager.addContentObserver(uri, IContentTypes.ContentType.IMAGES);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.IMAGES);
					}
					fileManager.getFolderPhotos().updateAllItemsFromAllUri();
				}
			}
			
		});
		
		// Music boxes use the AUDIO content type and reload the music folder instead of the photo
		// folder.
		mCheckBoxInternalMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxInternalMusic: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean isShareMusicInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_MUSIC, getResources().getBoolean(R.bool.preference_default_share_music_internal));
				if(isShareMusicInternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_MUSIC, isChecked);
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
						fileManager.addContentObserver(uri, IContentTypes.ContentType.AUDIO);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.AUDIO);
					}
					fileManager.getFolderMusic().updateAllItemsFromAllUri();
				}
			}
			
		});
		
		// Same steps as the internal music box, with the external music preference and
		// MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.
		mCheckBoxSDCardMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxExternalMusic: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean isShareMusicExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_MUSIC, getResources().getBoolean(R.bool.preference_default_share_music_external));
				if(isShareMusicExternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_MUSIC, isChecked);
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						fileManager.addContentObserver(uri, IContentTypes.ContentType.AUDIO);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.AUDIO);
					}
					fileManager.getFolderMusic().updateAllItemsFromAllUri();
				}
			}
			
		});
		
		// Video boxes use the VIDEO content type and reload the video folder.
		mCheckBoxInternalVideos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxInternalVideos: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean isShareVideosInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_VIDEOS, getResources().getBoolean(R.bool.preference_default_share_videos_internal));
				if(isShareVideosInternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_VIDEOS, isChecked);
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
						fileManager.addContentObserver(uri, IContentTypes.ContentType.VIDEO);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.VIDEO);
					}
					fileManager.getFolderVideos().updateAllItemsFromAllUri();
				}
			}
			
		});
		
		// Same steps as the internal video box, with the external video preference and
		// MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
		mCheckBoxSDCardVideos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "onCheckBoxExternalVideos: " + isChecked);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean isShareVideosExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_VIDEOS, getResources().getBoolean(R.bool.preference_default_share_videos_external));
				if(isShareVideosExternal != isChecked){
					
					// save the preference
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_VIDEOS, isChecked);
					editor.commit();
					
					FileManager fileManager = FileManager.getInstance(getApplicationContext());
					if(isChecked){
						// add observer
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						fileManager.addContentObserver(uri, IContentTypes.ContentType.VIDEO);
					}
					else {
						// remove observer
						Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						fileManager.removeContentObserver(uri, IContentTypes.ContentType.VIDEO);
					}
					fileManager.getFolderVideos().updateAllItemsFromAllUri();
				}
			}
			
		});
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reading the preferences on every resume lets the boxes reflect values changed while this
		// activity was paused.
		updateData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Reads each preference with its resource default and applies it to its checkbox; it changes
	 * no preferences and no observers itself.
	 */
	private void updateData(){
		Log.i(TAG, "updateData");
		// The activity context is used here and the application context in the listeners; both
		// return the same default preferences file, so the read values match what the listeners
		// wrote.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// videos
		boolean isShareVideosInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_VIDEOS, getResources().getBoolean(R.bool.preference_default_share_videos_internal));
		boolean isShareVideosExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_VIDEOS, getResources().getBoolean(R.bool.preference_default_share_videos_external));
		// music
		boolean isShareMusicInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_MUSIC, getResources().getBoolean(R.bool.preference_default_share_music_internal));
		boolean isShareMusicExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_MUSIC, getResources().getBoolean(R.bool.preference_default_share_music_external));
		// photos
		boolean isSharePhotosInternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_PHOTOS, getResources().getBoolean(R.bool.preference_default_share_photos_internal));
		boolean isSharePhotosExternal = preferences.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_PHOTOS, getResources().getBoolean(R.bool.preference_default_share_photos_external));
		
		// setChecked fires a box's listener only if its state changes, and then the listener's
		// guard sees a value equal to the stored one and returns without acting.
		mCheckBoxInternalPhotos.setChecked(isSharePhotosInternal);
		mCheckBoxSDCardPhotos.setChecked(isSharePhotosExternal);
		mCheckBoxInternalMusic.setChecked(isShareMusicInternal);
		mCheckBoxSDCardMusic.setChecked(isShareMusicExternal);
		mCheckBoxInternalVideos.setChecked(isShareVideosInternal);
		mCheckBoxSDCardVideos.setChecked(isShareVideosExternal);
	}
}
