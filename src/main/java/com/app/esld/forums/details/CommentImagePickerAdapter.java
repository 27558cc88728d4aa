/*
 * Manages a row of image slots for attaching pictures to a comment. Each slot is a CIModal holding
 * a path and a name, and an empty path means the slot has no image and shows the pick icon. The
 * owner calls addNew to append an empty slot and receives a position through OnImageSelect when a
 * slot is tapped. It then writes the chosen file back with update and reads slots back with
 * getImagePath. Closing a slot clears the last one and removes any other.
 */
package com.app.esld.forums.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CommentImagePickerAdapter extends RecyclerView.Adapter<CommentImagePickerAdapter.Holder> {

    private Context context;
    private OnImageSelect onImageSelect;
    /**
     * Owned by the adapter and empty at first, so no slots appear until addNew is called.
     */
    private List<CIModal> list = new ArrayList<>();

    public CommentImagePickerAdapter(Context context, OnImageSelect onImageSelect) {
        this.context = context;
        this.onImageSelect = onImageSelect;
    }

    /**
     * Appends a slot with empty path and name, then redraws all rows.
     */
    public void addNew() {
        list.add(new CIModal("", ""));
        notifyDataSetChanged();
    }

    /**
     * True when the slot already holds a path. list.get throws for a position outside the list.
     */
    public boolean isUpdate(int position) {
        return !list.get(position).getPath().isEmpty();
    }

    /**
     * Fills the existing slot in place rather than adding one, so the position must already exist,
     * for example one created by addNew.
     */
    public void update(String path, String name, int position) {
        list.get(position).setPath(path);
        list.get(position).setName(name);
        notifyDataSetChanged();

    }

    /**
     * Returns null when the position is at or beyond the size. For example, position 3 with three
     * slots gives null, and position 2 gives the last slot.
     */
    public CIModal getImagePath(int position) {
        if (list.size() <= position) {
            return null;
        } else {
            return list.get(position);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forums_comment_image_pick, parent, false);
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

    public interface OnImageSelect {
        void onImageSelect(int position);
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView img_pick, img_pick_close;

        public Holder(@NonNull View itemView) {
            super(itemView);
            img_pick = itemView.findViewById(R.id.img_pick);
            img_pick_close = itemView.findViewById(R.id.img_pick_close);
            img_pick_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A slot being removed or rebound has no position yet; such a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The last slot stays in place with its path cleared, while any earlier slot
                    // is removed and later ones shift down by one. For example, slots [a, b, c]:
                    // closing b gives [a, c], and closing c leaves [a, b] plus an empty last slot.
                    if (getAdapterPosition() == list.size() - 1) {
                        list.get(getAdapterPosition()).setPath("");
                    } else {
                        list.remove(getAdapterPosition());
                    }
                    // A full refresh is needed because a removal shifts the position of every
                    // later slot.
                    notifyDataSetChanged();
                }
            });
            img_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onImageSelect.onImageSelect(getAdapterPosition());
                }
            });
        }

        public void bind(CIModal modal) {
            // The pick icon serves as both placeholder and error image, so it shows while loading
            // or when the path cannot be loaded.
            Glide.with(context).load(modal.getPath())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_pick_photo).error(R.drawable.ic_pick_photo)).into(img_pick);
            // The close button appears only on a slot that holds a path.
            if (modal.getPath().isEmpty()) {
                img_pick_close.setVisibility(View.GONE);
            } else {
                img_pick_close.setVisibility(View.VISIBLE);
            }
        }
    }
}
