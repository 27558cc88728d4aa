/*
 * Feeds a RecyclerView with bibliography rows, where a null entry in the backing list stands for a
 * loading row at the end. The caller appends that null with loadMore and later calls addAll, which
 * replaces it with the next page of items. getItemViewType maps null to TYPE_LOADING, so
 * onCreateViewHolder inflates a loader row for it and onBindViewHolder leaves it unbound. Each
 * item row shows the title, date, authors, an HTML description with clickable links and an image,
 * and its download button fetches the linked file through AppController.
 */
package com.app.esld.bibliography;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.LoaderHolder;
import com.app.esld.AppController;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

public class BibiliographyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 1;
    private Context context;
    /**
     * Rows in display order, where null entries are loading rows; only loadMore and addAll change
     * it.
     */
    private List<BibiliographyModal> list = new ArrayList<>();

    public BibiliographyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds the placeholder that the next addAll removes. The full data-set notification redraws
     * every row.
     */
    public void loadMore() {
        list.add(null);
        notifyDataSetChanged();
    }

    /**
     * The last entry is removed whatever it is, so on a non-empty list this call must follow
     * loadMore; on the empty first-page list nothing is dropped. An empty argument only removes
     * the placeholder, which is how endLoading in the fragment clears it.
     */
    public void addAll(List<BibiliographyModal> list) {
        // Drops the trailing entry, expected to be the loading placeholder
        if (this.list.size() > 0)
            this.list.remove(this.list.size() - 1);
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false);
            return new LoaderHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bibiliography, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, so only item rows reach the cast to Holder.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((Holder) holder).bind(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) == null)
            return TYPE_LOADING;
        else
            return TYPE_ITEM;
    }

    /**
     * Looks up the row's views once per inflated layout and wires the download button; bind
     * refills those views whenever the holder is reused for another position.
     */
    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_date;
        private TextView tv_title;
        private TextView tv_description;
        private TextView tv_author;
        private ImageView img_view;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_author = itemView.findViewById(R.id.tv_author);
            img_view = itemView.findViewById(R.id.img_view);

            itemView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time, so a recycled holder acts on whatever
                    // row it currently shows. Right after the list changed it has no position yet.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    BibiliographyModal modal = list.get(getAdapterPosition());
                    String link = modal.getLink();

                    // A link without any dot is reported as a missing file rather than downloaded.
                    if (link.contains(".")) {
                        // The file name is the text after the last slash, or the whole link
                        // when it has none: "/docs/ref.pdf" and "ref.pdf" both give "ref.pdf".
                        String fileName = link.substring(link.lastIndexOf("/") + 1);
                        AppController.downloadFile(context, link, modal.getTitle(), fileName);
                    } else {
                        AppController.Toast(context, "File not found");
                    }
                }
            });

        }

        public void bind(BibiliographyModal modal) {
            tv_title.setText(modal.getTitle());
            tv_date.setText(modal.getDate());
            tv_author.setText(modal.getAuthors());
            // The description goes through toUTF8 and is parsed as HTML; the link movement method
            // and addLinks make its links clickable.
            tv_description.setText(Html.fromHtml(AppController.toUTF8(modal.getDescription())));
            tv_description.setMovementMethod(LinkMovementMethod.getInstance());
            AppController.addLinks(tv_description);

            // The flag only sets visibility; loadImage below is called for every row either way.
            if (modal.isHasImage()) {
                img_view.setVisibility(View.VISIBLE);
            } else {
                img_view.setVisibility(View.GONE);
            }

            AppController.loadImage(context, modal.getImage(), img_view);
        }

    }

}
