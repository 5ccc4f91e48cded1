/*
 * Binds a two-level settings list from parallel arrays: group titles and icons are indexed by
 * group, while child titles, types and values are indexed by group and then child. The child type
 * picks which of the arrow, value text and toggle widgets a row shows. Toggle rows send their
 * clicks back to this adapter. It checks two global device flags and then passes the row's
 * "group:child" tag and new checked state to the callback given to setListener. Rows reuse views
 * through holder objects stored in each view's tag.
 */
package com.lorrinia.sport.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCSettingActivity;
import com.lorrinia.sport.widget.Toaster;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

public class SettingExpandableListAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {
    private final static String TAG = "SettingExpendableListAdapter";
    private Context context;
    private LayoutInflater inflater;
    private String[] groupTitles;
    private String[][] childTitles;
    private TypedArray groupIcons;
    /**
     * Receives toggle changes. It stays null until setListener is called, and while it is null
     * clicks are only logged.
     */
    private SCSettingActivity.DialogCallback listener;
    private String[][] childValues;
    /**
     * Row type codes are 0 for an arrow, 1 for value text, 2 for an arrow and value text, and 3
     * for a toggle. Any other code shows only the title.
     */
    private int[][] childTypes;
    /**
     * Holder fields are rewritten on every view request and only hold the holder for the row being
     * bound.
     */
    private SettingChildHolder childHolder;
    private SettingGroupHolder groupHolder;

    public SettingExpandableListAdapter(Context context, String[] groupTitles,
                                        TypedArray groupIcons, String[][] childTitles, int[][] childTypes, String[][] childValues) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupTitles = groupTitles;
        this.groupIcons = groupIcons;
        this.childTitles = childTitles;
        this.childTypes = childTypes;
        this.childValues = childValues;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated and its widgets are looked up once. The holder is then kept in
        // the view's tag, so recycled views skip the lookups.
        childHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_child_item, null);
            childHolder = new SettingChildHolder();
            childHolder.background = (RelativeLayout) convertView
                    .findViewById(R.id.setting_child_bg);
            childHolder.nameView = (TextView) convertView
                    .findViewById(R.id.setting_item_name);
            childHolder.tipsView = (TextView) convertView
                    .findViewById(R.id.setting_item_tips);
            childHolder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.setting_item_crow);
            childHolder.toggle = (ToggleButton) convertView
                    .findViewById(R.id.setting_item_toggle);
            convertView.setTag(childHolder);
        } else {
            childHolder = (SettingChildHolder) convertView.getTag();
        }
        childHolder.nameView.setText(childTitles[groupPosition][childPosition]);
        // All optional widgets are hidden first because a recycled row may still show widgets from
        // a row of another type.
        childHolder.arrowIcon.setVisibility(View.GONE);
        childHolder.tipsView.setVisibility(View.GONE);
        childHolder.toggle.setVisibility(View.GONE);
        switch (childTypes[groupPosition][childPosition]) {
            case 0: {
                childHolder.arrowIcon.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                childHolder.tipsView.setVisibility(View.VISIBLE);
                childHolder.tipsView.setText(childValues[groupPosition][childPosition]);
            }
            break;
            case 2: {
                childHolder.arrowIcon.setVisibility(View.VISIBLE);
                childHolder.tipsView.setVisibility(View.VISIBLE);
                childHolder.tipsView.setText(childValues[groupPosition][childPosition]);
            }
            break;
            case 3: {
                childHolder.toggle.setVisibility(View.VISIBLE);
                childHolder.toggle.setOnClickListener(this);
                // The tag encodes the row's position, for example group 1 child 2 gives "1:2",
                // which onClick forwards to the listener.
                String tag = new StringBuilder().append(groupPosition)
                        .append(":").append(childPosition).toString();
                childHolder.toggle.setTag(tag);
                // For toggle rows the value must be non-null: "0" means off and any other text
                // means on.
                if (childValues[groupPosition][childPosition].equals("0")) {
                    childHolder.toggle.setChecked(false);
                } else {
                    childHolder.toggle.setChecked(true);
                }
            }
            break;
            default:
                break;
        }

        // The last child of a group gets its own background selector, and other children get the
        // regular one.
        if (isLastChild == true) {
            //set last item background
            childHolder.background.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.setting_last_item_bg_selector));
        } else {
            childHolder.background.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.setting_item_bg_selector));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from childTitles, so childTypes and childValues need at least as
        // many entries in each group.
        return childTitles[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Item objects are not provided, and ids are all 0 with hasStableIds reporting false, so
        // the list cannot rely on ids.
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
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
            convertView = inflater.inflate(R.layout.setting_group_item, null);
            groupHolder = new SettingGroupHolder();
            groupHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.setting_group_icon);
            groupHolder.titleView = (TextView) convertView
                    .findViewById(R.id.setting_group_name);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (SettingGroupHolder) convertView.getTag();
        }
        groupHolder.titleView.setText(groupTitles[groupPosition]);

        // Icons are read from the typed array by group position, so it needs one drawable per
        // group title.
        groupHolder.iconView.setBackgroundDrawable(groupIcons
                .getDrawable(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(SCSettingActivity.DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ToggleButton toggle = (ToggleButton) v;
        // A toggle button flips its checked state before its click listener runs, so this is the
        // new value.
        boolean value = toggle.isChecked();
        String tag = (String) v.getTag();
        UNLog.debug_print(0, TAG, "onClick --- tag = " + tag
                + " value = " + value);
        // In offline mode the click is undone by flipping the toggle back, a notice is shown, and
        // the listener is not called.
        if (CCGlobal.isOffLineMode) {
            toggle.setChecked(!toggle.isChecked());
            Toaster.show(context,
                    context.getResources().getString(R.string.device_offline),
                    false);
            return;
        }
        // This is checked after the offline flag, so when both apply the offline notice wins; the
        // toggle is likewise flipped back.
        if(!CCGlobal.isInitDevice){
            toggle.setChecked(!toggle.isChecked());
            Toaster.show(context,
                    context.getResources().getString(R.string.device_is_preparing),
                    false);
            return;
        }
        if (listener != null) {
            listener.onResult(tag, value);
        } else {
            UNLog.debug_print(3, TAG, "toggleListener == null!");
        }
    }

    /**
     * Caches the group row's icon and title views between bindings.
     */
    public static class SettingGroupHolder {
        private ImageView iconView;

        private TextView titleView;
    }

    /**
     * Caches a child row's widgets so getChildView only looks them up when inflating.
     */
    public static class SettingChildHolder {
        private RelativeLayout background;

        private TextView nameView;

        private TextView tipsView;

        private ImageView arrowIcon;

        private ToggleButton toggle;
    }
}
