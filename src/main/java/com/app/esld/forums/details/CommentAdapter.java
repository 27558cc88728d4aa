/*
 * Shows forum comments in a list, one row per comment with the avatar, author, date, an optional
 * quoted block rendered as HTML, the comment text and up to three attached images. The adapter
 * keeps the list the caller passes in and reads it by position, both when binding rows and when
 * the reply button is tapped. Replies go back through OnCommentReply with the row position and its
 * model. The adapter never changes the list itself, so the caller must notify it after any change.
 */
package com.app.esld.forums.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.AppController;
import com.app.esld.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

    private Context context;
    /**
     * The empty list is only a starting value. The constructor replaces it with the caller's own
     * list reference, so the caller's later edits show up after a notify call.
     */
    private List<CommentModal> list = new ArrayList<>();
    /**
     * Called from every reply tap without a null check, so a listener must be supplied.
     */
    private OnCommentReply onCommentReply;

    public CommentAdapter(Context context, List<CommentModal> list, OnCommentReply onCommentReply) {
        this.context = context;
        this.list = list;
        this.onCommentReply = onCommentReply;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forums_comment, parent, false);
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

    /**
     * The position is the adapter position at the moment of the tap, and the model is the list
     * element at that position.
     */
    public interface OnCommentReply {
        void onReply(int position, CommentModal modal);
    }

    /**
     * An inner, non-static class, so it reads the adapter's context, list and reply listener
     * directly.
     */
    class Holder extends RecyclerView.ViewHolder {

        private CircleImageView civ_profile;
        private TextView tv_username, tv_date, tv_quote, tv_comment;
        private ImageView img_1, img_2, img_3;
        private Button btn_reply;
        private LinearLayout ll_images;

        public Holder(@NonNull View itemView) {
            super(itemView);
            civ_profile = itemView.findViewById(R.id.civ_profile);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_quote = itemView.findViewById(R.id.tv_quote);
            tv_comment = itemView.findViewById(R.id.tv_comment);

            img_1 = itemView.findViewById(R.id.img_1);
            img_2 = itemView.findViewById(R.id.img_2);
            img_3 = itemView.findViewById(R.id.img_3);

            btn_reply = itemView.findViewById(R.id.btn_reply);
            ll_images = itemView.findViewById(R.id.ll_images);

            // Set once when the holder is created rather than on each bind, so the row is looked
            // up from the current position at tap time instead of from a captured model.
            btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or rebound has no position yet; such a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onCommentReply.onReply(getAdapterPosition(), list.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Every view's visibility is set in both branches because recycled holders keep the state
         * of the row they showed before. For example, a row with only the second image, bound
         * after a row with three images, must hide img_1 and img_3 again.
         */
        public void bind(CommentModal modal) {
            // The logo is used both as the placeholder while loading and as the fallback when the
            // avatar URL fails to load.
            Glide.with(context).load(modal.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white)).into(civ_profile);
            tv_username.setText(modal.getCommentBy());
            tv_date.setText(modal.getDate());
            // isEmpty is called directly, so the quote must be non-null; an empty quote hides its
            // view entirely.
            if (modal.getQuotes().isEmpty()) {
                tv_quote.setVisibility(View.GONE);
            } else {
                tv_quote.setVisibility(View.VISIBLE);
                // The quote goes through toUTF8 and is then parsed as HTML, while the comment on
                // the next line is set as plain text.
                tv_quote.setText(HtmlCompat.fromHtml(AppController.toUTF8(modal.getQuotes()), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            tv_comment.setText(AppController.toUTF8(modal.getComment()));

            // The image strip is hidden only when all three images are empty. Otherwise each image
            // is shown or hidden on its own below.
            if (modal.getImage1().isEmpty() && modal.getImage2().isEmpty() && modal.getImage3().isEmpty()) {
                ll_images.setVisibility(View.GONE);
            } else {
                ll_images.setVisibility(View.VISIBLE);
                //IMG 1
                if (modal.getImage1().isEmpty()) {
                    img_1.setVisibility(View.GONE);
                } else {
                    Glide.with(context).load(modal.getImage1()).apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white)).into(img_1);
                    img_1.setVisibility(View.VISIBLE);
                }

                //IMG 2
                if (modal.getImage2().isEmpty()) {
                    img_2.setVisibility(View.GONE);
                } else {
                    Glide.with(context).load(modal.getImage2()).apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white)).into(img_2);
                    img_2.setVisibility(View.VISIBLE);
                }

                //IMG 3
                if (modal.getImage3().isEmpty()) {
                    img_3.setVisibility(View.GONE);
                } else {
                    Glide.with(context).load(modal.getImage3()).apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white)).into(img_3);
                    img_3.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
