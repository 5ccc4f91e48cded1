/*
 * Builds the care page view and fills its list with placeholder rows. The constructor inflates
 * pager_care, finds its RecyclerView and attaches a one-column vertical staggered grid and a
 * CareAdapter. The adapter reports a fixed 100 rows, inflates care_item for each holder and binds
 * every row to the same image and a click listener for its position. getRootView hands the
 * inflated view to the caller.
 */
package com.lorrinia.sport.pager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinia.sport.R;
import com.lorrinia.sport.widget.CircleImageView;

import java.util.List;

public class CarePager {
    final Context context;
    private final View rootView;
    private List entries;

    public CarePager(Context context) {
        this.context = context;
        rootView = View.inflate(this.context, R.layout.pager_care, null);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.care_pager_rcy);
        // A span count of 1 makes the staggered grid a single vertical column.
        rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(new CareAdapter());
    }

    public View getRootView() {
        return rootView;
    }

    class CareAdapter extends RecyclerView.Adapter<CareHolder> {
        // Lets item click listeners reach the enclosing pager's context
        final CarePager pager = CarePager.this;

        @Override
        public CareHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            return createHolder(viewGroup, viewtype);
        }

        @Override
        public void onBindViewHolder(CareHolder viewholder, int position) {
            bindItem(viewholder, position);
        }

        public CareHolder createHolder(ViewGroup viewGroup, int viewtype) {
            // Inflated with a null parent, so the row root's layout attributes are not turned into
            // layout params here.
            return new CareHolder(View.inflate(context, R.layout.care_item, null));
        }

        public void bindItem(CareHolder holder, final int position) {
            holder.image.setImageResource(R.mipmap.ic_hold);
            // A fresh listener is made on every bind, so a recycled holder reports the position of
            // the row it now shows.
            holder.image.setOnClickListener(new CareClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Fixed at 100 regardless of any data, so 100 rows always appear.
            return 100;
        }
    }

    class CareHolder extends RecyclerView.ViewHolder {

        CircleImageView image;

        public CareHolder(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.cv_imager);
        }
    }
}
