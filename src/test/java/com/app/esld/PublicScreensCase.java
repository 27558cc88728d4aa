package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CarouselView;

import org.robolectric.Robolectric;

/** What the public screens' tests share: opening screens as users do and reading what they show. */
abstract class PublicScreensCase extends ServerTestCase {

    /** Starts the app logged out and waits until the public home shows the server's answer. */
    MainActivity startHome() {
        MainActivity activity = startMain();
        waitFor(() -> frame(activity) != null && frame(activity).getView() != null
                && view(frame(activity), R.id.nested_scroll_view).getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    /** Taps a drawer entry and waits until the screen it opens has shown the server's answer. */
    Fragment open(MainActivity activity, int menuId, Class<? extends Fragment> screen) {
        Fragment before = frame(activity);
        activity.findViewById(menuId).performClick();
        waitFor(() -> frame(activity) != before && frame(activity).getView() != null);
        Fragment shown = frame(activity);
        assertTrue(screen.isInstance(shown));
        waitFor(() -> view(shown, R.id.ll_content).getVisibility() == View.VISIBLE);
        idle();
        return shown;
    }

    Fragment open(MainActivity activity, int menuId) {
        return open(activity, menuId, Fragment.class);
    }

    /** Starts the activity the last tap asked for and waits until it shows its details. */
    <T extends Activity> T follow(Class<T> cls) {
        Intent intent = started();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T details = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        idle();
        return details;
    }

    Intent started() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** Lays the list out so its rows exist, and returns the row at that position. */
    static View row(RecyclerView list, int position) {
        layout(list, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static ViewPager pages(View carousel) {
        return (ViewPager) ((CarouselView) carousel).getChildAt(0);
    }

    static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
