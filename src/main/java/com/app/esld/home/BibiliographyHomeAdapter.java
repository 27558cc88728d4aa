/*
 * Lists bibliography entries on the home screen, each showing a title and an HTML description.
 * Tapping the download icon starts a download of the entry's link through AppController, or shows
 * a toast when the link contains no dot. Tapping anywhere else on the row opens the details screen
 * and passes the entry serialized as JSON text. The listeners are attached once per holder and
 * read the adapter's list by the position at the time of the tap.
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
import com.app.esld.bibliography.BibiliographyModal;
import com.app.esld.bibliography.details.ActivityBibiliographyDetails;

import java.util.ArrayList;
import java.util.List;

public class BibiliographyHomeAdapter extends RecyclerView.Adapter<BibiliographyHomeAdapter.Holder> {

    private Context context;
    /**
     * The empty list is replaced by the caller's list reference in the constructor.
     */
    private List<BibiliographyModal> list = new ArrayList<>();

    public BibiliographyHomeAdapter(Context context, List<BibiliographyModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_bibiliography, parent, false);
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

        private TextView tv_title, tv_description;
        private ImageView img_download;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            img_download = itemView.findViewById(R.id.img_download);
            // Looks the entry up at tap time, so the download follows whatever row the holder
            // currently shows.
            img_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BibiliographyModal modal = list.get(getAdapterPosition());
                    final String link = modal.getLink();
                    // The only check is for a dot anywhere in the link. So "a.b/c" downloads with
                    // the file name "c", while "abc" shows the toast.
                    if (link.contains(".")) {
                        // The file name is the text after the last slash, so "docs/ref.pdf" gives
                        // "ref.pdf", or the whole link when it has none. The row title is passed as
                        // the download title.
                        final String fileName = link.substring(link.lastIndexOf("/") + 1);
                        AppController.downloadFile(context, link, modal.getTitle(), fileName);
                    } else {
                        AppController.Toast(context, "File not found");
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives the whole entry as a JSON string rather than an
                    // id.
                    ActivityBibiliographyDetails.start(context, list.get(getAdapterPosition()).toJson().toString());
                }
            });
        }

        public void bind(BibiliographyModal modal) {
            tv_title.setText(modal.getTitle());
            // The description goes through toUTF8 and is rendered as HTML, while the title is set
            // as plain text.
            tv_description.setText(Html.fromHtml(AppController.toUTF8(modal.getDescription())));
        }
    }
}
