/*
 * Shows a list of clinical case summaries in a RecyclerView, one row per ClinicalCasesModal, and
 * opens the details screen for the case that is tapped. onCreateViewHolder inflates a row, and the
 * Holder sets up its click handlers once. onBindViewHolder then fills the row from the list entry
 * at that position. The constructor stores the caller's list itself rather than a copy, so the
 * adapter and its caller share one list.
 */
package com.app.esld.clinical;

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
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClinicalCasesAdapter extends RecyclerView.Adapter<ClinicalCasesAdapter.Holder> {

    private Context context;

    /**
     * This empty list is replaced by the constructor's argument. It is read by position during
     * binding and in both click handlers.
     */
    private List<ClinicalCasesModal> list = new ArrayList<>();

    public ClinicalCasesAdapter(Context context, List<ClinicalCasesModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ClinicalCasesAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while passing the parent
        // still applies its layout params to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_clinical_case, parent, false);
        return new ClinicalCasesAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClinicalCasesAdapter.Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This is a non-static inner class so that its click handlers can reach the adapter's list and
     * context.
     */
    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_title, tv_sub_title, tv_date, tv_description;
        private ImageView image;
        private LinearLayout ll_watch_video;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_description = itemView.findViewById(R.id.tv_description);
            image = itemView.findViewById(R.id.image);
            ll_watch_video = itemView.findViewById(R.id.ll_watch_video);
            // Both the watch-video area and the whole row open ActivityClinicalCases with the same
            // case id. The handlers are set once per holder and read getAdapterPosition at click
            // time, so a recycled holder opens the case it currently shows.
            ll_watch_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClinicalCasesModal modal = list.get(getAdapterPosition());
                    ActivityClinicalCases.start(context, modal.getId());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClinicalCasesModal modal = list.get(getAdapterPosition());
                    ActivityClinicalCases.start(context, modal.getId());
                }
            });
        }

        public void bind(ClinicalCasesModal modal) {
            // The title and subtitle are parsed as HTML, so their tags render as styling. The date
            // is shown as plain text, and the description goes through AppController.toUTF8.
            tv_title.setText(Html.fromHtml(modal.getTitle()));
            tv_sub_title.setText(Html.fromHtml(modal.getSubTitle()));
            tv_date.setText(modal.getDate());
            tv_description.setText(AppController.toUTF8(modal.getDescription()));
            // Picasso shows logo_white while the image loads and also if the load fails.
            Picasso.get().load(modal.getImage()).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(image);
        }
    }
}
