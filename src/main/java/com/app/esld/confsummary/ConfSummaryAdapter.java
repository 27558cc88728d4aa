/*
 * Binds ConfSummaryModal entries to rows inflated from row_conf_summary. Each holder finds its
 * views and sets its click listener once. bind renders the title as HTML, shows the date as it is,
 * and shows the description after AppController.toUTF8 has re-read its bytes. A tap passes the
 * tapped entry's id and the adapter's context to ConfSummaryDetails.start.
 */
package com.app.esld.confsummary;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.app.esld.confsummary.details.ConfSummaryDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference rows. Tapping a row opens the details for its id.
 */
public class ConfSummaryAdapter extends RecyclerView.Adapter<ConfSummaryAdapter.Holder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount reads its
     * size.
     */
    private List<ConfSummaryModal> list = new ArrayList<>();

    public ConfSummaryAdapter(Context context, List<ConfSummaryModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conf_summary, parent, false);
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

        private TextView tv_title, tv_date, tv_description;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_description = itemView.findViewById(R.id.tv_description);
            // Set once per holder rather than in bind, so rebinding a recycled row never stacks
            // listeners.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder opens the row it
                    // currently shows.
                    ConfSummaryModal modal = list.get(getAdapterPosition());
                    ConfSummaryDetails.start(context, modal.getId());
                }
            });
        }

        public void bind(ConfSummaryModal modal) {
            // Tags and entities are rendered, e.g. "A &amp; B" shows as "A & B".
            tv_title.setText(Html.fromHtml(modal.getTitle()));
            tv_date.setText(modal.getDate());
            // The description is set as a plain String, so any tags in it would show literally,
            // unlike the title.
            tv_description.setText(AppController.toUTF8(modal.getDescription()));
        }
    }
}
