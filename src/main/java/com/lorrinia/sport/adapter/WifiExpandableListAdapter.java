/*
 * Binds a two-group network list: group 0 holds the current network's name, or a phone network
 * label when none is usable, and group 1 lists scan results followed by saved names shown as
 * offline. getChildrenCount does more than count: it marks scan results whose names are in the
 * saved list and rebuilds offlineNames. getChild and getChildView then read offlineNames through
 * toSavedIndex, so the count must be asked for before rows are bound or looked up. A second group
 * exists only when either list has entries. The adapter holds the caller's lists directly, so
 * their contents at count time decide the rows.
 */
package com.lorrinia.sport.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.model2.ScanWifiInfo;
import com.meltelin.un.tool.util.UNLog;

import java.util.ArrayList;
import java.util.List;

public class WifiExpandableListAdapter extends BaseExpandableListAdapter {

    public static final String TAG = "WifiExpendableListAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Name shown in group 0; a null or empty value falls back to the phone network label.
     */
    private String connectedName;
    /**
     * Scan results. getChildrenCount sets their saved flag, which getChildView turns into the
     * saved or protected text.
     */
    private List<ScanWifiInfo> searchedDevices;
    /**
     * Saved network names, taken from the offlineSavedWiFi argument and compared by name against
     * scan results.
     */
    private List<String> savedDevices;
    /**
     * Scan entry being bound in the current getChildView call; it holds no state between calls.
     */
    private ScanWifiInfo currentDevice;
    private WifiGroupHolder groupHolder;
    private WifiChildHolder childHolder;
    /**
     * Saved names also found in this list are left out of offlineNames.
     */
    private List<String> excludedNames;
    /**
     * Saved names shown as offline rows. It is null until getChildrenCount first builds it for
     * group 1 with saved names, and each such later count clears and refills it.
     */
    private List<String> offlineNames;

    public WifiExpandableListAdapter(Context context, String ssid,
                                     List<ScanWifiInfo> searchedWiFis, List<String> scannedNames,
                                     List<String> offlineSavedWiFi) {
        // The lists are stored as given, not copied, and offlineNames is left unset here.
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.connectedName = ssid;
        this.searchedDevices = searchedWiFis;
        savedDevices = offlineSavedWiFi;
        this.excludedNames = scannedNames;
    }

    public void setConnectedName(String name) {
        // No change notification is sent here, so the new name appears on the next bind.
        connectedName = name;
    }

    /**
     * For group 1, positions below searchedDevices.size() are scan results. Later positions map
     * into offlineNames through toSavedIndex. offlineNames is filled by getChildrenCount, so that must
     * run before these lookups.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            // Unlike getChildView, this returns any non-empty name as it is, without the extra
            // "unknown" and "0x" checks.
            if (connectedName != null && !"".equals(connectedName)) {
                return connectedName;
            } else {
                return context.getResources().getString(R.string.phone_network);
            }
        } else {
            if (searchedDevices != null && searchedDevices.size() > 0) {
                if (savedDevices != null && savedDevices.size() > 0) {
                    if (childPosition >= searchedDevices.size()) {
                        return offlineNames.get(toSavedIndex(childPosition));
                    } else {
                        return searchedDevices.get(childPosition).getName();
                    }
                } else {
                    return searchedDevices.get(childPosition).getName();
                }
            } else {
                if (savedDevices != null && savedDevices.size() > 0) {
                    // With no scan results, the position indexes offlineNames directly.
                    return offlineNames.get(childPosition);
                } else {
                    // Both lists are empty, so there is no row to return.
                    return null;
                }
            }
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        childHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_child_item, null);
            childHolder = new WifiChildHolder();
            childHolder.background = (RelativeLayout) convertView.findViewById(R.id.file_child_bg);
            childHolder.nameView = (TextView) convertView
                    .findViewById(R.id.wifi_child_name);
            childHolder.stateView = (TextView) convertView
                    .findViewById(R.id.wifi_child_state);
            childHolder.lockIcon = (ImageView) convertView
                    .findViewById(R.id.wifi_child_lock);
            childHolder.levelIcon = (ImageView) convertView
                    .findViewById(R.id.wifi_child_level);
            convertView.setTag(childHolder);
        } else {
            childHolder = (WifiChildHolder) convertView.getTag();
        }

        // The last child uses its own background selector, and other rows use the regular one.
        if (isLastChild == true) {
            //set last item background
            childHolder.background.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.file_last_item_bg_selector));
        } else {
            childHolder.background.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.file_item_bg_selector));
        }
        if (groupPosition == 0) {
            childHolder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            // A name containing "unknown" or equal to "0x" is treated like a missing one and
            // replaced by the phone network label.
            if (connectedName != null && !"".equals(connectedName)
                    && !connectedName.contains("unknown") && !"0x".equals(connectedName)) {
                childHolder.nameView.setText(connectedName);
            } else {
                childHolder.nameView.setText(context.getResources().getString(R.string.phone_network));
            }
            // Group 0 rows show only the name, so the state text and both icons are hidden.
            childHolder.stateView.setVisibility(View.GONE);
            childHolder.lockIcon.setVisibility(View.GONE);
            childHolder.levelIcon.setVisibility(View.GONE);
        } else {
            // Positions inside the scan list get the full scan row. Later positions, or any
            // position when there are no scan results, fall to the offline branch.
            if (searchedDevices != null && childPosition < searchedDevices.size()) {
                childHolder.nameView.setGravity(Gravity.BOTTOM);
                childHolder.stateView.setVisibility(View.VISIBLE);
                childHolder.lockIcon.setVisibility(View.VISIBLE);
                childHolder.levelIcon.setVisibility(View.VISIBLE);
                currentDevice = searchedDevices.get(childPosition);
                childHolder.nameView.setText(currentDevice.getName());
                // getChildrenCount sets this flag to true for names found in the saved list and
                // never clears it, so an entry once matched keeps the saved text.
                if (currentDevice.isSaved()) {
                    childHolder.stateView.setText(context.getResources().getString(
                            R.string.saved));
                } else {
                    childHolder.stateView.setText(context.getResources().getString(
                            R.string.wifi_protected));
                }
                // The lock icon was made visible above and is hidden here again for unlocked
                // networks.
                if (currentDevice.isLocked()) {
                    childHolder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    childHolder.lockIcon.setVisibility(View.GONE);
                }
                // signal level: 0 low, 1 mid, 2 high
                switch (currentDevice.getLevel()) {
                    case 0: {
                        childHolder.levelIcon.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.wifi_lv_low));
                    }
                    break;
                    case 1: {
                        childHolder.levelIcon.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.wifi_lv_mid));
                    }
                    break;
                    case 2: {
                        childHolder.levelIcon.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.wifi_lv_high));
                    }
                    break;
                    // Any level outside 0 to 2 gets the high signal icon.
                    default: {
                        childHolder.levelIcon.setBackgroundDrawable(context
                                .getResources().getDrawable(
                                        R.drawable.wifi_lv_high));
                    }
                    break;
                }
            } else {
                // Offline rows show the name and state text but no lock or signal icon.
                childHolder.nameView.setGravity(Gravity.BOTTOM);
                childHolder.stateView.setVisibility(View.VISIBLE);
                childHolder.lockIcon.setVisibility(View.GONE);
                childHolder.levelIcon.setVisibility(View.GONE);
                // offlineNames is built in getChildrenCount. While it is null the name and state
                // texts are not set, so a recycled row keeps its old text.
                if (offlineNames == null) {
                    UNLog.debug_print(3, TAG,
                            "getchildview tmpSavedUids == null!");
                } else {
                    int tmpPosition = toSavedIndex(childPosition);
                    childHolder.nameView.setText(offlineNames.get(tmpPosition));
                    childHolder.stateView.setText(context.getResources().getString(
                            R.string.offline));
                }
            }
        }
        return convertView;
    }

    /**
     * Converts a group 1 position into an index in offlineNames. For example, with 3 searched
     * networks, position 4 becomes saved index 1. With no searched networks the position is used
     * unchanged.
     */
    private int toSavedIndex(int index) {
        // A null or empty scan list means group 1 holds only offline rows, so no offset is needed.
        if (searchedDevices == null || searchedDevices.size() == 0) {
            return index;
        } else {
            return index - searchedDevices.size();
        }
    }

    /**
     * Besides counting, this rebuilds offlineNames (saved names minus excludedNames) and marks
     * scanned networks that are also saved. For group 1 the count is searched plus saved, minus
     * one for each scanned name also in the saved list. For example, 3 searched and 2 saved with 1
     * overlap gives 4. Group 0 always reports no children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 1) {
            int childs = 0;
            if (searchedDevices == null || searchedDevices.size() == 0) {
                if (savedDevices == null || savedDevices.size() == 0) {
                    // There are no rows at all, and offlineNames keeps whatever it held from an
                    // earlier count.
                    childs = 0;
                    UNLog.debug_print(0, TAG,
                            "getChildrenCount both savedDevices and searchedDevis are zero！");
                } else {
                    UNLog.debug_print(0, TAG,
                            "getChildrenCount only have savedDevices：" + savedDevices.size());
                    // The count is the full saved list size, taken before excluded names are
                    // filtered out below.
                    childs = savedDevices.size();
                    // The list object is reused across counts, and clearing it drops names from
                    // the previous count.
                    if (offlineNames == null) {
                        offlineNames = new ArrayList<String>();
                    } else {
                        offlineNames.clear();
                    }
                    // With no scan results, offlineNames is the saved list in order, skipping
                    // excluded names.
                    for (int i = 0; i < childs; i++) {
                        if (excludedNames != null
                                && excludedNames.contains(savedDevices.get(i))) {
                            continue;
                        }
                        offlineNames.add(savedDevices.get(i));
                    }
                }
            } else {
                if (savedDevices == null || savedDevices.size() == 0) {
                    UNLog.debug_print(0, TAG,
                            "getChildrenCount only have searchedWiFis：" + searchedDevices.size());
                    // Only scan results are present, so offlineNames is neither built nor cleared
                    // here.
                    childs = searchedDevices.size();
                } else {
                    // The count starts from the sum and drops one for each scan result whose name
                    // is also saved; with 5 scanned, 3 saved and 2 shared names the count is 5 + 3
                    // - 2 = 6.
                    childs = searchedDevices.size() + savedDevices.size();
                    int searchLen = searchedDevices.size();
                    if (offlineNames == null) {
                        offlineNames = new ArrayList<String>();
                    } else {
                        offlineNames.clear();
                    }
                    ScanWifiInfo scanWifi;
                    for (int i = 0; i < searchLen; i++) {
                        scanWifi = searchedDevices.get(i);
                        // Name matching uses List.contains, so it is exact, case-sensitive string
                        // equality.
                        if (savedDevices.contains(scanWifi.getName())) {
                            childs--;
                            scanWifi.setSaved(true);
                            continue;
                        }
                    }
                    int savedLen = savedDevices.size();
                    // This loop filters only by excludedNames, not by the scan matches found
                    // above.
                    for (int i = 0; i < savedLen; i++) {
                        if (excludedNames != null
                                && excludedNames.contains(savedDevices.get(i))) {
                            continue;
                        }
                        offlineNames.add(savedDevices.get(i));
                    }
                    UNLog.debug_print(0, TAG,
                            "getChildrenCount both savedDevices and searchedDevis are here count = " + childs);
                }
            }
            return childs;
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // There are two groups when either list has an entry, for example 0 scanned and 1 saved
        // gives 2. With both lists empty or null, only group 0 remains.
        int groups = 1;
        if ((searchedDevices != null && searchedDevices.size() > 0)
                || (savedDevices != null && savedDevices.size() > 0)) {
            groups = 2;
        } else {
            groups = 1;
        }
        return groups;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        groupHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_group_item, null);
            groupHolder = new WifiGroupHolder();
            groupHolder.titleView = (TextView) convertView.findViewById(R.id.wifi_group_name);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (WifiGroupHolder) convertView.getTag();
        }
        // Group 0 gets the connecting title and group 1 the scanned list title; getGroupCount
        // never reports more than two groups.
        if (groupPosition == 0) {
            groupHolder.titleView.setText(context.getResources().getString(
                    R.string.connecting));
        } else if (groupPosition == 1) {
            groupHolder.titleView.setText(context.getResources().getString(
                    R.string.searched_wifi_list));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are all 0, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group title view between bindings.
     */
    public static class WifiGroupHolder {
        private TextView titleView;
    }

    /**
     * Caches a child row's views. It is filled once when the row view is inflated and kept in that
     * view's tag.
     */
    public static class WifiChildHolder {
        private RelativeLayout background;

        private TextView nameView;
        private TextView stateView;
        private ImageView lockIcon;
        private ImageView levelIcon;
    }
}
