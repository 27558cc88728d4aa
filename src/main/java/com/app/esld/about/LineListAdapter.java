/*
 * Lists section two's rows: each row shows an HTML title over its own nested vertical list of
 * numbered sub-lines drawn by LineNumberAdapter. The list passed to the constructor is kept by
 * reference, so later changes to it show only after the adapter is notified.
 */
package com.app.esld.about;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;

import java.util.ArrayList;
import java.util.List;

public class LineListAdapter extends RecyclerView.Adapter<LineListAdapter.Holder> {

    private Context context;
    /**
     * The empty initial list is replaced by the constructor's argument.
     */
    private List<LineListModal> list = new ArrayList<>();

    public LineListAdapter(Context mContext, List<LineListModal> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_line_list, parent, false);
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
        private RecyclerView recycler_view;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_line = itemView.findViewById(R.id.tv_line);
            recycler_view = itemView.findViewById(R.id.recycler_view);
            // Each holder gets its own LinearLayoutManager once at creation, because one manager
            // can serve only one RecyclerView.
            recycler_view.setLayoutManager(new LinearLayoutManager(context));
        }

        private void bind(LineListModal modal) {
            tv_line.setText(Html.fromHtml(modal.getTitle()));
            // A new adapter on every bind makes a recycled holder show the new row's sub-lines,
            // with numbering restarting at 1 in each row.
            LineNumberAdapter numberAdapter = new LineNumberAdapter(context, modal.getLists());
            recycler_view.setAdapter(numberAdapter);
        }
    }
}
