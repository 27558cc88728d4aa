/*
 * Shows case photos as thumbnails, each captioned "Fig n" with a one-based n. Every tap reports
 * the row's zero-based adapter position to the OnPhotoClickListener given to the constructor. The
 * stored context is used to load each thumbnail through AppController.loadImage.
 */
package com.app.esld.clinical.details;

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

import java.util.ArrayList;
import java.util.List;

public class PhotosFigAdapter extends RecyclerView.Adapter<PhotosFigAdapter.Holder> {

    private Context context;
    /**
     * Called on every row tap with that row's adapter position.
     */
    private OnPhotoClickListener onPhotoClickListener;

    private List<String> list = new ArrayList<>();

    public PhotosFigAdapter(Context context, List<String> list, OnPhotoClickListener onPhotoClickListener) {
        this.context = context;
        this.list = list;
        this.onPhotoClickListener = onPhotoClickListener;
    }

    @NonNull
    @Override
    public PhotosFigAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo_fig, parent, false);
        return new PhotosFigAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotosFigAdapter.Holder holder, int position) {
        // The caption number is one-based, so position 0 is labelled "Fig 1".
        holder.bind(list.get(position), (position + 1));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The position passed in is zero-based, the same index used by the list and by the slider in
     * ActivityClinicalCases.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView img_photo;
        private TextView tv_fig;

        public Holder(@NonNull View itemView) {
            super(itemView);
            img_photo = itemView.findViewById(R.id.img_photo);
            tv_fig = itemView.findViewById(R.id.tv_fig);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder reports the photo it
                    // currently shows.
                    onPhotoClickListener.onPhotoClick(getAdapterPosition());
                }
            });
        }

        public void bind(String photo, int fig) {
            // Image loading is left to AppController, using the context passed to the constructor.
            AppController.loadImage(context, photo, img_photo);
            tv_fig.setText("Fig " + fig);
        }
    }
}
