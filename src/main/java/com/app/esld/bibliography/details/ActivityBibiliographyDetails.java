/*
 * Shows one bibliography entry on its own screen. It receives the entry as a string extra that
 * start stores under the key modal, and onCreate turns it back into a BibiliographyModal with
 * fromJson. onCreate sets up the toolbar with an up button and the bibliography title, fills the
 * same fields as the list row, and wires the download button to the entry's link. Both back and up
 * end the activity with finish.
 */
package com.app.esld.bibliography.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;
import com.app.esld.bibliography.BibiliographyModal;

import java.util.Objects;

public class ActivityBibiliographyDetails extends BaseActivity {

    private TextView tv_date;
    private TextView tv_title;
    private TextView tv_description;
    private TextView tv_author;
    private ImageView img_view;
    /**
     * Entry parsed in onCreate; the download listener reads its link at click time.
     */
    private BibiliographyModal modal;

    /**
     * The data string must be in the form BibiliographyModal.fromJson reads, because onCreate
     * parses it with no check first.
     */
    public static void start(Context c, String data) {
        Intent i = new Intent(c, ActivityBibiliographyDetails.class);
        i.putExtra("modal", data);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bibiliography);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        // Throws NullPointerException if no support action bar has been set.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tv_toolbar_title.setText(R.string.menu_bibilio_title);

        tv_date = findViewById(R.id.tv_date);
        tv_title = findViewById(R.id.tv_title);
        tv_description = findViewById(R.id.tv_description);
        tv_author = findViewById(R.id.tv_author);
        img_view = findViewById(R.id.img_view);

        this.modal = BibiliographyModal.fromJson(getIntent().getStringExtra("modal"));
        tv_title.setText(modal.getTitle());
        tv_date.setText(modal.getDate());
        tv_author.setText(modal.getAuthors());
        // As in the list row, the description goes through toUTF8, is parsed as HTML and gets
        // clickable links.
        tv_description.setText(Html.fromHtml(AppController.toUTF8(modal.getDescription())));
        tv_description.setMovementMethod(LinkMovementMethod.getInstance());
        AppController.addLinks(tv_description);

        // The flag only sets visibility; the image is loaded below either way.
        if (modal.isHasImage()) {
            img_view.setVisibility(View.VISIBLE);
        } else {
            img_view.setVisibility(View.GONE);
        }

        AppController.loadImage(this, modal.getImage(), img_view);

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = modal.getLink();

                // A link with no dot is treated as having no file. A link ending in
                // "/docs/ref.pdf" gives the file name "ref.pdf", and one with no slash is the name.
                if (link.contains(".")) {
                    String fileName = link.substring(link.lastIndexOf("/") + 1);
                    AppController.downloadFile(ActivityBibiliographyDetails.this, link, modal.getTitle(), fileName);
                } else {
                    AppController.Toast(ActivityBibiliographyDetails.this, "File not found");
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed already finishes the activity; the super call's result is still returned
        // to the toolbar.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
