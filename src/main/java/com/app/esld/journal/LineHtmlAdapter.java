/*
 * Shows a list of HTML strings in a RecyclerView, one string per row from row_line_html. The
 * adapter passes the string at each position to its Holder, which converts it with HtmlCompat and
 * sets the styled result on the row's TextView. Tap handling is set up once, when the holder is
 * created, so binding a recycled row only replaces its text. The row count is read from the given
 * list each time, so the adapter shows that same list rather than a copy of it.
 */
package com.app.esld.journal;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTML line per row. Links in a line can be tapped.
 */
public class LineHtmlAdapter extends RecyclerView.Adapter<LineHtmlAdapter.Holder> {

    private Context context;
    private List<String> list = new ArrayList<>();

    public LineHtmlAdapter(Context mContext, List<String> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_line_html, parent, false);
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

        private TextView tv_line;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_line = itemView.findViewById(R.id.tv_line);
            // Without a movement method the link spans from the HTML do not respond to taps.
            tv_line.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void bind(String line) {
            tv_line.setText(HtmlCompat.fromHtml(line, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }
}
