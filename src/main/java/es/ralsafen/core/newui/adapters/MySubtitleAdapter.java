package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;

import java.util.ArrayList;

/**
 * Subtitles list: name and a check box showing whether the subtitle is selected. The adapter only
 * reports taps; the caller changes the subtitle. The list is the caller's own.
 */
public class MySubtitleAdapter extends RecyclerView.Adapter<MySubtitleAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		/**
		 * @param view the row, whose child at index 3 is the check box
		 * @param isChecked the check box state after the tap
		 */
		void onCheckBoxChanged(View view, int position, boolean isChecked);
	}

	private final LayoutInflater inflater;
	private final ArrayList<ISubtitle> subtitles;
	private final OnItemClickListener listener;

	public MySubtitleAdapter(Context context, ArrayList<ISubtitle> subtitles, OnItemClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.subtitles = subtitles;
		this.listener = listener;
	}

	/**
	 * @return the subtitle at that position, null if there is none
	 */
	public ISubtitle getItem(int position) {
		if (position < 0 || position >= subtitles.size()) {
			return null;
		}
		return subtitles.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = inflater.inflate(R.layout.new_row_subtitle, parent, false);
		final ViewHolder holder = new ViewHolder(row);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onItemClick(v, position);
				}
			}
		});
		// A click listener rather than onCheckedChanged, which binding a recycled row would fire.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onCheckBoxChanged(holder.itemView, position, holder.checkBox.isChecked());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ISubtitle subtitle = subtitles.get(position);
		holder.name.setText(subtitle.getName());
		holder.checkBox.setChecked(subtitle.isSelected());
	}

	@Override
	public int getItemCount() {
		return subtitles.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView name;
		final CheckBox checkBox;

		ViewHolder(View row) {
			super(row);
			name = (TextView) row.findViewById(R.id.name);
			checkBox = (CheckBox) row.findViewById(R.id.checkbox);
		}
	}
}
