/*
 * Feeds a dialog's list of string choices, one row per item, each showing the text and, while
 * showChecks is on, a tick icon. Only the row whose position equals selectedIndex gets the checked
 * drawable; all others get the unchecked one. selectedIndex starts at -1, so no row is ticked
 * until setSelectedIndex is called. getItem returns null and getItemId returns 0, so callers work
 * with positions.
 */
package com.lorrinia.sport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinia.sport.R;

public class PortraitSetDialogListAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = "PortraitSetDialogListAdapter";
	private Context context;
	private LayoutInflater inflater;
    private ViewHolder holder;
    public static class ViewHolder{
    	private ImageView checkIcon;
    	private TextView tipView;
    }
	private String[] items;
	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	/**
	 * -1 matches no position, so no row is ticked.
	 */
	private int selectedIndex = -1;//default select none
	private boolean showChecks = true;//default show checks.
	
	public PortraitSetDialogListAdapter(Context context, String[] items){
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		// Both drawables are loaded once here and the same instances are set on every row.
		this.checkedDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tick);
		this.uncheckedDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tickness);
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public boolean isShowChecks() {
		return showChecks;
	}
	public void setShowChecks(boolean showChecks) {
		this.showChecks = showChecks;
	}
	public void setItems(String[] items) {
		this.items = items;
	}
	@Override
	public int getCount() {
		// A null array gives zero rows.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored as the row's tag so a recycled row skips findViewById.
		holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.portrait_set_child_item, null);
			holder = new ViewHolder();
			holder.tipView = (TextView)convertView.findViewById(R.id.por_set_item_tip);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.por_set_item_check);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(items.length > 0){
			holder.tipView.setText(items[position]);
		}
		if(showChecks){
			// The unchecked drawable is set first so a recycled row that was ticked before loses
			// its tick unless it is the selected position.
			holder.checkIcon.setBackground(uncheckedDrawable);
			if(selectedIndex == position){
				holder.checkIcon.setBackground(checkedDrawable);
			}
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else{
			holder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
}
