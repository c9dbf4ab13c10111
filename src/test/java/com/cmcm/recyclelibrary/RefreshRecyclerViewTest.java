/*
 * Builds a RefreshRecyclerView inside a bare Activity, and wraps a 20-row Items adapter through
 * RecyclerBuilderHolder with a RotateRefreshHeader footer. Each listener only counts its calls in
 * a field, and the assertions read those counters. Touch drags go through Ui.drag as real
 * MotionEvents, and the main looper's fake clock is advanced 500 ms after each step so that layout
 * and posted work settle. Tests that try several modes call setUp again, which makes a new view
 * and zeroes the counters before the next build.
 */
package com.cmcm.recyclelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.support.Ui;
import com.cmcm.recyclelibrary.adapter.HeaderFooterAdapter;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.manager.RecyclerBuilder;
import com.cmcm.recyclelibrary.manager.RecyclerBuilderHolder;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.scroll.LoadingFooterListener;
import com.cmcm.recyclelibrary.scroll.OnLoadMoreListener;
import com.cmcm.recyclelibrary.widget.RefreshHeader;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The list as VideoListView, FollowerFragment and VideoDetailView build it: an adapter wrapped with
 * its loading footer, load-more at the end of the list by mode, pull-to-refresh, and the end
 * states of a load.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshRecyclerViewTest {
    private Activity activity;
    private RefreshRecyclerView view;
    private Items items;
    private RotateRefreshHeader footer;
    private RecyclerBuilder builder;
    /**
     * Counts LoadingFooterListener.reset calls; a pull at the top produces one.
     */
    private int refreshes;
    /**
     * Counts LoadingFooterListener.startLoading, the load-more path that BOTH mode takes.
     */
    private int pageLoads;
    /**
     * Counts OnLoadMoreListener.loadMore, the load-more path that BOTTOM mode takes.
     */
    private int bottomLoads;
    private int errors;
    /**
     * Every header offset that gets reported, in order; the last entry is where the header sits
     * now.
     */
    private List<Integer> headerOffsets;
    /**
     * The item positions that tap handling reports.
     */
    private List<Integer> clicks;

    @Before
    public void setUp() {
        // Reset here, not only at declaration, because tests call setUp again partway through.
        refreshes = pageLoads = bottomLoads = errors = 0;
        headerOffsets = new ArrayList<Integer>();
        clicks = new ArrayList<Integer>();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RefreshRecyclerView(activity, null);
        // Match-parent size gives the list a real height, so only part of the 100 px rows fit and
        // scrolling to the end means something.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        items = new Items(20);
        // The footer is kept in a field so tests can read its visibility and its message text.
        footer = new RotateRefreshHeader(activity, RecyclerMode.BOTTOM);
        view.setOnLoadMoreErrCallback(new OnActionListener() {
            @Override
            public void onAction() {
                errors++;
            }
        });
        view.setOnHeaderPositionChangeListener(new OnHeaderPositionChangeListener() {
            @Override
            public void onPositionChange(int offset) {
                headerOffsets.add(offset);
            }
        });
    }

    /**
     * Both listeners report isLoading false, so every drag that qualifies is counted; the mode
     * decides whether pageLoads or bottomLoads rises.
     */
    private void build(RecyclerMode mode) {
        builder = RecyclerBuilderHolder.create(items, new LinearLayoutManager(activity));
        builder.setMode(mode)
                .addFooterView(footer)
                .setLoadingFooterListener(new LoadingFooterListener() {
                    @Override
                    public boolean isLoading() {
                        return false;
                    }

                    @Override
                    public void startLoading() {
                        pageLoads++;
                    }

                    @Override
                    public void reset() {
                        refreshes++;
                    }
                })
                .setLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public boolean isLoading() {
                        return false;
                    }

                    @Override
                    public void loadMore() {
                        bottomLoads++;
                    }
                })
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        clicks.add(position);
                    }
                })
                .attachTo(view, activity);
        // Lays out the first rows before any drag or tap.
        idle();
    }

    private static void idle() {
        // Runs the main-thread work that falls due within 500 ms of fake time, including delayed
        // posts such as the header closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A finger drag over the list that ends still, so the list stops without a fling.
     */
    private void drag(float fromY, float toY) {
        Ui.drag(view, fromY, toY);
        idle();
    }

    private void dragAtEnd() {
        // The last adapter position is the footer: with 20 items plus the footer this is position
        // 20.
        view.getRecyclerView().scrollToPosition(view.getRecyclerView().getAdapter().getItemCount() - 1);
        idle();
        // Moves the finger 100 px up, which pushes the list past its end.
        drag(300, 200);
    }

    private static CharSequence text(RotateRefreshHeader header) {
        // The header's second child is the TextView that holds its message.
        return ((TextView) header.getChildAt(1)).getText();
    }

    @Test
    public void wrappedAdapterPutsTheFooterAfterTheItems() {
        build(RecyclerMode.BOTH);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) view.getRecyclerView().getAdapter();
        // 20 items plus one footer.
        assertEquals(21, adapter.getItemCount());
        // Item rows keep Items' own types, position % 2, so position 3 gives 1 and position 4
        // gives 0.
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(4));
        assertTrue(adapter.isFooter(20));
        assertFalse(adapter.isFooter(19));
        int footerType = adapter.getItemViewType(20);
        // The footer's type lies far from Items' 0 and 1, so the two cannot collide.
        assertEquals(Integer.MIN_VALUE + 1, footerType);
        // The holder wraps the very footer view that was added, not a copy of it.
        assertSame(footer, adapter.onCreateViewHolder(view.getRecyclerView(), footerType).itemView);

        // VideoDetailView adds its footer again for each video: it stays the one last row.
        builder.addFooterView(footer);
        // Adding the same footer a second time leaves one footer.
        assertEquals(1, adapter.getFootersCount().intValue());

        // Inner changes reach the list, and a tap reports the item's own position.
        items.count = 25;
        items.notifyItemRangeInserted(20, 5);
        assertEquals(26, adapter.getItemCount());
        idle();
        // The list is at its top, so child 2 is adapter position 2.
        view.getRecyclerView().getChildAt(2).performClick();
        assertEquals(2, (int) clicks.get(0));
    }

    @Test
    public void innerMovesAreForwardedAndAnAdapterWithoutInnerShowsItsFooter() {
        // This adapter is never attached to a list; the observer alone sees what gets forwarded.
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(items);
        final List<int[]> moves = new ArrayList<int[]>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moves.add(new int[] {fromPosition, toPosition, itemCount});
            }
        });
        items.notifyItemMoved(2, 5);
        assertEquals(1, moves.size());
        // The move arrives as [from, to, count] with unchanged positions, since no rows come
        // before the items.
        assertEquals("[2, 5, 1]", java.util.Arrays.toString(moves.get(0)));

        // With a null inner adapter only the footer rows remain, and position 0 is the footer.
        HeaderFooterAdapter footersOnly = new HeaderFooterAdapter(null);
        footersOnly.addFooter(footer);
        assertSame(footer, footersOnly.onCreateViewHolder(view.getRecyclerView(),
                footersOnly.getItemViewType(0)).itemView);
    }

    @Test
    public void loadMoreShowsALastFooterThatIsAnyRefreshHeader() {
        build(RecyclerMode.BOTTOM);
        // A one-element array lets the anonymous footer count its calls.
        final int[] shown = new int[1];
        ((HeaderFooterAdapter) view.getRecyclerView().getAdapter()).addFooter(new RefreshHeader(activity) {
            {
                setMinimumHeight(100);
            }

            @Override
            public void show() {
                shown[0]++;
            }

            @Override
            public void hide() {
            }
        });
        // The new footer now comes after the RotateRefreshHeader, so it is the last row.
        idle();
        dragAtEnd();
        assertEquals(1, bottomLoads);
        // In BOTTOM mode one drag at the end calls loadMore once and calls show on that last
        // footer, even though it is a plain RefreshHeader.
        assertEquals(1, shown[0]);
    }

    @Test
    public void loadMoreAtTheEndFollowsTheMode() {
        build(RecyclerMode.BOTH);
        // A drag away from the end starts no load.
        drag(300, 200);
        assertEquals(0, pageLoads);
        dragAtEnd();
        assertEquals(1, pageLoads);
        assertEquals(0, bottomLoads);
        // BOTH mode loads through startLoading, not loadMore, and shows the footer.
        assertEquals(View.VISIBLE, footer.getVisibility());

        setUp();
        build(RecyclerMode.BOTTOM);
        dragAtEnd();
        assertEquals(1, bottomLoads);
        assertEquals(0, pageLoads);

        setUp();
        build(RecyclerMode.NONE);
        dragAtEnd();
        assertEquals(0, bottomLoads + pageLoads);
        // NONE mode starts no load and keeps the footer hidden.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void pullAtTheTopRefreshesAndTheMessageShowsThenCloses() {
        build(RecyclerMode.BOTH);
        // A 400 px pull down from the top starts one refresh and moves the header down.
        drag(50, 450);
        assertEquals(1, refreshes);
        assertTrue(headerOffsets.get(headerOffsets.size() - 1) > 0);
        view.autoRefresh();
        // autoRefresh during a running refresh does not start a second one.
        assertEquals(1, refreshes);

        view.onLoadFinished("3 new videos");
        // The pull header is the view's child 1, and it shows the finishing message.
        assertEquals("3 new videos", text((RotateRefreshHeader) view.getChildAt(1)).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Within 2 s the header slides back to offset 0.
        assertEquals(0, (int) headerOffsets.get(headerOffsets.size() - 1));
        assertFalse(view.isNoMoreData());

        // No refresh where the mode has no top.
        setUp();
        build(RecyclerMode.BOTTOM);
        drag(50, 450);
        view.autoRefresh();
        // In BOTTOM mode neither a pull nor autoRefresh starts a refresh.
        assertEquals(0, refreshes);
    }

    @Test
    public void loadMoreEndsInMoreNoMoreOrFailure() {
        build(RecyclerMode.BOTH);
        dragAtEnd();
        items.count = 30;
        // A message with the items grown to 30 counts as success: no error is reported and the
        // footer hides.
        view.onLoadFinished("10 new videos");
        items.notifyDataSetChanged();
        idle();
        assertFalse(view.isNoMoreData());
        assertEquals(0, errors);
        assertEquals(View.GONE, footer.getVisibility());

        // Scrolls back first, so the next dragAtEnd scrolls to the end again before it drags.
        view.getRecyclerView().scrollBy(0, -300);
        dragAtEnd();
        assertEquals(2, pageLoads);
        view.onLoadFinished("Load failed");
        // "Load failed" reports an error and leaves the message on the footer, but does not mark
        // the end of the data.
        assertEquals(1, errors);
        assertFalse(view.isNoMoreData());
        assertEquals("Load failed", text(footer).toString());

        view.getRecyclerView().scrollBy(0, -300);
        dragAtEnd();
        assertEquals(3, pageLoads);
        // A null message marks the end of the data; the footer stays visible and shows
        // rrv_no_more.
        view.onLoadFinished(null);
        assertTrue(view.isNoMoreData());
        assertEquals(activity.getString(com.cmcm.videome.R.string.rrv_no_more), text(footer).toString());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // resetState clears the end-of-data mark and hides the footer.
        view.resetState();
        assertFalse(view.isNoMoreData());
        assertEquals(View.GONE, footer.getVisibility());
    }

    /**
     * count can be changed, so tests can grow the list and then notify the change.
     */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Items(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 100 px row height lets the pixel scroll distances map to whole rows.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The types alternate 0 and 1, so the test can check that wrapped types pass through
            // unchanged.
            return position % 2;
        }
    }
}
