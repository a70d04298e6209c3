/*
 * Binds each help topic to a row and reports row taps by adapter position. The caller maps the
 * position back to a topic with getItem.
 */
package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.newui.help.IHelpItem;

import java.util.List;

/**
 * Help topics list: each row shows the topic's image and title. The list is the caller's own,
 * refilled in place before notifyDataSetChanged.
 */
public class HelpItemAdapter extends RecyclerView.Adapter<HelpItemAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final LayoutInflater inflater;
	private final List<IHelpItem> helpItems;
	private final OnItemClickListener listener;

	public HelpItemAdapter(Context context, List<IHelpItem> helpItems, OnItemClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.helpItems = helpItems;
		this.listener = listener;
	}

	/**
	 * @return the item at that position, null if there is none
	 */
	public IHelpItem getItem(int position) {
		// A stale position, such as one read after the list shrank, gives null instead of an
		// IndexOutOfBoundsException.
		if (position < 0 || position >= helpItems.size()) {
			return null;
		}
		return helpItems.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = inflater.inflate(R.layout.new_row_help_item, parent, false);
		final ViewHolder holder = new ViewHolder(row);
		// The listener is set once per holder rather than per bind, so it reads the holder's
		// current position at tap time.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				// NO_POSITION comes when a row is tapped while it is being removed or before a
				// data change is laid out; such taps are dropped.
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onItemClick(v, position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Both views get a fresh value on every bind, so a recycled row never keeps an earlier
		// topic's image or title.
		IHelpItem item = helpItems.get(position);
		holder.image.setImageResource(item.getResourceImage());
		holder.title.setText(item.getResourceTitle());
	}

	@Override
	public int getItemCount() {
		return helpItems.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;
		final TextView title;

		ViewHolder(View row) {
			super(row);
			image = (ImageView) row.findViewById(R.id.image);
			title = (TextView) row.findViewById(R.id.title);
		}
	}
}
