package com.cmcm.osvideo.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.ODiscoveryData;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The discovery page under its toolbar: a row of hot albums, a row of top publishers (its title
 * opens the whole top-publisher list) and the two-column category grid. Album and publisher
 * tiles reuse the category tile layout.
 */
public class DiscoveryView extends LinearLayout {
    /**
     * Read by DiscoveryCategoryAdapter; holds only OCategory items.
     */
    List<Serializable> categoryData = new ArrayList<>();
    private DiscoveryCategoryAdapter categoryAdapter;
    private LinearLayout albumList;
    private LinearLayout publisherList;
    /**
     * The uPack of the latest setData, read when an album tile is clicked rather than when the
     * tile is built.
     */
    private String uPack;

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        albumList = (LinearLayout) findViewById(R.id.discovery_album_list);
        publisherList = (LinearLayout) findViewById(R.id.discovery_publisher_list);
        findViewById(R.id.discovery_top_publisher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickThrottle flags as rapid are ignored, so a burst of taps opens one
                // page.
                if (!ClickThrottle.isRapidTap()) {
                    VideoSDKManager.getInstance().showGuessYouLike(GuessYouLikeFragmentType.TOP_PUBLISHER);
                }
            }
        });
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.discovery_category_list);
        // Two columns of categories.
        categoryList.setLayoutManager(new NonScrollingGridLayoutManager(getContext(), 2));
        categoryAdapter = new DiscoveryCategoryAdapter(this);
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * Replaces all three sections. Items that failed to parse are null in the data and are left
     * out.
     */
    public void setData(ODiscoveryData data) {
        uPack = data.getUPack();
        // Each section is emptied first, so repeated setData calls replace the tiles instead of
        // adding more.
        albumList.removeAllViews();
        for (Serializable item : data.getAlbumData()) {
            // instanceof also drops null entries and items of any other type.
            if (item instanceof OAlbum) {
                addAlbum((OAlbum) item);
            }
        }
        publisherList.removeAllViews();
        for (Serializable item : data.getTopPublisherData()) {
            if (item instanceof Publisher) {
                addPublisher((Publisher) item);
            }
        }
        categoryData.clear();
        for (Serializable item : data.getCategoryData()) {
            // Unlike the two rows, only nulls are dropped here; items are not checked for type.
            if (item != null) {
                categoryData.add(item);
            }
        }
        // The adapter reads categoryData directly, so it must be told once the list has been
        // refilled.
        categoryAdapter.notifyDataSetChanged();
    }

    private void addAlbum(final OAlbum album) {
        List<String> images = album.getImageList();
        // The first image is the tile picture; a null or empty list gives a null URL.
        View tile = addTile(albumList, images == null || images.isEmpty() ? null : images.get(0), album.getTitle());
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isRapidTap()) {
                    AlbumDetailListFragment fragment = new AlbumDetailListFragment();
                    Bundle args = new Bundle();
                    // Reads the field at click time, so a tile from an earlier setData still gets
                    // the latest uPack.
                    args.putString(AlbumDetailListFragment.KEY_UPACK, uPack);
                    args.putSerializable(AlbumDetailListFragment.KEY_ALBUM, album);
                    fragment.setArguments(args);
                    VideoSDKManager.getInstance().addFragment(fragment, album.getContentId());
                }
            }
        });
    }

    private void addPublisher(final Publisher publisher) {
        View tile = addTile(publisherList, publisher.getIcon(), publisher.getName());
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isRapidTap()) {
                    PublisherVideoFragment fragment = new PublisherVideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_ID, publisher.getId());
                    bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_NAME, publisher.getName());
                    bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_AVATAR_URL, publisher.getIcon());
                    fragment.setArguments(bundle);
                    VideoSDKManager.getInstance().addFragment(fragment, publisher.getId());
                }
            }
        });
    }

    /**
     * A square tile, a third of the screen wide, with its picture and title.
     */
    private View addTile(ViewGroup section, String imageUrl, String title) {
        // Inflated against the section without attaching, so the tile gets the section's layout
        // params to resize; it is added below.
        View tile = LayoutInflater.from(getContext()).inflate(R.layout.discovery_category_item, section, false);
        ViewGroup.LayoutParams layoutParams = tile.getLayoutParams();
        // A 1080 px wide screen gives 360 x 360 px tiles, three to a screen width.
        layoutParams.width = ScreenUtils.getScreenWidth() / 3;
        layoutParams.height = layoutParams.width;
        CategoryViewHolder holder = new CategoryViewHolder(tile);
        holder.image.loadImage(imageUrl, R.drawable.ic_image_big_default);
        holder.title.setText(title);
        section.addView(tile);
        return tile;
    }

    /**
     * Positions are logged from 1.
     */
    void reportCategoryClick(String categoryId, int position) {
        // A click on the first category (position 0) is logged as "1".
        UserLog.onClick(false, "videogb_click_category", "catid", categoryId, "position", String.valueOf(position + 1));
    }
}
