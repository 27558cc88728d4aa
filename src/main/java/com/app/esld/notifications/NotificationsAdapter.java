/*
 * Shows one row per stored notification and turns a tap into an action: rows with option type 0
 * open their link in the browser, and others are handed to the OnAppScreenOpen callback supplied
 * by the caller. The adapter keeps its own copy of the list, so deleteItem changes only the rows
 * shown here.
 */
package com.app.esld.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.Holder> {

    private Context context;
    private List<NotificationModal> list = new ArrayList<>();
    private OnAppScreenOpen onAppScreenOpen;

    public NotificationsAdapter(Context context, List<NotificationModal> list, OnAppScreenOpen onAppScreenOpen) {
        this.context = context;
        this.onAppScreenOpen = onAppScreenOpen;

        // Copies the items, so the caller's list can change without affecting the rows.
        this.list.addAll(list);
    }

    /**
     * pos must be an index into the current copy; the rows after it move up by one and are
     * animated into place.
     */
    public void deleteItem(int pos) {
        list.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnAppScreenOpen {
        void onScreenOpen(NotificationModal notificationModal);
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_date_time, tv_message, tv_title;
        private ImageView img_view;

        Holder(View itemView) {
            super(itemView);

            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_title = itemView.findViewById(R.id.tv_title);

            img_view = itemView.findViewById(R.id.img_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition gives the row's current index, so a tap still finds the
                    // right item after deleteItem has shifted rows.
                    NotificationModal notificationModal = list.get(getAdapterPosition());

                    if (notificationModal.getOptionType() == 0) {
                        AppController.openBrowser(context, notificationModal.getLinkUrl());
                    } else {
                        onAppScreenOpen.onScreenOpen(notificationModal);
                    }
                }
            });
        }

        void bind(NotificationModal notificationModal, int position) {

            tv_date_time.setText(notificationModal.getDate());
            tv_message.setText(notificationModal.getContent());
            tv_title.setText(notificationModal.getTitle());

            // Holders are recycled, so visibility is set both ways to keep a row from inheriting
            // the previous item's image state.
            if(notificationModal.getImage().isEmpty()){
                img_view.setVisibility(View.GONE);
            } else {
                img_view.setVisibility(View.VISIBLE);
            }

            if (!notificationModal.getImage().isEmpty()) {
                // The logo shows while the image loads and stays if loading fails.
                Picasso.get().load(notificationModal.getImage()).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(img_view);
            }

        }
    }
}
