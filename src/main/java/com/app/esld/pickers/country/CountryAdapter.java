/*
 * Shows a list of CountryModal rows in a RecyclerView and narrows them by a case-insensitive
 * substring match on the name. Rows are always drawn from listFiltered, which starts as the very
 * list object passed in. The filter builds a new list on a worker thread and swaps it in when
 * results are published. Tapping a row hands its modal and its position in the current filtered
 * list to the OnCountrySelect callback.
 */
package com.app.esld.pickers.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;
import com.app.esld.members.area.CountryModal;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> implements Filterable  {

    private Context context;
    private OnCountrySelect onCountrySelect;
    /**
     * Full source list; filtering always reads from it, so an earlier query never shrinks the
     * results of a later one.
     */
    private List<CountryModal> list = new ArrayList<>();
    /**
     * What the rows show; getItemCount and onBindViewHolder both read it, so it must only be
     * replaced together with notifyDataSetChanged.
     */
    private List<CountryModal> listFiltered = new ArrayList<>();

    public CountryAdapter(Context context, List<CountryModal> list, OnCountrySelect onCountrySelect) {
        this.context = context;
        this.list = list;
        this.listFiltered = list;
        this.onCountrySelect = onCountrySelect;
    }

    @Override
    public CountryAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return  new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_country, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryAdapter.Holder holder, int position) {

        holder.bind(listFiltered.get(position), position);

    }

    @Override
    public int getItemCount() {

        return listFiltered.size();

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                // Runs on a worker thread, so the rows keep listFiltered until publishResults.
                List<CountryModal> filtered;

                // An empty query restores the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    filtered = list;
                } else {

                    List<CountryModal> filteredList = new ArrayList<>();
                    for (CountryModal modal : list) {
                        // Both sides are lowercased, so the query "an" keeps both "France" and
                        // "JAPAN".
                        if (modal.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(modal);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so the rows switch to the new list together with the
                // refresh.
                listFiltered = (ArrayList<CountryModal>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public Holder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);

        }

        /**
         * position is the index in listFiltered at bind time, so after filtering by "an" the first
         * match reports 0 even if it sits far down the full list.
         */
        public void bind(CountryModal modal, int position) {
            tv_name.setText(modal.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback set, taps do nothing.
                    if(onCountrySelect != null) {
                        onCountrySelect.onSelect(modal, position);
                    }
                }
            });

        }
    }
}
