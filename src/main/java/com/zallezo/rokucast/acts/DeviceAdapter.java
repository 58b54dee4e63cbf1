/*
 * Renders each RokuDevice in the given list as a row showing its name, serial and address for a
 * DeviceAct list. Rows are recycled through a ViewHolder kept in the view tag, and missing values
 * are replaced by placeholder or localized strings.
 */
package com.zallezo.rokucast.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallezo.rokucast.R;
import com.zallezo.rokucast.RokuDevice;

import java.util.List;

/**
 * Class to list the known devices with their names, serial numbers and
 * addresses
 */
public class DeviceAdapter extends ArrayAdapter<RokuDevice> {

    /**
     * Caches the three TextViews of a row, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        TextView serialView;
        TextView addressView;
    }

    private final int layoutRes;
    private final LayoutInflater inflater;
    private final DeviceAct deviceAct;
    private final List<RokuDevice> devices;

    public DeviceAdapter(Context context, int layoutRes,
            List<RokuDevice> devices) {
        super(context, layoutRes, devices);
        // The context must be a DeviceAct; it supplies the inflater and the localized strings.
        this.deviceAct = (DeviceAct) context;
        this.inflater = (LayoutInflater) deviceAct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutRes;
        this.devices = devices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            // Only new rows are inflated and given a holder; a recycled convertView already
            // carries one in its tag.
            rowView = inflater.inflate(layoutRes, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.dName);
            viewHolder.serialView = (TextView) rowView.findViewById(R.id.dSNum);
            viewHolder.addressView = (TextView) rowView.findViewById(R.id.dAdrs);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.nameView.setText(devices.get(position).getName() == null ? "-" : devices.get(position).getName());
        // A null serial is shown as a manually added device; otherwise the serial is appended to
        // the serial_no label.
        holder.serialView.setText(devices.get(position).getSerial() == null ? deviceAct.getString(R.string.manually_added) : deviceAct.getString(R.string.serial_no) + devices.get(position).getSerial());
        // A null host shows ip_not_found; otherwise the host follows the ip_adrs label.
        holder.addressView.setText(devices.get(position).getHost() == null ? deviceAct.getString(R.string.ip_not_found) : deviceAct.getString(R.string.ip_adrs) + devices.get(position).getHost());
        return rowView;
    }
}
