/*
 * Binds ClinicalCasesModal entries to rows inflated from row_home_clinical_case. Each holder looks
 * up its five views and sets its click listener once. bind fills the title and subtitle from HTML,
 * shows the date as it is and the description after AppController.toUTF8, and loads the picture
 * with the logo as placeholder. A tap reads the holder's current adapter position, takes that
 * entry and passes its id to ActivityClinicalCases.start.
 */
package com.app.esld.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.clinical.ClinicalCasesModal;
import com.app.esld.clinical.details.ActivityClinicalCases;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen clinical case rows. Tapping a row opens that case's details.
 */
public class ClinicalCasesHomeAdapter extends RecyclerView.Adapter<ClinicalCasesHomeAdapter.Holder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount reads its
     * size.
     */
    private List<ClinicalCasesModal> list = new ArrayList<>();

    public ClinicalCasesHomeAdapter(Context context, List<ClinicalCasesModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_clinical_case, parent, false);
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

        private TextView tv_title, tv_sub_title, tv_date, tv_description;
        private ImageView img_image;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_description = itemView.findViewById(R.id.tv_description);
            img_image = itemView.findViewById(R.id.img_image);
            // Registered once here, not in bind, so a recycled holder keeps a single listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the holder when it is tapped, not from when it was
                    // bound, so the case opened is the one the row shows now.
                    ClinicalCasesModal modal = list.get(getAdapterPosition());
                    ActivityClinicalCases.start(context, modal.getId());
                }
            });
        }

        /**
         * Every call sets all five views, so a recycled row keeps nothing from the case it showed
         * before.
         */
        public void bind(ClinicalCasesModal modal) {
            // Shown the same way as in the clinical cases list.
            tv_title.setText(Html.fromHtml(modal.getTitle()));
            tv_sub_title.setText(Html.fromHtml(modal.getSubTitle()));
            tv_date.setText(modal.getDate());
            tv_description.setText(AppController.toUTF8(modal.getDescription()));
            // Glide replaces any earlier load into the same ImageView, so a late image for a
            // previous case does not land in this row.
            AppController.loadImage(context, modal.getImage(), img_image);
        }
    }
}
