/*
 * Adapter for the upcoming-events list that shows each model as an event card and each null entry
 * as a loading row. getItemViewType decides the row type from whether the entry is null, and
 * onCreateViewHolder and onBindViewHolder follow that choice. loadMore appends a null, and addAll
 * appends real items. Each card's download button reads its item's URL when clicked, derives a
 * file name from it and passes both to AppController.downloadFile.
 */
package com.app.esld.upcoming;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.LoaderHolder;
import com.app.esld.AppController;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

public class UpcomingEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and mutable; any outside change to it needs a notify call, or the RecyclerView falls
     * out of sync.
     */
    public List<UpcomingEventsModal> list = new ArrayList<>();

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 1;

    private Context context;

    public UpcomingEventsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends a null placeholder that renders as the loading row; no method here removes it again.
     */
    public void loadMore() {
        list.add(null);
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, and redraws every row.
     */
    public void addAll(List<UpcomingEventsModal> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false));
        } else {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_upcoming_events, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, so only item rows are bound.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((Holder) holder).bind(list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner class, so the click handler can read the adapter's current list and context.
     */
    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_sub_title, tv_title, tv_description, tv_members_only;
        private Button btn_download;
        private ImageView img_image;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_members_only = itemView.findViewById(R.id.tv_members_only);
            img_image = itemView.findViewById(R.id.img_image);
            btn_download = itemView.findViewById(R.id.btn_download);

            // The listener is set once per holder and looks up the position at click time, so a
            // recycled holder downloads the item it shows now.
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String downloadUrl = list.get(getAdapterPosition()).getDownloadUrl();
                    // An empty URL and a URL without a dot both end in the same "File not found"
                    // toast.
                    if (downloadUrl.isEmpty()) {
                        AppController.Toast(context, "File not found");
                    } else {
                        // The dot may sit anywhere in the URL, host included. The file name is the
                        // text after the last slash, e.g. "a/b/c.pdf" gives "c.pdf", or the whole
                        // URL when it has none.
                        if (downloadUrl.contains(".")) {
                            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                            AppController.downloadFile(context, downloadUrl, fileName, fileName);
                        } else {
                            AppController.Toast(context, "File not found");
                        }
                    }
                }
            });

            // Set once here so the links that bind puts into the description can be tapped.
            tv_description.setMovementMethod(LinkMovementMethod.getInstance());
        }


        /**
         * Title and subtitle are parsed as HTML, and the date is shown as plain text.
         */
        public void bind(UpcomingEventsModal modal) {
            tv_title.setText(Html.fromHtml(modal.getTitle()));
            tv_sub_title.setText(Html.fromHtml(modal.getSubTitle()));
            tv_date.setText(modal.getDate());
            tv_description.setText(HtmlCompat.fromHtml(modal.getDescription(), HtmlCompat.FROM_HTML_MODE_COMPACT));
            // Plain addresses become links beside the HTML's own.
            AppController.addLinks(tv_description);
            AppController.loadImage(context, modal.getImage(), img_image);
            // Set in both directions because holders are reused, and a hidden button must not stay
            // hidden for an item that allows downloads.
            btn_download.setVisibility(modal.isCanDownload() ? View.VISIBLE : View.GONE);
        }
    }
}
