/*
 * Lists UsefulLinksModal entries in rows from row_useful_links and opens the one that is tapped.
 * bind only puts the title on the row. The click listener is attached once per Holder; at tap time
 * it looks up the item by the holder's current adapter position and hands its url to
 * AppController.openBrowser with the adapter's context.
 */
package com.app.esld.usefullinks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Link rows. Tapping one opens its address in the browser.
 */
public class UsefulLinksAdapter extends RecyclerView.Adapter<UsefulLinksAdapter.Holder> {

    private Context context;
    private List<UsefulLinksModal> list = new ArrayList<>();

    public UsefulLinksAdapter(Context context, List<UsefulLinksModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_useful_links, parent, false);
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

        private TextView tv_title;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            // The listener is set in the constructor rather than in bind, and it reads the
            // position when tapped, so a recycled row opens the link of the item it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UsefulLinksModal modal = list.get(getAdapterPosition());
                    AppController.openBrowser(context, modal.getUrl());
                }
            });
        }

        public void bind(UsefulLinksModal modal) {
            tv_title.setText(modal.getTitle());
        }
    }
}
