package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.IItem;

import java.util.ArrayList;

/**
 * Base of the file manager adapters: folders are the groups and their files the children, each
 * row with a check box showing whether it is shared. Subclasses only choose the file's picture.
 * The folder list is the caller's own, refilled in place before notifyDataSetChanged.
 */
public abstract class MyExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Thumbnail size in pixels, as in the old file manager screens.
	 */
	private static final int THUMBNAIL_SIZE = 80;

	public interface OnItemClickListener {
		/**
		 * The user ticked or unticked the item; the item itself is left unchanged.
		 */
		void onUpdateItem(IItem item);

		/**
		 * The user tried a feature this version does not have; the check box was reverted.
		 */
		void onFeatureDisable(FeatureManager.Features feature);
	}

	protected final Context context;
	private final ArrayList<IFolder> folders;
	private final OnItemClickListener listener;

	public MyExpandableAdapter(Context context, ArrayList<IFolder> folders, OnItemClickListener listener) {
		this.context = context;
		this.folders = folders;
		this.listener = listener;
	}

	/**
	 * Sets the file's picture in its row. Rows are recycled, so an image must be set every time.
	 */
	protected abstract void loadImage(IFile file, ImageView image);

	/**
	 * Scales a decoded picture to the thumbnail size and recycles the original.
	 * @return the thumbnail, null if there was no picture
	 */
	protected static Bitmap toThumbnail(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		// Square, so the picture's proportions are not kept. The size is in pixels, not
		// density-independent units.
		Bitmap thumbnail = Bitmap.createScaledBitmap(picture, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
		// createScaledBitmap can hand back the same bitmap when it already has that size.
		// Recycling it then would break the thumbnail returned.
		if (thumbnail != picture) {
			picture.recycle();
		}
		return thumbnail;
	}

	@Override
	public IFolder getGroup(int groupPosition) {
		return folders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return folders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public IFile getChild(int groupPosition, int childPosition) {
		// The files are listed again on each call; listAllFiles keeps its order between calls.
		return folders.get(groupPosition).listAllFiles().get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each count lists the folder again. This and getChild must see the same list for
		// positions to match.
		return folders.get(groupPosition).listAllFiles().size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.new_row_expandable_group, parent, false);
		}

		// convertView may have shown another folder, so every field is set again.
		IFolder folder = getGroup(groupPosition);
		((TextView) row.findViewById(R.id.name)).setText(folder.getName());
		bindCheckBox((CheckBox) row.findViewById(R.id.checkbox), folder);

		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.new_row_expandable_child, parent, false);
		}

		IFile file = getChild(groupPosition, childPosition);
		((TextView) row.findViewById(R.id.name)).setText(file.getName());
		loadImage(file, (ImageView) row.findViewById(R.id.image));
		bindCheckBox((CheckBox) row.findViewById(R.id.checkbox), file);

		return row;
	}

	/**
	 * Shows the item's shared state and reports the user's taps. A click listener rather than
	 * onCheckedChanged, which binding a recycled row would fire.
	 */
	private void bindCheckBox(final CheckBox checkBox, final IItem item) {
		checkBox.setChecked(item.isShared());
		// Replaced on each bind, so the listener always refers to the item the row shows now.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckBoxClicked(checkBox, item);
			}
		});
	}

	private void onCheckBoxClicked(CheckBox checkBox, IItem item) {
		// Without the feature the tap is undone and the upgrade is offered instead.
		if (!FeatureManager.getInstance(context).isFeatureEnabled(FeatureManager.Features.DISABLED_FILES)) {
			// By click time the box has already toggled. This puts it back to match the item as it
			// still is.
			checkBox.setChecked(!checkBox.isChecked());
			if (listener != null) {
				listener.onFeatureDisable(FeatureManager.Features.DISABLED_FILES);
			}
			return;
		}

		// The caller's task flips and stores the shared flag.
		if (listener != null) {
			// The box now shows the tapped state while item.isShared() is unchanged, until the
			// caller refreshes and the row is bound again.
			listener.onUpdateItem(item);
		}
	}
}
