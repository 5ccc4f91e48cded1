/*
 * Builds the photo page view with a list of placeholder rows. The constructor inflates
 * pager_photo, locates photo_pager_rcy and gives it a one-column vertical staggered grid and a
 * PhotoAdapter. The adapter always reports 100 rows, inflates photoitem for each holder and binds
 * every row to the same drawable plus a PhotoClickListener carrying that row's position.
 * getRootView returns the inflated view to the caller.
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

public class PhotoPager {
    private final View rootView;
    private List entries;
    final Context context;

    public PhotoPager(Context context) {
        this.context = context;
        rootView = View.inflate(this.context, R.layout.pager_photo, null);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.photo_pager_rcy);
        // With one span, the staggered grid lays rows out as a single vertical column.
        rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(new PhotoAdapter());
    }

    public View getRootView() {
        return rootView;
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        // Lets item click listeners reach the enclosing pager's context
        final PhotoPager pager = PhotoPager.this;

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            return createHolder(viewGroup, viewtype);
        }

        @Override
        public void onBindViewHolder(PhotoHolder viewholder, int position) {
            bindItem(viewholder, position);
        }

        public PhotoHolder createHolder(ViewGroup viewGroup, int viewtype) {
            // The null parent means the row root's layout attributes are not applied as layout
            // params at inflation.
            return new PhotoHolder(View.inflate(context, R.layout.photoitem, null));
        }

        public void bindItem(PhotoHolder holder, final int position) {
            holder.image.setImageResource(R.drawable.test);
            // Each bind creates a new listener, so a reused holder reports the position of the row
            // it is currently showing.
            holder.image.setOnClickListener(new PhotoClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Constant count not linked to any data, so 100 rows are always listed.
            return 100;
        }

    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public PhotoHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
