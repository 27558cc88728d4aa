/*
 * Shows the home screen's news items after the header item as rows of row_home_news, each with a
 * title, a description passed through AppController.toUTF8 and an image loaded by Picasso. A tap
 * on a row looks the item up by the holder's position at the time of the click and opens
 * NewsEventDetails with that item's id.
 */
package com.app.esld.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.newsevents.NewsEventsModal;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsEventsAdapter extends RecyclerView.Adapter<HomeNewsEventsAdapter.Holder> {
    /**
     * The constructor replaces the initial empty list with the caller's list, which is used
     * directly rather than copied.
     */
    public List<NewsEventsModal> list = new ArrayList<>();
    /**
     * Used only to start the details screen from a row click.
     */
    private Context context;

    public HomeNewsEventsAdapter(Context context, List<NewsEventsModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_news, parent, false);
        return new HomeNewsEventsAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_description;
        private ImageView img_image;

        public Holder(final View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            img_image = itemView.findViewById(R.id.img_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the tap opens the item
                    // currently bound to this row, not the one bound when the holder was created.
                    NewsEventsModal modal = list.get(getAdapterPosition());
                    NewsEventDetails.start(context, modal.getId());
                }
            });
        }

        public void bind(NewsEventsModal modal) {
            tv_title.setText(modal.getTitle());
            tv_description.setText(AppController.toUTF8(modal.getDescription()));
            // logo_white is shown while the image loads and again if loading fails.
            Picasso.get().load(modal.getImage()).error(R.drawable.logo_white).placeholder(R.drawable.logo_white).into(img_image);
        }
    }
}
