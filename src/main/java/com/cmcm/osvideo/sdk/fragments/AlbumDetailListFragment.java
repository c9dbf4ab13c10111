/*
 * Shows the videos of one album under a header that takes one of two layouts. onCreate reads the
 * upack and album from the arguments. onCreateView inflates the shared list layout plus the album
 * header stub. onInitOVideos gives the album to the list view and registers this fragment as its
 * pre-process listener. When data arrives, onPreProcessData pulls any cover items out of the
 * batch. It then builds either a tall collapsing header from the first cover or a toolbar-height
 * header titled from the album.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.ToolbarManager;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OAlbumCover;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.videolist.PreProcessListener;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.AsyncImageView;
import com.cmcm.osvideo.sdk.view.behavior.AlbumTranslateBehavior;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Album {@link com.cmcm.osvideo.sdk.loader.bean.OAlbum} 的详情页面。
 */

public class AlbumDetailListFragment extends VideoListFragment implements PreProcessListener {
    /**
     * Argument keys read by onCreate; callers put the upack string and a Serializable OAlbum under
     * them.
     */
    public static final String KEY_UPACK = "KEY_UPACK";
    public static final String KEY_ALBUM = "KEY_ALBUM";
    /**
     * Both stay null when the fragment is created without arguments.
     */
    private String mUpack;
    private OAlbum mAlbum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUpack = bundle.getString(KEY_UPACK);
            mAlbum = (OAlbum) bundle.getSerializable(KEY_ALBUM);
        }
    }

    @Override
    protected void onInitOVideos() {
        super.onInitOVideos();
        mListView.setAlbum(mAlbum);
        // Registering here lets the list view pass each loaded batch to onPreProcessData.
        mListView.setOnPreProcessListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mListView = (VideoListView) inflater.inflate(R.layout.os_video_list_fragment, container, false);
        ((ViewStub) mListView.findViewById(R.id.album_header_stub)).inflate();
        setupVideoList();
        initOVideos();

        VideoSDKManager.bindToolbar(this, (Toolbar) mListView.findViewById(R.id.toolbar));

        mListView.setRecyclerMode(RecyclerMode.NONE);

        return mListView;
    }

    @Override
    public String getScenario() {
        return SCENARIO_ALBUM_DETAIL;
    }

    @Override
    public String getUpack() {
        return mUpack;
    }

    @Override
    public String getTitle() {
        return mAlbum != null ? mAlbum.getTitle() : null;
    }

    @Override
    public void onHideToUser(Bundle args) {
        // A fresh bundle is made when none was passed, so the source tag always reaches the base
        // tracker.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("from", "ALBUM_DETAIL");
        super.onHideToUser(args);
    }

    @Override
    public void onPreProcessData(List<Serializable> data) {
        // A null batch still builds the header, in its no-cover form.
        if (data != null) {
            setupAlbumCover(data);
        } else {
            setupAlbumCover((OAlbumCover) null);
        }
    }

    /**
     * Removes every OAlbumCover from the list in place but shows only the first one. For example,
     * [coverA, video1, coverB, video2] shows coverA and leaves [video1, video2]. Removal goes
     * through the iterator so the walk survives the change. With no cover, the no-cover header is
     * built.
     */
    private void setupAlbumCover(List<Serializable> list) {
        boolean add_cover_done = false;
        Iterator<Serializable> it = list.iterator();
        while (it.hasNext()) {
            Serializable item = it.next();
            if (item instanceof OAlbumCover) {
                if (!add_cover_done) {
                    setupAlbumCover((OAlbumCover) item);
                    add_cover_done = true;
                }
                it.remove();
            }
        }
        if (!add_cover_done) {
            setupAlbumCover((OAlbumCover) null);
        }
    }

    /**
     * With a cover, shows the image, title and summary and gives the title layer an
     * AlbumTranslateBehavior. With null, collapses the bar to toolbar height, hides the cover
     * views and places a single-line title by hand.
     */
    private void setupAlbumCover(OAlbumCover cover) {
        AppBarLayout appBarLayout = (AppBarLayout) mListView.findViewById(R.id.os_appbar);
        appBarLayout.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) mListView.findViewById(R.id.album_title);
        Toolbar toolbar = (Toolbar) mListView.findViewById(R.id.toolbar);

        if (cover != null) {
            toolbar.setNavigationIcon(ToolbarManager.getInstance().getNavigationIconRes(false));

            CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) mListView.findViewById(R.id.album_title_layer).getLayoutParams();
            // The behavior is attached here and removed again in the no-cover branch, so the title
            // layer only has it while a cover is shown.
            clp.setBehavior(new AlbumTranslateBehavior());

            appBarLayout.findViewById(R.id.album_cover).setVisibility(View.VISIBLE);
            appBarLayout.findViewById(R.id.album_cover_mask).setVisibility(View.VISIBLE);
            appBarLayout.findViewById(R.id.album_summary).setVisibility(View.VISIBLE);

            AsyncImageView iv_first_image = (AsyncImageView) mListView.findViewById(R.id.album_cover);
            TextView tv_summary = (TextView) mListView.findViewById(R.id.album_summary);

            iv_first_image.loadImageWithFade(cover.getFirstImg(), R.drawable.img_placeholder_big, true);
            tv_title.setText(cover.getTitle());
            tv_summary.setText(cover.getSummary());

            // Title and summary get a 2dp-radius shadow offset 1dp down, in black at 0x80 alpha,
            // drawn over the cover image.
            tv_title.setShadowLayer(DensityUtils.dpToPx(2), 0, DensityUtils.dpToPx(1),
                    Color.parseColor("#80000000"));
            tv_summary.setShadowLayer(DensityUtils.dpToPx(2), 0, DensityUtils.dpToPx(1),
                    Color.parseColor("#80000000"));

            //set cover size
            AppBarLayout.LayoutParams collapsingParams = (AppBarLayout.LayoutParams) appBarLayout.findViewById(R.id.collapsing_toolbar).getLayoutParams();
            // The expanded height keeps the cover at a 1.78:1 width-to-height ratio; a 1080px-wide
            // screen gives (int)(1080 / 1.78) = 606px.
            collapsingParams.height = (int) (ScreenUtils.getScreenWidth() / 1.78f);
            // EXIT_UNTIL_COLLAPSED with SNAP lets the header scroll away down to its collapsed
            // height and settle fully open or fully closed.
            collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            toolbar.setNavigationIcon(ToolbarManager.getInstance().getNavigationIconRes(true));
            // Collapses the bar at once, without animation, before its height is reduced.
            appBarLayout.setExpanded(false, false);

            View vg = appBarLayout.findViewById(R.id.collapsing_toolbar);
            ((AppBarLayout.LayoutParams) vg.getLayoutParams()).height =
                    getContext().getResources()
                            .getDimensionPixelSize(R.dimen.album_toolbar_height);
            // The height is changed on the existing params object, so requestLayout is needed for
            // it to take effect.
            vg.requestLayout();

            tv_title.setText(mAlbum.getTitle());
            // Leaves 36dp on each side, since the shift by one doubles it. If dpToPx(36) is 108 on
            // a 1080px screen, the width is 1080 - 216 = 864px.
            tv_title.getLayoutParams().width = ScreenUtils.getScreenWidth() - (DensityUtils.dpToPx(36) << 1);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_title.setTextColor(0xB3000000);

            // A zero radius removes any shadow the cover layout set.
            tv_title.setShadowLayer(0, 0, 0, 0);

            tv_title.setSingleLine(true);
            tv_title.setMaxLines(1);
            tv_title.setTypeface(Typeface.DEFAULT);
            ToolbarManager.getInstance().styleTitle(tv_title);

            int appbarHeight =
                    getContext().getResources().getDimensionPixelSize(R.dimen.album_toolbar_height);
            // Centres one text line vertically in the toolbar height; for example, a 168px bar and
            // a 60px line height give y = 54.
            int y = (appbarHeight - tv_title.getLineHeight()) / 2;

            // The 36dp X shift matches the side margin taken off the width above.
            tv_title.setTranslationX(DensityUtils.dpToPx(36));
            tv_title.setTranslationY(y);

            appBarLayout.findViewById(R.id.album_cover).setVisibility(View.GONE);
            appBarLayout.findViewById(R.id.album_cover_mask).setVisibility(View.GONE);
            appBarLayout.findViewById(R.id.album_summary).setVisibility(View.GONE);

            CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) mListView.findViewById(R.id.album_title_layer).getLayoutParams();
            // Removing the behavior undoes the one set by the cover layout.
            clp.setBehavior(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListView != null) {
            // Drops this fragment as the list view's listener once the view is torn down.
            mListView.setOnPreProcessListener(null);
        }
    }
}
