/*
 * Binds VideosModal items to row_videos rows in a RecyclerView. Each Holder looks up its views
 * once. Both the whole row and its watch-video area open VideosDetails for the item at the
 * holder's current position. bind fills the title, date, description, image and members-only badge
 * for each item.
 */
package com.app.esld.videos;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.videos.details.VideosDetails;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.Holder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list object, so both refer to the
     * same rows.
     */
    private List<VideosModal> list = new ArrayList<>();

    public VideosAdapter(Context context, List<VideosModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Declared as an inner class so its click listeners can read the adapter's list and context.
     */
    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_date, tv_description, tv_members_only;
        private ImageView image;
        private LinearLayout ll_watch_video;

        public Holder(@NonNull View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_date = view.findViewById(R.id.tv_date);
            tv_description = view.findViewById(R.id.tv_description);
            image = view.findViewById(R.id.image);
            ll_watch_video = view.findViewById(R.id.ll_watch_video);
            tv_members_only = view.findViewById(R.id.tv_members_only);
            ll_watch_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than when the row is
                    // bound, so a recycled holder opens the item it currently shows.
                    VideosModal object = list.get(getAdapterPosition());
                    VideosDetails.start(context, object.getId());
                }
            });
            // Same action as the watch-video area, so a tap anywhere on the row opens the details.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideosModal object = list.get(getAdapterPosition());
                    VideosDetails.start(context, object.getId());
                }
            });

        }

        public void bind(VideosModal videosModal) {
            // The title is parsed as HTML, so tags and entities in it are rendered; the
            // description goes through AppController.toUTF8 instead.
            tv_title.setText(Html.fromHtml(videosModal.getTitle()));
            tv_date.setText(videosModal.getDate());
            tv_description.setText(AppController.toUTF8(videosModal.getDescription()));
            AppController.loadImage(context, videosModal.getImage(), image);
            // Visibility is set in both branches because holders are reused; otherwise a badge
            // shown for a members-only row would stay visible on the next row bound there.
            if (videosModal.isMembersOnly()) {
                tv_members_only.setVisibility(View.VISIBLE);
            } else {
                tv_members_only.setVisibility(View.GONE);

            }
        }
    }
}
