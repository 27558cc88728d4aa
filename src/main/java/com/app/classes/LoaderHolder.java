/*
 * A RecyclerView holder that just wraps the given item view.
 */
package com.app.classes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoaderHolder extends RecyclerView.ViewHolder {
    public LoaderHolder(View itemView) {
        super(itemView);
    }
}
