/*
 * Shows ListItem rows with a name, address and icon. A ViewHolder stored in each row view's tag
 * lets recycled views skip looking up their three child views again.
 */
package com.zallezo.rokucast.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.rokucast.ListItem;
import com.zallezo.rokucast.R;

import java.util.List;

public class PageListAdapter extends ArrayAdapter<ListItem>
{
    private final MainAct activity;
    private final List<ListItem> items;
    private final LayoutInflater inflater;
    private final int layoutRes;
    public PageListAdapter(Context context, int layoutRes, List<ListItem> items)
    {
        super(context, layoutRes, items);
        // The context must be a MainAct, because any other context fails this cast.
        this.activity = (MainAct) context;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no view is offered for reuse, and its holder is kept in
            // the tag for later calls.
            convertView = inflater.inflate(this.layoutRes, null);
            holder = new PageListAdapter.ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.bName);
            holder.address = (TextView)convertView.findViewById(R.id.bAdrs);
            holder.icon = (ImageView)convertView.findViewById(R.id.favIcon);
            convertView.setTag(holder);
        } else {
            holder = (PageListAdapter.ViewHolder)convertView.getTag();
        }
        // A null name or address is shown as a dash.
        holder.title.setText(items.get(position).getName() != null ? items.get(position).getName() : "-");
        holder.address.setText(items.get(position).getAddress() != null ? items.get(position).getAddress() : "-");

        // Items without an icon get the bundled favicon. The image is set on every call, so a
        // recycled row never keeps an earlier item's icon.
        if (items.get(position).getIcon() == null) {
            holder.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.favicon));
        } else {
            holder.icon.setImageBitmap(items.get(position).getIcon());
        }
        return convertView;
    }

    static class ViewHolder{
        TextView title;
        TextView address;
        ImageView icon;
    }
}
