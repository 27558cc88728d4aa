/*
 * Drives the forum screens in Robolectric against the stub API server: the topic list reached from
 * MainActivity's forum menu, ActivityAddNewTopic for new topics with picture slots, and
 * ActivityForumDetails for viewing, following and commenting. Each test logs in through prefs and
 * opens the list with openForums. Robolectric only records started activities, so the tests build
 * the next screen from the recorded intent and hand results back by hand. Assertions check both
 * the views and what the server kept: calls and last give the parameters sent for one action, and
 * server.topic gives the stored topic after a change. pick builds the result intent a picker would
 * return for a file made by picture.
 */
package com.app.esld.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.ServerTestCase;
import com.app.esld.forums.details.ActivityForumDetails;
import com.app.esld.forums.details.CommentImagePickerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumsTest extends ServerTestCase {

    @Test
    public void listShowsTopicsAndOpensOne() {
        // The login stored by openForums is what the list request carries as user_id "1" and
        // user_email below.
        MainActivity main = openForums();
        RecyclerView list = main.findViewById(R.id.recycler_view_one);

        // The seeded server gives three topics. Row 2 opens topic id "1" (checked at the end), so
        // list position and topic id are not the same thing.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_content).getVisibility());
        assertEquals("Terlipressin shortage", text(row(list, 1), R.id.tv_title));
        assertEquals("Elastography cut-offs Imaging", text(row(list, 2), R.id.tv_title));
        // The subtitle joins author, date and comment count in one line. The count of 2 matches
        // the two comments the details screen shows for this topic.
        assertEquals("By Marie Dupont - on 10 Feb 2025 - 2 comments", text(row(list, 2), R.id.tv_sub_title));
        Map<String, String> sent = last("FORUM-LIST");
        assertEquals("1", sent.get("user_id"));
        assertEquals("marie.dupont@example.org", sent.get("user_email"));

        // The click only records the intent, so getNextStartedActivity reads it instead of a
        // screen opening.
        row(list, 2).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityForumDetails.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
    }

    @Test
    public void newTopicWithPictureIsPostedAndListed() throws Exception {
        MainActivity main = openForums();
        main.findViewById(R.id.efab_add_topic).performClick();
        // The add button starts ActivityAddNewTopic for a result under code 120. The same intent
        // builds the activity here and later routes its result back to main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(120, request.requestCode);
        ActivityAddNewTopic add = Robolectric.buildActivity(ActivityAddNewTopic.class, request.intent).setup().get();

        // Validation order: an empty title is rejected before the message is looked at. Then a
        // padded title passes, but a message of only spaces fails, so blank text counts as empty.
        // Neither attempt reaches the server.
        add.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_title)).setText("  Biopsy needles  ");
        ((TextView) add.findViewById(R.id.rt_message)).setText("   ");
        add.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("ADD-FORUM-TOPIC").isEmpty());

        // The storage permission is granted first so the slot tap opens the picker (code 233)
        // directly, which is what pick expects.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView slots = add.findViewById(R.id.recycler_view_pick_img);
        pick(add, slots, 0, 233, picture("a.png", Color.RED));
        // Filling slot 0 adds one empty slot after it, so there are two rows, and only the filled
        // one shows its close button.
        assertEquals(2, slots.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(slots, 0).findViewById(R.id.img_pick_close).getVisibility());
        assertEquals(View.GONE, row(slots, 1).findViewById(R.id.img_pick_close).getVisibility());

        ((TextView) add.findViewById(R.id.rt_message)).setText("Which gauge do you use?");
        add.findViewById(R.id.btn_send).performClick();
        // The screen finishes itself once the server has answered, so waiting on isFinishing waits
        // out the upload.
        waitFor(add::isFinishing);
        Map<String, String> sent = last("ADD-FORUM-TOPIC");
        // The title is sent trimmed: "  Biopsy needles  " becomes "Biopsy needles".
        assertEquals("Biopsy needles", sent.get("title"));
        assertEquals("Which gauge do you use?", sent.get("message"));
        assertEquals("Your topic has been posted", ShadowToast.getTextOfLatestToast());
        // The seed holds topics up to id "3", so the new one is stored as "4".
        Map<String, Object> topic = server.topic("4");
        assertEquals("Biopsy needles", topic.get("title"));
        // The images are kept as three entries: the upload under "uploads/" plus the name from
        // image_one, then empty strings for the two unused slots.
        assertEquals(List.of("uploads/" + sent.get("image_one"), "", ""), topic.get("images"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivering the add screen's OK result to main makes the list load again. The wait covers
        // that request, and the new topic is shown first, at row 0.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = main.findViewById(R.id.recycler_view_one);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Biopsy needles", text(row(list, 0), R.id.tv_title));
    }

    /** The slots grow to three as they fill; a close removes a slot, but the last one only empties. */
    @Test
    public void pictureSlotsGrowShrinkAndGoAsMultipart() throws Exception {
        // This test takes the add screen without granting storage first, so the first tap goes
        // through the permission request.
        MainActivity main = openForums();
        main.findViewById(R.id.efab_add_topic).performClick();
        ActivityAddNewTopic add = Robolectric.buildActivity(ActivityAddNewTopic.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView slots = add.findViewById(R.id.recycler_view_pick_img);
        CommentImagePickerAdapter adapter = (CommentImagePickerAdapter) slots.getAdapter();

        // Without the storage permission the tap asks for it; the grant opens the picker.
        row(slots, 0).findViewById(R.id.img_pick).performClick();
        // The permission request uses code 2. Robolectric records it as a started activity with
        // ACTION_REQUEST_PERMISSIONS, and that is taken off here so the next read finds the
        // picker.
        assertEquals(2, shadowOf(add).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // The answer is delivered by calling onRequestPermissionsResult directly. A denial only
        // shows a toast, and a grant, made real first through grantPermissions, opens the picker
        // under 233.
        add.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("External storage permission required", ShadowToast.getTextOfLatestToast());
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This takes the picker intent opened by the grant off the queue, so each pick below
        // starts from its own tap.
        assertEquals(233, shadowOf(add).getNextStartedActivityForResult().requestCode);

        // With all three slots filled, no empty slot is added, so the count stops at 3 and slot 2
        // reports isUpdate.
        pick(add, slots, 0, 233, picture("a.png", Color.RED));
        pick(add, slots, 1, 233, picture("b.png", Color.GREEN));
        pick(add, slots, 2, 233, picture("c.png", Color.BLUE));
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.isUpdate(2));

        // Closing the third slot while three exist only empties it: the count stays 3 and
        // isUpdate(2) turns false.
        row(slots, 2).findViewById(R.id.img_pick_close).performClick();
        assertEquals(3, adapter.getItemCount());
        assertFalse(adapter.isUpdate(2));
        // Slot 0's path is kept so the later close of slot 0 can be shown to move another file
        // into that position.
        String first = adapter.getImagePath(0).getPath();
        pick(add, slots, 2, 233, picture("d.png", Color.BLACK));
        assertEquals(3, adapter.getItemCount());
        // Closing the first slot while all three are full removes it. The count goes from 3 to 2,
        // and position 0 now holds a different file.
        row(slots, 0).findViewById(R.id.img_pick_close).performClick();
        assertEquals(2, adapter.getItemCount());
        assertFalse(first.equals(adapter.getImagePath(0).getPath()));
        String[] names = {adapter.getImagePath(0).getName(), adapter.getImagePath(1).getName()};
        // The two remaining files hold pictures of different colours, so their bytes differ, and
        // each upload can be matched to a local file by content.
        byte[] one = Files.readAllBytes(new File(adapter.getImagePath(0).getPath()).toPath());
        byte[] two = Files.readAllBytes(new File(adapter.getImagePath(1).getPath()).toPath());
        assertFalse(Arrays.equals(one, two));

        ((TextView) add.findViewById(R.id.et_title)).setText("Stents");
        ((TextView) add.findViewById(R.id.rt_message)).setText("Covered or bare?");
        add.findViewById(R.id.btn_send).performClick();
        waitFor(add::isFinishing);
        // Only two parts are sent. image_three is absent rather than empty.
        Map<String, String> sent = last("ADD-FORUM-TOPIC");
        assertFalse(sent.containsKey("image_three"));
        // upload fetches each stored file back from the server, so this proves the multipart
        // bodies arrived unchanged.
        assertTrue(Arrays.equals(one, upload(sent.get("image_one"))));
        assertTrue(Arrays.equals(two, upload(sent.get("image_two"))));
        // Each part is named "<index>_<picked name>", the picked names each once.
        Set<String> got = new HashSet<>();
        // The regex strips a stored name's leading "up<digits>_<digit>_". For example
        // "up7_0_x.png" becomes "x.png", leaving only the picked file name.
        for (String key : List.of("image_one", "image_two")) {
            got.add(sent.get(key).replaceFirst("^up\\d+_\\d_", ""));
        }
        // Comparing sets checks that both picked names arrive once, without fixing which key
        // carries which.
        assertEquals(Set.of(names), got);
    }

    @Test
    public void detailsFollowAndUnfollowAfterYes() {
        MainActivity main = openForums();
        // Position 2 is topic id "1", as the first test shows. The follow requests below change
        // that topic's followers.
        ActivityForumDetails details = openTopic(main, 2);

        assertEquals("Elastography cut-offs", text(details, R.id.tv_title));
        assertEquals("Imaging", text(details, R.id.tv_subtitle));
        assertEquals("By Marie Dupont", text(details, R.id.tv_username));
        assertEquals("10 Feb 2025", text(details, R.id.tv_date));
        assertEquals("Which cut-offs do you use for F3 in NAFLD?", text(details, R.id.tv_description));
        // Two of the three picture slots are filled, so the slider has two pages, and img_2 opens
        // the second one (index 1).
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_2).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.img_3).getVisibility());
        details.findViewById(R.id.img_2).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_slider_container).getVisibility());
        ViewPager pager = (ViewPager) ((ViewGroup) details.findViewById(R.id.image_slider)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        details.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.ll_slider_container).getVisibility());
        RecyclerView comments = details.findViewById(R.id.recycler_view_comments);
        assertEquals(2, comments.getAdapter().getItemCount());
        // A reply shows "<author>: <quoted text>" in tv_quote. Row 1 quotes row 0's text.
        assertEquals("Hans Muller: We use 9.6 kPa in Zürich.", text(row(comments, 1), R.id.tv_quote));
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.ll_images).getVisibility());

        // The logged-in user "1" already follows this topic, so only the unfollow control shows.
        assertEquals(View.GONE, details.findViewById(R.id.tv_follow).getVisibility());
        details.findViewById(R.id.tv_unfollow).performClick();
        // Answering No sends nothing. idle lets any queued work run before the empty call list is
        // checked.
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertTrue(calls("FOLLOW-UNFOLLOW-FORUM-TOPIC").isEmpty());
        details.findViewById(R.id.tv_unfollow).performClick();
        // After Yes, the controls swap once the server answers. Unfollow is sent with type "0",
        // and the server removes "1", leaving only follower "2".
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> details.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.tv_unfollow).getVisibility());
        assertEquals("0", last("FOLLOW-UNFOLLOW-FORUM-TOPIC").get("type"));
        assertEquals(List.of("2"), server.topic("1").get("followers"));

        // A new details screen reads the follow state again, now showing follow. Following appends
        // "1" after "2" in the stored list.
        ActivityForumDetails again = openTopic(main, 2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_follow).getVisibility());
        again.findViewById(R.id.tv_follow).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> again.findViewById(R.id.tv_unfollow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.tv_follow).getVisibility());
        assertEquals(List.of("2", "1"), server.topic("1").get("followers"));
    }

    /** The slider holds only the topic's pictures, so without a first one img_2 opens slide 0. */
    @Test
    public void thumbnailsOpenTheirOwnSlideWithoutAFirstPicture() {
        // The seeded topic is changed before the screen loads it, so the first of the three images
        // is empty.
        server.topic("1").put("images", List.of("", "photo.png", "banner.png"));
        ActivityForumDetails details = openTopic(openForums(), 2);
        // The empty first image hides img_1. The slider holds only the two real pictures, so img_2
        // opens page 0 and img_3 opens page 1.
        assertEquals(View.GONE, details.findViewById(R.id.img_1).getVisibility());
        ViewPager pager = (ViewPager) ((ViewGroup) details.findViewById(R.id.image_slider)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        details.findViewById(R.id.img_2).performClick();
        assertEquals(0, pager.getCurrentItem());
        details.findViewById(R.id.img_3).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Above Android 10 the system picker answers under REQUEST_CODE_SINGLE_SELECT with one Uri. */
    @Test
    public void commentWithPictureIsPostedAndShown() throws Exception {
        // Position 1 is topic id "2", as forum_id below confirms.
        ActivityForumDetails details = openTopic(openForums(), 1);
        // An empty message is rejected before any request is made.
        details.findViewById(R.id.btn_add_comment).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("ADD-FORUM-COMMENT").isEmpty());

        // With camera and READ_MEDIA_IMAGES granted, the slot tap opens the picker at once under
        // REQUEST_CODE_SINGLE_SELECT, whose answer pick puts in the intent's data.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        RecyclerView slots = details.findViewById(R.id.recycler_view_comments_pick_img);
        pick(details, slots, 0, details.REQUEST_CODE_SINGLE_SELECT, picture("e.png", Color.YELLOW));
        assertEquals(2, slots.getAdapter().getItemCount());
        ((TextView) details.findViewById(R.id.et_message)).setText("Albumin plus noradrénaline");
        details.findViewById(R.id.btn_add_comment).performClick();

        // Sending finishes this screen and starts a new one for the same topic, and reload follows
        // to it.
        ActivityForumDetails reloaded = reload(details);
        Map<String, String> sent = last("ADD-FORUM-COMMENT");
        assertEquals("2", sent.get("forum_id"));
        // A comment sent from a freshly opened screen carries comment_id "-1". A reply carries the
        // quoted id, and a cancelled reply carries "" (see the next test).
        assertEquals("-1", sent.get("comment_id"));
        // Topic "2" is seeded with one comment, so the new one is stored at index 1 with its
        // single upload followed by two empty slots.
        List<Map<String, Object>> kept = comments("2");
        assertEquals("Albumin plus noradrénaline", kept.get(1).get("comment"));
        assertEquals(List.of("uploads/" + sent.get("image_one"), "", ""), kept.get(1).get("images"));
        RecyclerView comments = reloaded.findViewById(R.id.recycler_view_comments);
        assertEquals(2, comments.getAdapter().getItemCount());
        View row = row(comments, 1);
        assertEquals("Albumin plus noradrénaline", text(row, R.id.tv_comment));
        assertEquals("Marie Dupont", text(row, R.id.tv_username));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_1).getVisibility());
        // A plain comment has no quote, so tv_quote is hidden while its picture shows in img_1.
        assertEquals(View.GONE, row.findViewById(R.id.tv_quote).getVisibility());
    }

    @Test
    public void replyQuotesItsCommentAndCancelSendsPlainComment() {
        ActivityForumDetails details = openTopic(openForums(), 2);
        RecyclerView comments = details.findViewById(R.id.recycler_view_comments);
        // Replying to row 0 copies its text into the quote area, shows the cancel button and
        // relabels the send button.
        row(comments, 0).findViewById(R.id.btn_reply).performClick();
        assertEquals("We use 9.6 kPa in Zürich.", text(details, R.id.tv_quote_with_comment));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel_reply).getVisibility());
        assertEquals("Reply Comment", text(details, R.id.btn_add_comment));
        ((TextView) details.findViewById(R.id.et_message)).setText("Same here");
        details.findViewById(R.id.btn_add_comment).performClick();

        ActivityForumDetails reloaded = reload(details);
        // The replied comment's id "1" is sent as comment_id and stored as quote_id. The new
        // comment is third (index 2) and shows the quote in the "<author>: <text>" form.
        assertEquals("1", last("ADD-FORUM-COMMENT").get("comment_id"));
        assertEquals("1", comments("1").get(2).get("quote_id"));
        comments = reloaded.findViewById(R.id.recycler_view_comments);
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("Same here", text(row(comments, 2), R.id.tv_comment));
        assertEquals("Hans Muller: We use 9.6 kPa in Zürich.", text(row(comments, 2), R.id.tv_quote));

        // Starting a reply and cancelling it clears the quote and restores the label. The next
        // send then carries an empty comment_id and is stored at index 3 with an empty quote_id.
        row(comments, 1).findViewById(R.id.btn_reply).performClick();
        reloaded.findViewById(R.id.btn_cancel_reply).performClick();
        assertEquals(View.GONE, reloaded.findViewById(R.id.tv_quote_with_comment).getVisibility());
        assertEquals("Send Comment", text(reloaded, R.id.btn_add_comment));
        ((TextView) reloaded.findViewById(R.id.et_message)).setText("Thanks");
        reloaded.findViewById(R.id.btn_add_comment).performClick();
        // The returned screen is not needed. The call only waits until the send has finished and
        // the screen has restarted.
        reload(reloaded);
        assertEquals("", last("ADD-FORUM-COMMENT").get("comment_id"));
        assertEquals("", comments("1").get(3).get("quote_id"));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity openForums() {
        // The login is stored before MainActivity is built, so every request these screens make
        // carries user "1".
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity main = startMain();
        // The fragment swap runs on the main looper, and the list's adapter is set only after the
        // topic list arrives, hence idle and then the wait.
        main.findViewById(R.id.rl_menu_forum).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_one);
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    private ActivityForumDetails openTopic(MainActivity main, int position) {
        row(main.findViewById(R.id.recycler_view_one), position).performClick();
        // The details screen is built from the intent the row click recorded.
        return follow(shadowOf(main).getNextStartedActivity());
    }

    /** The screen restarts itself after a sent comment; this follows it to the reloaded topic. */
    private ActivityForumDetails reload(ActivityForumDetails details) {
        waitFor(details::isFinishing);
        return follow(shadowOf(details).getNextStartedActivity());
    }

    private ActivityForumDetails follow(Intent intent) {
        // The comment adapter is set once the topic has loaded, so waiting on it means the details
        // views are filled before a test reads them.
        ActivityForumDetails details = Robolectric.buildActivity(ActivityForumDetails.class, intent).setup().get();
        RecyclerView comments = details.findViewById(R.id.recycler_view_comments);
        waitFor(() -> comments.getAdapter() != null);
        return details;
    }

    /** Taps the slot, checks which picker opens and hands its answer back with the given file. */
    private void pick(Activity activity, RecyclerView slots, int slot, int code, File file) {
        // Each pick starts from a tap, and the next intent started for a result must be the picker
        // with the expected code.
        row(slots, slot).findViewById(R.id.img_pick).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, request.requestCode);
        Intent data = new Intent();
        // Under 233 the answer carries a list of Uris in "SELECTED_PHOTOS". Any other code gets a
        // single Uri as the intent's data.
        if (code == 233) {
            ArrayList<Uri> photos = new ArrayList<>(List.of(Uri.fromFile(file)));
            data.putParcelableArrayListExtra("SELECTED_PHOTOS", photos);
        } else {
            data.setData(Uri.fromFile(file));
        }
        CommentImagePickerAdapter adapter = (CommentImagePickerAdapter) slots.getAdapter();
        // The slot is filled only after the main looper runs, so the wait idles until
        // isUpdate(slot) turns true.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        waitFor(() -> adapter.isUpdate(slot));
    }

    private File picture(String name, int color) throws Exception {
        // Each picture is a 40x30 PNG filled with one colour. Different colours give different
        // bytes, which the multipart test relies on.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private byte[] upload(String stored) throws Exception {
        // Files the server keeps are served under baseUrl + "uploads/" + the stored name.
        try (InputStream in = new URL(server.baseUrl() + "uploads/" + stored).openStream()) {
            return in.readAllBytes();
        }
    }

    private void answer(int button) {
        // This takes the dialog shown last, which is the follow or unfollow confirmation opened
        // just before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
    }

    private View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout. Measuring 1080 wide and up to
        // 10000 tall binds every row of these short lists, so findViewHolderForAdapterPosition
        // finds the requested position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> comments(String topic) {
        // This returns the topic's comment list as the server keeps it, in stored order.
        return (List<Map<String, Object>>) server.topic(topic).get("comments");
    }

    /**
     * Several requests for one action can be recorded, and this takes the newest. With none, the
     * get throws.
     */
    private Map<String, String> last(String action) {
        List<Map<String, String>> all = calls(action);
        return all.get(all.size() - 1);
    }
}
