/*
 * Shows each string of a list as one RecyclerView row inflated from row_line. The list passed to
 * the constructor is kept as the same object, so the row count follows changes the caller makes to
 * it once the adapter is notified.
 */
package com.app.esld.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section 1 lines after the first two, one plain-text line per row.
 */
public class LineAdapter extends RecyclerView.Adapter<LineAdapter.Holder> {

    private Context context;
    /**
     * The empty list is replaced in the constructor, whose list must be non-null because
     * getItemCount reads its size.
     */
    private List<String> list = new ArrayList<>();

    public LineAdapter(Context mContext, List<String> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_line, parent, false);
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

            // Looked up once per holder, then reused each time the holder is rebound.
            tv_line = itemView.findViewById(R.id.tv_line);
        }

        private void bind(String line) {
            tv_line.setText(line);
        }
    }
}
