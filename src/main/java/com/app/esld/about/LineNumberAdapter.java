/*
 * Shows a vertical list of HTML text lines, each prefixed with its 1-based position followed by a
 * dot. Items are bound in order from the list held by reference, and the number comes only from
 * the position, not from the text.
 */
package com.app.esld.about;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

public class LineNumberAdapter extends RecyclerView.Adapter<LineNumberAdapter.Holder> {

    private Context context;
    private List<String> list = new ArrayList<>();

    public LineNumberAdapter(Context mContext, List<String> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_line_number, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Positions start at zero, so the first item is numbered 1 and position 2 shows "3.".
        holder.bind(list.get(position), (position + 1));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_line, tv_no;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_line = itemView.findViewById(R.id.tv_line);
            tv_no = itemView.findViewById(R.id.tv_no);

        }

        /**
         * The first argument is the line's HTML text and the second is its display number, shown
         * before it as "N.".
         */
        private void bind(String number, int line) {
            tv_no.setText(line + ".");
            tv_line.setText(Html.fromHtml(number));
        }
    }
}
