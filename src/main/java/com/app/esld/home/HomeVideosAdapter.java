/*
 * Fills the horizontal row of previous teaching course videos. Each row_home_video item shows only
 * a thumbnail loaded through AppController.loadImage, and a tap passes that item's link to
 * AppController.openYoutube.
 */
package com.app.esld.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.teachingcources.VideoModal;

import java.util.ArrayList;
import java.util.List;

public class HomeVideosAdapter extends RecyclerView.Adapter<HomeVideosAdapter.Holder> {
    private List<VideoModal> list = new ArrayList<>();
    private Context context;

    /**
     * The field is set to the caller's list itself, so later changes to that list show up here
     * only after the adapter is notified.
     */
    public HomeVideosAdapter(Context context, List<VideoModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_video, parent, false);
        return new HomeVideosAdapter.Holder(view);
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
        private ImageView img_video;

        public Holder(final View itemView) {
            super(itemView);
            img_video = itemView.findViewById(R.id.img_video);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a recycled row opens the video it
                    // currently shows.
                    VideoModal modal = list.get(getAdapterPosition());
                    AppController.openYoutube(context,modal.getLink());
                }
            });
        }
        public void bind(VideoModal modal) {
            // Uses the context given to the constructor rather than the row view's own context.
            AppController.loadImage(context,modal.getImage(),img_video);
        }
    }
}
