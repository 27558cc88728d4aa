/*
 * Binds forum topics to list rows, showing the title with an optional category and a line with the
 * author, date and comment count. Tapping a row opens ActivityForumDetails for that topic's id.
 */
package com.app.esld.forums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.R;
import com.app.esld.forums.details.ActivityForumDetails;

import java.util.ArrayList;
import java.util.List;

public class ForumsAdapter extends RecyclerView.Adapter<ForumsAdapter.Holder> {
    private Context context;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    private List<ForumsModal> list = new ArrayList<>();

    public ForumsAdapter(Context context, List<ForumsModal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forums, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_sub_title;

        public Holder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, so the id matches the row as it
                    // currently stands.
                    ActivityForumDetails.start(context, list.get(getAdapterPosition()).getId());
                }
            });
        }

        public void bind(ForumsModal forumsModal) {
            String title = forumsModal.getTitle();
            // The category is added after a space only when it is non-empty; for example, title
            // Help with category General shows Help General.
            if (!forumsModal.getCategory().isEmpty()) {
                title += " " + forumsModal.getCategory();
            }

            tv_title.setText(title);
            // For example: By sam - on 2 days ago - 5 comments.
            String subTitle = "By " + forumsModal.getUsername() + " - on " + forumsModal.getDate() + " - " + forumsModal.getTotalComments() + " comments";
            tv_sub_title.setText(subTitle);
        }
    }
}
