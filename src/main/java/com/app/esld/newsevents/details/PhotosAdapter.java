/*
 * Shows each photo address in a string list as an image cell from row_photo. A Holder finds its
 * ImageView once; each bind passes the address, the ImageView and the adapter's context to
 * AppController.loadImage, so fetching and caching are left to that helper. The list is kept as
 * given and its size is read on every count.
 */
package com.app.esld.newsevents.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of photo URLs, shared by the news and video details screens.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.Holder> {

    private Context context;
    private List<String> list = new ArrayList<>();

    public PhotosAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo, parent, false);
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

    class Holder extends RecyclerView.ViewHolder {

        private ImageView img_photo;

        public Holder(@NonNull View itemView) {
            super(itemView);
            img_photo = itemView.findViewById(R.id.img_photo);
        }

        /**
         * Runs on every bind, so a recycled cell requests the photo of its new position.
         */
        public void bind(String photo) {
            AppController.loadImage(context, photo, img_photo);
        }
    }
}
