/*
 * Binds each publisher from the host's list to an avatar cell with a red-dot badge, and opens that
 * publisher's video page on tap. The publisher is stored as a tag on the avatar at bind time and
 * read back in the click handler. The handler clears the red dot, builds the page arguments,
 * passes the fragment and publisher id to VideoSDKManager.addFragment, and logs the click with the
 * cell's rank.
 */
package com.cmcm.osvideo.sdk.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.fragments.PublisherVideoFragment;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.videome.R;

final class PublisherListAdapter	extends RecyclerView.Adapter
{
  private TopFollowView host;
  
  PublisherListAdapter(TopFollowView host)
  {
    this.host = host;
  }
  
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    final TopFollowViewHolder holder = (TopFollowViewHolder)viewHolder;
    final Publisher publisher = this.host.publishers.get(position);
    // Rank is 1-based: position 0 is logged as "1".
    final String rank = "" + (position + 1);
    holder.avatar.loadImage(publisher.getIcon(), R.drawable.ic_default_avatar);
    holder.avatar.setTag(R.id.top_follow_avatar, publisher);
    holder.avatar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Taps for which ClickThrottle.isRapidTap() returns true are ignored.
        if (!ClickThrottle.isRapidTap())
        {
          FollowManager.clearRedDot(publisher);
          holder.redDot.setVisibility(View.GONE);
          // Finds the avatar by id in the clicked view's parent and reads back the Publisher
          // tagged on it during binding.
          AsyncImageView avatarView = (AsyncImageView)((View)view.getParent()).findViewById(R.id.top_follow_avatar);
          Publisher tagged = (Publisher)avatarView.getTag(R.id.top_follow_avatar);
          String publisherId = tagged.getId();
          PublisherVideoFragment fragment = new PublisherVideoFragment();
          Bundle bundle = new Bundle();
          bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_ID, tagged.getId());
          bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_NAME, tagged.getName());
          bundle.putString(PublisherVideoFragment.KEY_PUBLISHER_AVATAR_URL, tagged.getIcon());
          // The bitmap goes into the arguments only once the avatar has a drawable; the icon URL
          // is passed either way.
          if (avatarView.getDrawable() != null) {
            bundle.putParcelable(PublisherVideoFragment.KEY_PUBLISHER_AVATAR, ((BitmapDrawable)avatarView.getDrawable()).getBitmap());
          }
          fragment.setArguments(bundle);
          VideoSDKManager.getInstance().addFragment(fragment, publisherId);
          UserLog.onClick(false, "videogb_follower_click", new String[] { "position", rank, "name", publisher.getName() });
        }
      }
    });
    // Both branches set visibility because recycled holders keep the previous publisher's badge
    // state.
    if (publisher.isShowRedDot()) {
      holder.redDot.setVisibility(View.VISIBLE);
    } else {
      holder.redDot.setVisibility(View.GONE);
    }
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_top_follow_item, parent, false);
    return new TopFollowViewHolder(view);
  }
  
  @Override
  public final int getItemCount()
  {
    // Reads the host's list directly; the adapter keeps no copy.
    return this.host.publishers.size();
  }
}
