/*
 * Shows the bibliography screen: five HTML text lines and two images filled from the first
 * response, then a paged list of entries in a RecyclerView inside a NestedScrollView. onCreateView
 * resets the paging state and requests page 1, and the scroll listener requests later pages when
 * the user scrolls down to the bottom while no request is running. getData sends the page number
 * through Network; its callback parses the JSON, hands that page to BibiliographyAdapter and
 * advances the page counter. After a rejected or failed request, endLoading clears the loading
 * flag and the adapter's loading row. The isLoading and HAS_NEXT fields together decide whether
 * another request may start.
 */
package com.app.esld.bibliography;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBibiliography extends Fragment {

    private BibiliographyAdapter adapter;
    /**
     * Holds only the rows of the latest page; it is cleared before each parse and copied into the
     * adapter by addAll.
     */
    private List<BibiliographyModal> list = new ArrayList<>();
    /**
     * Next page to request, starting at 1 and advanced after each accepted page.
     */
    private int CURRENT_PAGE = 1;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the response's is_last_page value; once true, getData returns without sending
     * anything.
     */
    private boolean HAS_NEXT = false;
    /**
     * True while a page request is in flight; the scroll listener starts no request while it is
     * set.
     */
    private boolean isLoading = true;
    private RecyclerView recycler_view;
    private NestedScrollView nested_scroll_view;
    private LinearLayout ll_content;
    private TextView
            tv_line_1,
            tv_line_2,
            tv_line_3,
            tv_line_4,
            tv_line_5;
    private ImageView
            img_image_1,
            img_image_2;

    @Override
    public void onResume() {
        super.onResume();
        // Throws NullPointerException when the fragment has no activity, and the cast requires the
        // host to be MainActivity.
        MainActivity activity = (MainActivity) Objects.requireNonNull(getActivity());
        activity.setTitleString(R.string.menu_bibilio_title);
    }

    /**
     * Creates the fragment with an empty arguments bundle; this class reads nothing from it.
     */
    public static FragmentBibiliography newInstance() {
        Bundle args = new Bundle();
        FragmentBibiliography fragment = new FragmentBibiliography();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bibiliography, container, false);

        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);

        tv_line_1 = view.findViewById(R.id.tv_line_1);
        tv_line_2 = view.findViewById(R.id.tv_line_2);
        tv_line_3 = view.findViewById(R.id.tv_line_3);
        tv_line_4 = view.findViewById(R.id.tv_line_4);
        tv_line_5 = view.findViewById(R.id.tv_line_5);

        img_image_1 = view.findViewById(R.id.img_image_1);
        img_image_2 = view.findViewById(R.id.img_image_2);

        layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // A new adapter comes with each new view, so a recreated view starts from an empty list,
        // matching the page reset below.
        adapter = new BibiliographyAdapter(getActivity());
        recycler_view.setAdapter(adapter);

        // Loads the next page once scrolled down to the bottom of the content
        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The last child is the scrolled content, and the bottom is reached when
                    // scrollY covers its height minus the viewport: 3000 px of content in an 800
                    // px view triggers at scrollY 2200 or more. The trigger fires only while
                    // scrolling down.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {

                        // These counts check that the last adapter position is laid out: 5
                        // children starting at position 15 of 20 items give 5 + 15 >= 20, so the
                        // next page is requested.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (!isLoading) {
                            if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                                getData(false);
                            }
                        }
                    }
                }
            }
        });

        // Reset so that a view recreated for the same fragment starts again at page 1.
        CURRENT_PAGE = 1;
        HAS_NEXT = false;
        getData(true);

        return view;
    }

    /**
     * isFirstTime marks the page-1 request. Only that request fills the static content, and it
     * adds no loading row because the adapter is still empty then.
     */
    private void getData(final boolean isFirstTime) {
        // Stops paging once the server has marked the last page.
        if (HAS_NEXT)
            return;

        isLoading = true;

        if (!isFirstTime) {
            // Posted to run on the RecyclerView's message queue rather than inside the scroll
            // callback that called getData.
            recycler_view.post(new Runnable() {
                @Override
                public void run() {
                    adapter.loadMore();
                }
            });
        }

        // Request parameters: the action name and the 1-based page number.
        Map<String, String> map = new HashMap<>();
        map.put("action", "bibliography");
        map.put("page", String.valueOf(CURRENT_PAGE));

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The content block becomes visible as soon as any response is handled, even
                    // one that is rejected.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response);

                    // Any status other than RC200, compared ignoring case, is shown as a toast
                    // with the response's message.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = object.getJSONObject("data");

                        if (isFirstTime) {
                            // Read only on the first request; a missing key throws JSONException
                            // and lands in the catch below.
                            JSONObject staticContent = data.getJSONObject("static_content");
                            tv_line_1.setText(Html.fromHtml(AppController.toUTF8(staticContent.getString("line1"))));
                            tv_line_2.setText(Html.fromHtml(AppController.toUTF8(staticContent.getString("line2"))));
                            tv_line_3.setText(Html.fromHtml(AppController.toUTF8(staticContent.getString("line3"))));
                            tv_line_4.setText(Html.fromHtml(AppController.toUTF8(staticContent.getString("line4"))));
                            tv_line_5.setText(Html.fromHtml(AppController.toUTF8(staticContent.getString("line5"))));

                            AppController.loadImage(getActivity(), staticContent.getString("image1"), img_image_1);
                            AppController.loadImage(getActivity(), staticContent.getString("image2"), img_image_2);
                        }

                        // The adapter appends, so only the current page is handed over
                        list.clear();
                        JSONArray dataArray = data.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // Every field is read with getString, so one missing key fails the
                            // whole page; has_image counts as true only for the text true in any
                            // letter case.
                            BibiliographyModal model = new BibiliographyModal(
                                    item.getString("title"),
                                    Boolean.parseBoolean(item.getString("has_image")),
                                    item.getString("image"),
                                    item.getString("authors"),
                                    item.getString("date"),
                                    item.getString("description"),
                                    item.getString("link")
                            );
                            list.add(model);
                        }

                        // The adapter drops its trailing loading row and appends this page; on the
                        // first page its list is still empty, so nothing is dropped.
                        recycler_view.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addAll(list);
                            }
                        });

                        // Any value other than true, ignoring case, keeps paging open; true makes
                        // every later getData return at once.
                        HAS_NEXT = Boolean.parseBoolean(data.getString("is_last_page"));
                        // Reached only when everything above parsed, so an exception earlier
                        // leaves the same page number for the next request.
                        CURRENT_PAGE++;
                    } else {
                        AppController.Toast(getActivity(), object.getString("message"));
                        endLoading();
                    }

                    // Cleared after any status is parsed. A JSON error jumps past this line to the
                    // catch, which ends the loading itself.
                    isLoading = false;
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                    endLoading();
                }
            }

            @Override
            public void onError(String error) {
                // A network failure shows AppController's default toast and releases the loading
                // state like the other failure paths.
                AppController.Toast(getActivity());
                endLoading();
            }
        }, isFirstTime);
    }

    /**
     * Ends a page request that brought no rows: the loading row goes and a later scroll may ask
     * again.
     */
    private void endLoading() {
        isLoading = false;
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                // Removes a row only when the last one is the loading placeholder. An empty
                // adapter, as after a failed first page, or a real last row is left alone.
                int last = adapter.getItemCount() - 1;
                if (last >= 0 && adapter.getItemViewType(last) == BibiliographyAdapter.TYPE_LOADING)
                    adapter.addAll(new ArrayList<BibiliographyModal>());
            }
        });
    }

}
