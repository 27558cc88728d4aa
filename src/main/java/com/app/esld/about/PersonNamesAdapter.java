/*
 * Shows each string of a list as one RecyclerView cell inflated from row_person_name. The list
 * passed to the constructor is kept as the same object, so the cell count follows it.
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
 * Grid cells holding one name each.
 */
public class PersonNamesAdapter extends RecyclerView.Adapter<PersonNamesAdapter.Holder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount reads its
     * size.
     */
    private List<String> list = new ArrayList<>();

    public PersonNamesAdapter(Context mContext, List<String> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_person_name, parent, false);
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

        private TextView tv_name;

        public Holder(@NonNull View itemView) {
            super(itemView);

            // Found once per holder, then reused on every bind.
            tv_name = itemView.findViewById(R.id.tv_name);
        }

        private void bind(String name) {
            tv_name.setText(name);
        }
    }
}
