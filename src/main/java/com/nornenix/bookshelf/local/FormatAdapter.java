/*
 * Grid adapter that lists format labels and marks the one equal to the stored choice as selected.
 * The choice lives in the preferences file "prefercelocalbookformat" under key "localformat", the
 * same entry FormatPopup reads when it is built, so a choice saved here becomes the initial one
 * next time. setSelectedFormat redraws the rows and then saves, and getView stores each row's
 * format in its ViewHolder tag, where FormatPopup's click handler reads it back.
 */
package com.nornenix.bookshelf.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.Logger;

public class FormatAdapter extends BaseAdapter {

	private SharedPreferences prefs;
	private String[] formats;
	private String selectedFormat;
    private Context context;
	private LayoutInflater inflater;

	private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return FormatAdapter.class.getSimpleName();
		}
	};

	/**
	 * Row tag; format is read back in FormatPopup.onItemClick to know which label was tapped.
	 */
	public class ViewHolder {
		TextView categoryName;
		String format;
	}

    private void saveSelectedFormat() {
        SharedPreferences.Editor edit = context.getSharedPreferences("prefercelocalbookformat", 0).edit();
        edit.putString("localformat", selectedFormat);
        edit.commit();
    }

	public FormatAdapter(Context con, String[] formats) {
		context = con;
		this.formats = formats;
		prefs = context.getSharedPreferences("prefercelocalbookformat", 0);
		// formats must be non-empty: when nothing is stored the first label becomes the default,
		// so a zero-length array throws here.
		selectedFormat = prefs.getString("localformat", formats[0]);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedFormat(String newFormat) {
		selectedFormat = newFormat;
		notifyDataSetChanged();
		// notifyDataSetChanged makes getView run again so the selected flag moves to the new
		// label; commit then writes the preference synchronously.
		saveSelectedFormat();
	}

	@Override
	public int getCount() {
		return formats.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int cur, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse their holder, so text, format and selected state are all rebound
		// below on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.localbook_pop_format_item, null);
			holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.categoryName.setText(formats[cur]);
		holder.format = formats[cur];
		Logger.d(logConfig, "Adapter select current format:" + selectedFormat + ";Position:" + cur);
		if (formats[cur].equals(selectedFormat)) {
			holder.categoryName.setSelected(true);
		} else {
			holder.categoryName.setSelected(false);
		}
		return convertView;
	}
}
