/*
 * Adapter for the speed dialog: one text row per FFModel label, with the row whose label equals
 * the current speed shown in bold white on blue. Rows are plain TextViews built in code and
 * reused.
 */
package bg.vd.fastvid.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bg.vd.fastvid.model.FFModel;

import java.util.ArrayList;

/**
 * The speed dialog's list: one label per speed, with the row's current speed marked.
 */
public class Speed_Adapter extends BaseAdapter {

    Activity activity;
    ArrayList<FFModel> speeds;
    /**
     * Label of the current speed; compared by text with each row's label.
     */
    String current;

    public Speed_Adapter(Activity activity, ArrayList<FFModel> speeds, String current) {
        this.activity = activity;
        this.speeds = speeds;
        this.current = current;
    }

    @Override
    public int getCount() {
        return speeds.size();
    }

    @Override
    public Object getItem(int position) {
        return speeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old style, so every attribute below is set again on each call.
        TextView label = convertView == null ? new TextView(activity) : (TextView) convertView;
        String id = speeds.get(position).getId();
        // Never true when current is null, since equals(null) returns false.
        boolean selected = id.equals(current);
        label.setText(id);
        // Padding is in raw pixels and not scaled by Help.
        label.setPadding(24, 16, 24, 16);
        label.setTextSize(18);
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // White text on a blue background for the selected row; dark text on a transparent
        // background otherwise.
        label.setTextColor(selected ? 0xFFFFFFFF : 0xFF212121);
        label.setBackgroundColor(selected ? 0xFF1565C0 : 0x00000000);
        return label;
    }
}
