/*
 * Builds the video page view with a list of placeholder rows. The constructor inflates
 * pager_video, locates video_pager_rcy and gives it a one-column vertical staggered grid and a
 * VideoAdapter. The adapter always reports 100 rows, inflates videoitem for each holder and binds
 * every row to the bg drawable plus a VideoClickListener carrying that row's position. getRootView
 * returns the inflated view to the caller.
 */
package com.lorrinia.sport.pager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrinia.sport.R;

import java.util.List;

public class VideoPager {
    final Context context;
    private final View rootView;
    private List entries;

    public VideoPager(Context context) {
        this.context = context;
        rootView = View.inflate(this.context, R.layout.pager_video, null);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.video_pager_rcy);
        // A single span gives one vertical column of rows.
        rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(new VideoAdapter());
    }

    public View getRootView() {
        return rootView;
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        // Lets item click listeners reach the enclosing pager's context
        final VideoPager pager = VideoPager.this;

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            return createHolder(viewGroup, viewtype);
        }

        @Override
        public void onBindViewHolder(VideoHolder viewholder, int position) {
            bindItem(viewholder, position);
        }

        public VideoHolder createHolder(ViewGroup viewGroup, int viewtype) {
            // Inflating without a parent leaves the row root's layout attributes unapplied as
            // layout params.
            return new VideoHolder(View.inflate(context, R.layout.videoitem, null));
        }

        public void bindItem(VideoHolder holder, final int position) {
            holder.image.setImageResource(R.drawable.bg);
            // The listener is rebuilt on each bind, so a recycled holder reports the position of
            // the row it now displays.
            holder.image.setOnClickListener(new VideoClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Always 100, independent of any data, so the list shows 100 rows.
            return 100;
        }

    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public VideoHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_video);
        }
    }
}
