/*
 * Shows the media found in MediaUtils.mediaDir as a three-column grid, with a photo tab and a
 * video tab, under a header holding the logged-in user's name, avatar and gender. A sticky
 * LoginEvent is saved to the "userinfo" preferences. loadUserPrefs reads them back into fields,
 * and updateUserInfo pushes those fields into the header, both at creation and again in onRestart.
 * A tab click copies either photoItems or videoItems into the shared items list, which the adapter
 * holds by reference. It also sets currentTab, which onBindViewHolder reads to choose how each
 * thumbnail is loaded.
 */
package com.lorrinia.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.device.MediaUtils;
import com.lorrinia.sport.model.LoginEvent;
import com.lorrinia.sport.model.PhotoItem;
import com.lorrinia.sport.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaActivity extends Activity implements View.OnClickListener {
	private RecyclerView recyclerView;
	private MediaAdapter mediaAdapter;
	private TextView photoButton;
	private TextView videoButton;
	private TextView usernameText;
	private TextView landingText;
	private TextView signatureText;
	private CircleImageView avatarImage;
	private LinearLayout noAssetsLayout;
	/**
	 * The list the adapter displays. showList refills it in place, so the adapter's reference
	 * stays valid across tab switches.
	 */
	private List<PhotoItem> items;
	private List<PhotoItem> videoItems;
	private List<PhotoItem> photoItems;
	/**
	 * 0 for the photo tab and 1 for the video tab. onBindViewHolder branches on it, so it must be
	 * set before the adapter rebinds.
	 */
	private int currentTab = 0;
	private String gender ;
	private String iconUrl ;
	private String landId ;
	private String landName ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);

		// Registered before initViews, so a sticky LoginEvent that was already posted is delivered
		// here and written to preferences before loadUserPrefs reads them.
		EventBus.getDefault().register(this);
		recyclerView = (RecyclerView) findViewById(R.id.recy_view);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		mediaAdapter = new MediaAdapter();
		recyclerView.setHasFixedSize(true);

		initViews();
		// The adapter is attached only after initViews has called setItems, so getItemCount never
		// runs while its list is still null.
		recyclerView.setAdapter(mediaAdapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from LandingActivity re-reads the preferences, which onLoginEvent may have
		// written in the meantime.
		loadUserPrefs();
		updateUserInfo();
		mediaAdapter.notifyDataSetChanged();
	}

	private void updateUserInfo(){
		// An empty name, which is the preference default, leaves the header as the layout defines
		// it, with the landing text still shown and clickable.
		if(landName != null && landName.length()>0){
			usernameText.setText(landName);
			usernameText.setVisibility(View.VISIBLE);
			landingText.setVisibility(View.GONE);
			com.squareup.picasso.Picasso.with(this).load(iconUrl).into(avatarImage);
			signatureText.setText(gender);
			signatureText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onLoginEvent(LoginEvent event){
		// These locals shadow the fields of the same names, so the values reach the fields only
		// through the preferences and a later loadUserPrefs.
		String gender = event.getGender();
		String iconUrl = event.getIconUrl();
		String landId = event.getId();
		String landName = event.getName();

		SharedPreferences.Editor editor = getSharedPreferences("userinfo",MODE_PRIVATE).edit();
		editor.putString("landGender",gender);
		editor.putString("landIcon",iconUrl);
		editor.putString("landID",landId);
		editor.putString("landName",landName);
		// commit writes synchronously, so the next loadUserPrefs sees these values.
		editor.commit();
	}

	private void initViews() {
		loadUserPrefs();
		photoButton = (TextView) findViewById(R.id.phonto_button);
		videoButton = (TextView) findViewById(R.id.video_button);
		landingText = (TextView) findViewById(R.id.lading_text);
		avatarImage = (CircleImageView) findViewById(R.id.circle_imager_land);
		usernameText = (TextView) findViewById(R.id.username_text);
		signatureText = (TextView) findViewById(R.id.signature_text);
		noAssetsLayout = (LinearLayout) findViewById(R.id.no_assets);
		updateUserInfo();
		photoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		landingText.setOnClickListener(this);
		items = new ArrayList<PhotoItem>();
		videoItems = new ArrayList<PhotoItem>();
		photoItems = new ArrayList<PhotoItem>();
		List<String> photoList = MediaUtils.listPhotos(MediaUtils.mediaDir);
		// buildPhotoItems returns the list to use, and its result replaces the field instead of
		// relying on the list passed in.
		videoItems = MediaUtils.buildPhotoItems(MediaUtils.listVideos(MediaUtils.mediaDir), videoItems);
		photoItems = MediaUtils.buildPhotoItems(photoList, photoItems);
		// Starts on the photo tab, which matches the initial currentTab of 0.
		showList(photoItems);
		updateEmptyView();
		mediaAdapter.setItems(items);
		mediaAdapter.notifyDataSetChanged();
	}

	private void loadUserPrefs(){
		SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
		gender = settings.getString("landGender", "");
		iconUrl = settings.getString("landIcon", "");
		landId = settings.getString("landID", "");
		landName = settings.getString("landName", "");
	}

	/**
	 * Shows the empty-state layout when the current tab has no entries, so it must run after
	 * showList has filled items.
	 */
	private void updateEmptyView() {
		if (items.size() == 0) {
			noAssetsLayout.setVisibility(View.VISIBLE);
		} else {
			noAssetsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phonto_button:
			videoButton.setTextColor(getResources().getColor(R.color.gray));
			photoButton.setTextColor(getResources().getColor(R.color.mediumaquamarine));
			showList(photoItems);
			currentTab = 0;
			updateEmptyView();
			// setItems receives the same items list and notifies, which forces a full rebind so
			// the new currentTab takes effect.
			mediaAdapter.setItems(items);
			break;
		case R.id.video_button:
			videoButton.setTextColor(getResources().getColor(R.color.mediumaquamarine));
			photoButton.setTextColor(getResources().getColor(R.color.gray));
			showList(videoItems);
			currentTab = 1;
			updateEmptyView();
			mediaAdapter.setItems(items);
			break;
		case R.id.lading_text:
			Intent login = new Intent(this,LandingActivity.class);
			this.startActivity(login);
			break;
		}
	}

	/**
	 * Copies the entries instead of aliasing the list, so a later items.clear() never empties
	 * photoItems or videoItems.
	 */
	private void showList(List<PhotoItem> sourceItems) {
		items.clear();
		for (int i = 0; i < sourceItems.size(); i++) {
			items.add(sourceItems.get(i));
		}
	}

	class MediaViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView titleText;

		public MediaViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.media_imager);
			titleText = (TextView) itemView.findViewById(R.id.media_text);
		}
	}

	class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<PhotoItem> displayItems;
		final MediaActivity activity = MediaActivity.this;

		private MediaAdapter() {}

		public void setItems(List<PhotoItem> displayItems) {
			this.displayItems = displayItems;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return new MediaViewHolder(inflater.inflate(R.layout.media_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (displayItems.size() > 0) {
				// The label is what gets loaded from disk and opened on a tap, while the path is
				// shown as the caption.
				String filePath = displayItems.get(position).getLabel();
				String fileName = displayItems.get(position).getPath();
				if (currentTab == 0) {
					Object requestTag = new Object();

					// Photos are decoded from their file, scaled to 500x300 and center-cropped
					// into the cell.
					com.squareup.picasso.Picasso.with(MediaActivity.this).load(new File(filePath)).resize(500, 300).centerCrop().tag(requestTag)
							.into(((MediaViewHolder) holder).thumbnail);
					((MediaViewHolder) holder).titleText.setText(fileName);
					((MediaViewHolder) holder).thumbnail.setOnClickListener(new ShowPhotoClickListener(this, filePath));
				} else if (currentTab == 1) {
					// Videos show the bitmap already stored in the item rather than decoding
					// anything here.
					Bitmap bitmap = displayItems.get(position).getThumbnail();
					((MediaViewHolder) holder).thumbnail.setImageBitmap(bitmap);
					((MediaViewHolder) holder).thumbnail.setOnClickListener(new ShowVideoClickListener(this, filePath));
					((MediaViewHolder) holder).titleText.setText(fileName);
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, so a holder is never recycled for a different
			// position.
			return position;
		}

		@Override
		public int getItemCount() {
			return displayItems.size();
		}
	}
}
