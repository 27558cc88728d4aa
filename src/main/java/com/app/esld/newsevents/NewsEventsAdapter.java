/*
 * Feeds a RecyclerView from a list in which a null entry stands for a loading row. loadMore
 * appends that null, and addAll removes the last entry before appending a page. getItemViewType
 * maps null to the loader layout and every other entry to a Holder row. Each Holder row shows the
 * item's text, image and members-only label, and opens the details screen when tapped.
 */
package com.app.esld.newsevents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.LoaderHolder;
import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.newsevents.details.NewsEventDetails;

import java.util.ArrayList;
import java.util.List;

public class NewsEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries may be null only as the loading marker, because getItemViewType treats every null as
     * a loading row.
     */
    public List<NewsEventsModal> list = new ArrayList<>();

    private Context context;

    public NewsEventsAdapter(Context context) {
        this.context = context;
    }


    // appends a null placeholder that is shown as the loading row
    public void loadMore() {
        list.add(null);
        notifyDataSetChanged();
    }


    // drops the loading placeholder and appends the new page
    public void addAll(List<NewsEventsModal> list) {
        // Expects at least one entry, normally the placeholder; on an empty list the index is -1
        // and remove throws.
        this.list.remove(this.list.size() - 1);
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Returned by getItemViewType and used by onCreateViewHolder to pick the row layout.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_ITEM = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new LoaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_events, parent, false);
            return new Holder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding.
        if (getItemViewType(position) == TYPE_ITEM)
            ((Holder) holder).bind(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return (list.get(position) == null) ? TYPE_LOADING : TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_title, tv_description, tv_members_only;
        private ImageView img_image;


        public Holder(View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_members_only = itemView.findViewById(R.id.tv_members_only);
            img_image = itemView.findViewById(R.id.img_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the tap opens whichever item the row
                    // shows at that moment. Only item rows use this holder.
                    NewsEventsModal modal = list.get(getAdapterPosition());
                    NewsEventDetails.start(context, modal.getId());
                }
            });
        }

        public void bind(NewsEventsModal modal) {
            tv_title.setText(modal.getTitle());
            tv_date.setText(modal.getDate());
            tv_description.setText(AppController.toUTF8(modal.getDescription()));
            AppController.loadImage(context, modal.getImage(), img_image);
            // The label shows only for items flagged members-only.
            tv_members_only.setVisibility(modal.isMembersOnly() ? View.VISIBLE : View.GONE);
        }
    }
}
