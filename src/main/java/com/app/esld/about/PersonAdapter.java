/*
 * Shows PersonModal entries as RecyclerView cells inflated from row_person. Each holder finds its
 * four views once. bind then loads the picture through AppController.loadImage, with the logo as
 * placeholder and fallback, and sets the three texts. The list given to the constructor is kept as
 * the same object, so the cell count follows it.
 */
package com.app.esld.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells for people: round picture, name, designation and address.
 */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.Holder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount reads its
     * size.
     */
    private List<PersonModal> list = new ArrayList<>();

    public PersonAdapter(Context mContext, List<PersonModal> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_person, parent, false);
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

        private CircleImageView civ_image;
        private TextView tv_name, tv_designation, tv_address;

        public Holder(@NonNull View itemView) {
            super(itemView);

            civ_image = itemView.findViewById(R.id.civ_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_designation = itemView.findViewById(R.id.tv_designation);
            tv_address = itemView.findViewById(R.id.tv_address);
        }

        private void bind(PersonModal modal) {
            // The image value is treated as a URL string, and the adapter's context, not the
            // cell's, is handed to Glide.
            AppController.loadImage(context, modal.getImage(), civ_image);
            tv_name.setText(modal.getName());
            tv_designation.setText(modal.getDesignation());
            tv_address.setText(modal.getAddress());
        }
    }
}
