/*
 * Four-tab files screen; the title array and createTab must keep the same order, so position n's
 * title matches position n's fragment.
 */
package es.ralsafen.core.newui.fragment.file_manager;

import android.support.v4.app.Fragment;

import es.ralsafen.core.R;
import es.ralsafen.core.newui.fragment.TabsFragment;

/**
 * Files screen: a tab each for pictures, music, videos and subtitles.
 */
public class FilesManagerFragment extends TabsFragment {

	public FilesManagerFragment() {
		super(new int[] {R.string.new_label_photos, R.string.new_label_music, R.string.new_label_videos, R.string.label_subtitles});
	}

	@Override
	protected Fragment createTab(int position) {
		switch (position) {
			case 0:
				return new FileManagerPicturesFragment();
			case 1:
				return new FileManagerMusicFragment();
			case 2:
				return new FileManagerVideosFragment();
			// Position 3 lands here; the adapter never asks past 3 because the title array has
			// four entries.
			default:
				return new FileManagerSubtitlesFragment();
		}
	}
}
