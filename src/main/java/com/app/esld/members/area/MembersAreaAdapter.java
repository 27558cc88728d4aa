/*
 * Turns a list of MembersAreaModal results into cells from row_members_area. Each Holder finds its
 * four TextViews once, when it is created; onBindViewHolder then hands it the member at that
 * position, and bind copies the name, both address lines and the country into them. The adapter
 * keeps the list it was given and reads its size on every getItemCount, so it shows that same list
 * rather than a copy.
 */
package com.app.esld.members.area;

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
 * Grid cells for members found by the directory search: name, two address lines and country.
 */
public class MembersAreaAdapter extends RecyclerView.Adapter<MembersAreaAdapter.Holder> {

    private Context context;
    private List<MembersAreaModal> list = new ArrayList<>();

    public MembersAreaAdapter(Context context, List<MembersAreaModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_members_area, parent, false);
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

        private TextView tv_name, tv_address, tv_address_2, tv_country;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_address_2 = itemView.findViewById(R.id.tv_address_2);
            tv_country = itemView.findViewById(R.id.tv_country);
        }

        /**
         * All four fields are written on every bind, so a recycled cell never keeps text left over
         * from the member it showed before.
         */
        public void bind(MembersAreaModal modal) {
            tv_name.setText(modal.getName());
            tv_address.setText(modal.getAddress());
            tv_address_2.setText(modal.getAddress2());
            tv_country.setText(modal.getCountry());
        }
    }
}
