/*
 * Shows scanned connection devices in a RecyclerView, with an optional header row. All known
 * devices are kept in devices, and every change goes through notifyChanges, which rebuilds
 * showedDevices by applying the optional filter and sorting by a computed priority, then refreshes
 * the view. add logs each scan result and registers it with the connection context before update
 * decides whether to insert, replace or ignore it. When a header exists, positions given to the
 * binder are shifted by one.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER_VIEW = 1;
    public static final int TYPE_DEVICE = 2;

    /**
     * Every device known to the adapter, in arrival order; it is never bound directly.
     */
    private final List<Device> devices = new ArrayList<>();
    /**
     * Filtered and sorted copy that adapter positions refer to; only notifyChanges rebuilds it.
     */
    private final List<Device> showedDevices = new ArrayList<>();
    private final LayoutInflater inflater;
    @Nullable
    private OnItemClickListener onItemClickListener;
    @Nullable
    private Filter filter;
    /**
     * Sorts by descending priority, since it subtracts lhs from rhs. GPS returns 100 at once;
     * otherwise BT and BLE score 2 and Wi-Fi 1, a suitable device adds 4 plus 4 more if not from
     * history, and any device from history adds 2. A suitable new BT adapter scores 10, a suitable
     * BT from history 8, an unsuitable Wi-Fi from history 3. Collections.sort is stable, so ties
     * keep their order in devices.
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device lhs, Device rhs) {
            return getPriority(rhs) - getPriority(lhs);
        }

        private int getPriority(Device device) {
            int priority = 0;
            switch (device.getType()) {
                // Bluetooth and Bluetooth LE adapters
                case Device.TYPE_BT:
                case Device.TYPE_BLE:
                    priority += 2;
                    break;
                // Wi-Fi adapter
                case Device.TYPE_WIFI:
                    priority += 1;
                    break;
                // GPS always comes first
                case Device.TYPE_GPS:
                    return 100;
                default:
                    break;
            }
            if (device.isSuitable()) {
                priority += 4;
                if (!device.isFromHistory()) {
                    priority += 4;
                }
            }
            if (device.isFromHistory()) {
                priority += 2;
            }
            return priority;
        }
    };

    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The header comes from overriding hasHeaderView and getHeaderView; this call only rebuilds
     * and refreshes the list.
     */
    public void setHeaderView(@LayoutRes int headerView) {
        notifyChanges();
    }

    public void setFilter(@Nullable Filter filter) {
        this.filter = filter;
        notifyChanges();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeaderView() && position == 0) {
            return TYPE_HEADER_VIEW;
        }
        return TYPE_DEVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder is a plain RecyclerView.ViewHolder, so the instanceof check in
        // onBindViewHolder leaves it unbound.
        if (viewType == TYPE_HEADER_VIEW && hasHeaderView()) {
            return new RecyclerView.ViewHolder(getHeaderView(inflater, parent)) {
            };
        }
        return new ViewHolder(inflater.inflate(R.layout.common_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Subtracts the header row, so with a header, position 1 maps to showedDevices index
            // 0. The click listener keeps the device bound here.
            final Device item = getItem(position - (hasHeaderView() ? 1 : 0));
            viewHolder.bind(item);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    private Device getItem(int position) {
        return showedDevices.get(position);
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list have
     * no effect here.
     */
    public void setDevices(List<Device> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyChanges();
    }

    @Override
    public int getItemCount() {
        final int size = showedDevices.size();
        return (hasHeaderView() ? 1 : 0) + size;
    }

    /**
     * Both hooks default to no header; a subclass that returns true from hasHeaderView must also
     * return a view here.
     */
    protected View getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected boolean hasHeaderView() {
        return false;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void addNew(Device newDevice) {
        devices.add(newDevice);
        notifyChanges();
    }

    private void notifyChanges() {
        showedDevices.clear();

        for (Device device : devices) {
            if (filter == null || filter.shouldShow(device)) {
                showedDevices.add(device);
            }
        }

        Collections.sort(showedDevices, deviceComparator);

        notifyDataSetChanged();
    }

    /**
     * Every call is logged and passed to the connection context, even when the device is already
     * in the list.
     */
    public void add(Device newDevice) {
        addToRawLog(inflater.getContext(), newDevice);
        update(newDevice);
    }

    private void addToRawLog(Context context, Device device) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS;
        // The GPS provider state is read only for the log line.
        isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        ConnectionContext.getConnectionContext().addAvailableDevices(device);
        Logger.rawData(context, "scan result", device.toString() + "; isGps = " + isGPS);
    }

    /**
     * An entry equal to newDevice is replaced only when the new name is non-null and differs, or
     * when the old entry came from history; it is removed, the list is refreshed, then newDevice
     * is appended to the end of devices and refreshed again. Otherwise an existing entry is kept
     * with no refresh, and an unknown device is appended.
     */
    public void update(Device newDevice) {
        int oldDeviceIndex = devices.indexOf(newDevice);

        if (oldDeviceIndex != -1) {
            Device oldDevice = devices.get(oldDeviceIndex);
            if ((newDevice.getName() != null
                    && !newDevice.getName().equals(oldDevice.getName()))
                    || oldDevice.isFromHistory()) {
                if (devices.remove(newDevice)) {
                    notifyChanges();
                    addNew(newDevice);
                }
            }
        } else {
            addNew(newDevice);
        }
    }

    public void clear() {
        devices.clear();
        notifyChanges();
    }

    public interface OnItemClickListener {
        void onItemClick(Device device);
    }

    public interface Filter {
        boolean shouldShow(Device device);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView deviceName;
        private final TextView deviceAddress;
        private final ImageView suitableDeviceIcon;
        private final ImageView deviceTypeIcon;

        ViewHolder(View itemView) {
            super(itemView);

            deviceName = itemView.findViewById(R.id.device_name);
            deviceAddress = itemView.findViewById(R.id.device_address);
            suitableDeviceIcon = itemView.findViewById(R.id.suitable_device_icon);
            deviceTypeIcon = itemView.findViewById(R.id.device_type_icon);
        }

        void bind(Device item) {

            switch (item.getType()) {
                case Device.TYPE_BT:
                case Device.TYPE_BLE:
                    deviceTypeIcon.setImageResource(R.drawable.ic_bluetooth_white_36dp);
                    break;
                case Device.TYPE_WIFI:
                    deviceTypeIcon.setImageResource(R.drawable.ic_wifi_white_36dp);
                    break;
                case Device.TYPE_GPS:
                    deviceTypeIcon.setImageResource(R.drawable.ic_gps_fixed_white_36dp);
                    break;
            }

            // The suitable-device mark is never shown for GPS (TYPE_GPS). A device from history gets
            // a faded mark.
            suitableDeviceIcon.setVisibility((item.isSuitable() && item.getType() != Device.TYPE_GPS) ? View.VISIBLE : View.GONE);
            // View.setAlpha needs API 11, so older devices skip the fading.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                suitableDeviceIcon.setAlpha(item.isFromHistory() ? 0.2f : 1f);
            }

            // BLE devices get a " (BLE)" suffix to set them apart from classic Bluetooth entries,
            // which share the same icon.
            deviceName.setText(String.format(
                    "%s%s",
                    item.getName(),
                    item.getType() == Device.TYPE_BLE ? " (BLE)" : ""));

            String address = item.getAddress();
            deviceAddress.setText(address);
            // The address line is hidden when the address is empty or when the device reports
            // itself as the current unknown network device.
            deviceAddress.setVisibility(TextUtils.isEmpty(address)
                    || item.isCurrentUnknownNetworkDevice() ? View.GONE : View.VISIBLE);
        }
    }
}
