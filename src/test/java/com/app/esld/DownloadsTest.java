/*
 * Exercises the PDF download path of the bibliography and clinical-case screens against the stub
 * server inherited from ServerTestCase. After a logged-in start fills the home bibliography list,
 * a click on a row's download icon must store the file under pdf/ in the app's files directory. It
 * must then start a chooser that wraps a view intent for a content URI with read permission. The
 * first test also checks that a second click reuses the stored copy, and that a bare file-name
 * link resolves the same way from the home adapter and from the details activity. The second test
 * covers failures, where a toast appears and no activity starts.
 */
package com.app.esld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.bibliography.BibiliographyModal;
import com.app.esld.bibliography.details.ActivityBibiliographyDetails;
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.app.esld.home.BibiliographyHomeAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

public class DownloadsTest extends ServerTestCase {

    /**
     * Where a downloaded PDF is expected: the pdf subfolder of the app's internal files directory,
     * so the test can read or overwrite the stored bytes directly.
     */
    private File stored(String name) {
        return new File(context.getFilesDir(), "pdf/" + name);
    }

    /**
     * Asserts the started intent is a chooser and unwraps the inner intent carried in
     * EXTRA_INTENT, which is where the view action, URI, MIME type and flags are checked.
     */
    private static Intent viewed(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void downloadFetchesOnceThenOpensTheStoredFile() throws Exception {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        RecyclerView bib = activity.findViewById(R.id.recycler_bibliography);
        // A non-null adapter marks the home response as applied; the idleFor after it lets layout
        // run, because findViewHolderForAdapterPosition returns null until position 0 has been
        // laid out.
        waitFor(() -> bib.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View download = bib.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_download);

        download.performClick();
        // The chooser is not started synchronously by the click, so the test polls until an
        // activity start is queued before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Management of decompensated cirrhosis", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = viewed(chooser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.app.esld.provider/pdf/guide.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A byte-for-byte comparison with the stub server's copy proves the stored file holds the
        // fetched content.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/guide.pdf")),
                Files.readAllBytes(stored("guide.pdf").toPath()));

        // Pressed again, the stored file opens at once and is not fetched again.
        Files.write(stored("guide.pdf").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // The marker text written just above would be replaced by the server's bytes if this click
        // downloaded again, so the later content check proves the stored copy was reused; no wait
        // is needed because the chooser starts at once.
        download.performClick();
        assertEquals("content://com.app.esld.provider/pdf/guide.pdf",
                viewed(shadowOf(activity).getNextStartedActivity()).getDataString());
        assertEquals("kept", new String(Files.readAllBytes(stored("guide.pdf").toPath()), StandardCharsets.UTF_8));

        // A link with no slash is the file's own name, on the home list and on the details screen.
        String json = "{\"title\":\"Plain\",\"link\":\"guide.pdf\"}";
        // A fresh adapter with one hand-built item lets the test choose the link value directly
        // instead of taking it from the server's list.
        bib.setAdapter(new BibiliographyHomeAdapter(activity, List.of(BibiliographyModal.fromJson(json))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bib.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_download).performClick();
        assertEquals("content://com.app.esld.provider/pdf/guide.pdf",
                viewed(shadowOf(activity).getNextStartedActivity()).getDataString());
        // The details activity receives the same item as a JSON string under the modal extra, so
        // both screens are fed identical input.
        Activity details = Robolectric.buildActivity(ActivityBibiliographyDetails.class,
                new Intent(context, ActivityBibiliographyDetails.class).putExtra("modal", json)).setup().get();
        details.findViewById(R.id.btn_download).performClick();
        assertEquals("content://com.app.esld.provider/pdf/guide.pdf",
                viewed(shadowOf(details).getNextStartedActivity()).getDataString());
    }

    @Test
    public void missingFileAndLinkWithoutFile() {
        // A link to a file the server lacks: nothing is kept or opened, the generic message shows.
        String json = "{\"title\":\"Missing\",\"link\":\"" + server.baseUrl() + "files/missing.pdf\"}";
        Activity details = Robolectric.buildActivity(ActivityBibiliographyDetails.class,
                new Intent(context, ActivityBibiliographyDetails.class).putExtra("modal", json)).setup().get();
        details.findViewById(R.id.btn_download).performClick();
        // The toast only appears once the failed request has completed, so the test waits for it;
        // the following file check shows that a failed response leaves nothing under pdf/.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.toast_something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(stored("missing.pdf").exists());
        assertNull(shadowOf(details).getNextStartedActivity());

        // A case with a download but no file behind it.
        Activity clinical = Robolectric.buildActivity(ActivityClinicalCases.class,
                new Intent(context, ActivityClinicalCases.class).putExtra("id", "2")).setup().get();
        // The download button's visibility follows the fetched case details, so the test waits for
        // it to show before clicking. Unlike the missing server file above, this path shows its
        // own text right after the click, with no wait.
        waitFor(() -> clinical.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        clinical.findViewById(R.id.btn_download).performClick();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(clinical).getNextStartedActivity());
    }
}
