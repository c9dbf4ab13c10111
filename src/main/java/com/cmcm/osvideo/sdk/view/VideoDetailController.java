/*
 * Drives a video player overlay and a detail page inside a parent view through the
 * VideoDetailState phases. showSmallPlayer sizes and places the player over a list item and starts
 * a player. showDetailPlayer inflates the detail page and animates the player upward with a
 * TaggedAnimator. handleBack either hides everything or calls hideDetailPlayer, which reverses
 * that same animator towards the item's current screen position. Callbacks keyed by
 * VideoSDKManager's state change key hear about play starts and detail closing. The window's
 * FLAG_LAYOUT_NO_LIMITS is cleared while the detail page shows and restored on close or on leaving
 * full screen.
 */
package com.cmcm.osvideo.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.adapter.AdItem;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.core.VideoSession;
import com.cmcm.osvideo.sdk.player.entity.PlayerEntityData;
import com.cmcm.osvideo.sdk.player.manager.VideoModeManager;
import com.cmcm.osvideo.sdk.player.utils.OSPlayFrom;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.videome.R;

import java.util.HashMap;

public final class VideoDetailController {
	private static final String TAG = "VideoDetailController";
	/**
	 * Current phase; handleBack, updateDetailView and the translation setters read it to decide
	 * what may change.
	 */
	VideoDetailState state;
	VideoDetailView detailView;
	PlayerLayout playerLayout;
	public FrameLayout smallPlayerContainer;
	/**
	 * Kept after the enter animation ends so hideDetailPlayer can reverse it, then set to null so
	 * the next showDetailPlayer builds a new one.
	 */
	private TaggedAnimator detailAnimator;
	View playerSpace;
	LinearLayout.LayoutParams playerSpaceParams;
	/**
	 * -1 until the constructor reads the dimension; showSmallPlayer later sets it to 0 for
	 * non-standard items, and showDetailPlayer uses whatever value was set last.
	 */
	private int headerHeight = -1;
	private ViewGroup parentView;
	/**
	 * Only the callback stored under the current state change key is notified; adding under an
	 * existing key replaces the earlier callback.
	 */
	HashMap<String, DetailPlayerCallback> callbacks = new HashMap<String, DetailPlayerCallback>();
	

	public VideoDetailController(ViewGroup view) {
		parentView = view;
		detailView = null;
		state = VideoDetailState.GONE;
		Context context = parentView.getContext();
		headerHeight = context.getResources().getDimensionPixelSize(R.dimen.player_header_height);

		// Add PlayerLayout to the parent view
		LayoutInflater.from(view.getContext()).inflate(R.layout.os_player_layout, view, true);
		// The parent's context is cast to Activity, so the parent must live in an Activity; the
		// inflated layout is found through the activity rather than the parent.
		playerLayout = (PlayerLayout) ((Activity) parentView.getContext())
				.findViewById(R.id.player_layout);

		// Container that hosts the video player
		smallPlayerContainer = (FrameLayout) playerLayout
				.findViewById(R.id.player_container);

	}




	/**
	 * Example: screen width 1080 and ratio 1.7778 give a video height of 608; with header 48 and
	 * bottom 56 the layout height is 712.
	 */
	public final void showSmallPlayer(final int translationY, final PlayerEntityData player) {
		final OVideo video = player.video;
		ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
		int width = ScreenUtils.getScreenWidth();
		float videoRatio = video.getRatio();
		int videoIntrinsicHeight = (int) Math.round(width / videoRatio);
		int bottomPadding = playerLayout.getContext().getResources()
				.getDimensionPixelSize(R.dimen.player_bottom_height);
		// The publisher scenario or any non-STANDARD item type drops the header (height 0) and
		// removes the header row from layout; standard items keep its space with the row
		// invisible.
		boolean isStandard = !VideoListFragment.SCENARIO_PUBLISHER.equals(player.getScenario())
				&& VideoSDKManager.getInstance().getVideoItemType()
				== VideoItemType.STANDARD;
		headerHeight = isStandard ? parentView.getContext().getResources()
				.getDimensionPixelSize(R.dimen.player_header_height) : 0;
		// initialize
		int size = headerHeight + videoIntrinsicHeight + bottomPadding;
		// Params are only reassigned when the height differs, so showing the same size again does
		// not request a new layout.
		if (params.height != size) {
			params.width = width;
			params.height = headerHeight + videoIntrinsicHeight + bottomPadding;
			playerLayout.setLayoutParams(params);
		}
		ViewGroup.LayoutParams videoContainerParams = smallPlayerContainer
				.getLayoutParams();
		if (videoContainerParams.height != videoIntrinsicHeight) {
			videoContainerParams.width = width;
			videoContainerParams.height = videoIntrinsicHeight;
			smallPlayerContainer.setLayoutParams(videoContainerParams);
		}

		playerLayout.bringToFront();

		playerLayout.setTranslationX(0f);
		// translationY is a screen Y, like the value from findItemScreenY, so the status bar
		// height is taken off to position the layout.
		playerLayout.setTranslationY(translationY
				- CommonUtils.getStatusBarHeight(playerLayout
						.getContext()));
		playerLayout.setVisibility(View.VISIBLE);
		final View headerRow = playerLayout.findViewById(R.id.publisher_header_row);
		// Both branches enter SMALL_PLAYER and start the player; they differ only in whether the
		// hidden header row keeps its space.
		if (isStandard) {
			headerRow.setVisibility(View.INVISIBLE);
			state = VideoDetailState.SMALL_PLAYER;
			startPlayer(smallPlayerContainer, player);
		} else {
			headerRow.setVisibility(View.GONE);
			state = VideoDetailState.SMALL_PLAYER;
			startPlayer(smallPlayerContainer, player);

		}
		// When no callback matches the current key, nobody is told of the start.
		if (!callbacks.isEmpty()) {
			DetailPlayerCallback callback = callbacks.get(
					VideoSDKManager.getInstance().getStateChangeKey()
			);
			if (callback != null) {
				callback.onPlayStarted(player.video.getContentId());
			}
		}
	}


	/**
	 * Starts the session in the existing container without resizing, moving or changing state; a
	 * session that is not a PlayerEntityData makes the cast throw ClassCastException.
	 */
	public final void playInSmallPlayer(final VideoSession session) {
		PlayerEntityData player = (PlayerEntityData) session;
		startPlayer(smallPlayerContainer, player);
		if (!callbacks.isEmpty()) {
			DetailPlayerCallback callback = callbacks.get(
					VideoSDKManager.getInstance().getStateChangeKey()
			);
			if (callback != null) {
				callback.onPlayStarted(session.video.getContentId());
			}
		}
	}

	/**
	 * The state is set before starting, so a later back press takes the DETAIL_RELATED_VIDEO path.
	 */
	public final void playRelatedVideo(final PlayerEntityData player) {
		state = VideoDetailState.DETAIL_RELATED_VIDEO;
		startPlayer(smallPlayerContainer, player);
		if (!callbacks.isEmpty()) {
			DetailPlayerCallback callback = callbacks.get(
					VideoSDKManager.getInstance().getStateChangeKey()
			);
			if (callback != null) {
				callback.onPlayStarted(player.video.getContentId());
			}
		}

	}


	public final void updateDetailView(final String scenario,
							   final String uPack,
							   final OVideo video) {
		// The page is refreshed only outside the small-player and related-video phases, and only
		// once the detail view has been inflated.
		if (state != VideoDetailState.SMALL_PLAYER
				&& state != VideoDetailState.SMALL_PLAYER_ENTER
				&& state != VideoDetailState.DETAIL_RELATED_VIDEO) {
			if (detailView != null) {
				String tag = video.getContentId();
				if (detailAnimator != null) {
					// Retagging makes hideDetailPlayer return the player to this video's list
					// item.
					detailAnimator.tag = tag;
				}
				boolean compact = VideoSDKManager.getInstance().getVideoItemType()
						== VideoItemType.COMPACT;
				if (compact) {
					detailView.findViewById(R.id.comment_count).setVisibility(View.GONE);
				}
				detailView.showVideo(scenario, uPack, video);
			}
		}
	}


	private void startPlayer(FrameLayout layout, PlayerEntityData player) {
		// The network flag is set false before every player creation; resetPlayerState later sets
		// it to its reset argument.
		OSPlayer.setNetworkAvailable(false);
		// A Facebook video always uses the Facebook player; from KitKat on, everything except a
		// YouTube SDK video uses the Youtube player, and the rest falls back to YoutubeNative.
		if (player.video.getVideoType() == OVideo.TYPE_FACEBOOK) {
			OSPlayer.createPlayer(parentView.getContext(),
					OSPlayer.PlayerType.Facebook).bindView(layout, player);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& player.video.getVideoType() != OVideo.TYPE_YOUTUBE_SDK) {
			OSPlayer.createPlayer(parentView.getContext(),
					OSPlayer.PlayerType.Youtube).bindView(layout, player);
		} else {
			// YoutubeNative is bound by view id and always to smallPlayerContainer, whatever
			// layout was passed in.
			OSPlayer.createPlayer(parentView.getContext(),
					OSPlayer.PlayerType.YoutubeNative).bindView(smallPlayerContainer.getId(), player);
		}
	}

	/**
	 * 设置迷你播放器的水平平移
	 *
	 * @param translationXValue
	 *            水平平移的距离
	 */
	public final void setSmallPlayerTranslationX(int translationXValue) {
		// Ignored in every phase other than SMALL_PLAYER.
		if (state == VideoDetailState.SMALL_PLAYER && playerLayout != null) {
			playerLayout.setTranslationX(translationXValue);
		}
	}

	public final void setSmallPlayerTranslationY(int translationY) {
		if (state == VideoDetailState.SMALL_PLAYER && playerLayout != null) {
			playerLayout.setTranslationY(translationY);
		}
		// startY is updated in every phase, and the update listener reads it on each frame, so a
		// running enter animation follows the item as the list moves.
		if (detailAnimator != null) {
			detailAnimator.startY = translationY;
		}
	}

	/**
	 * 显示详情播放界面
	 */

	public final void showDetailPlayer(boolean hideFab, int translationY,
							   final String scenario,
							   final String uPack, final OVideo video) {
		// Repeated calls while the page is entering or shown do nothing, as do calls without a
		// video or SDK context.
		if (state == VideoDetailState.DETAIL_PLAYER_ENTER
				|| state == VideoDetailState.DETAIL_PLAYER
				|| video == null
				|| VideoSDKManager.getInstance().getContext() == null) {
			return;
		}
		{
			final VideoListView listView = getCurrentListView();
			String currentPlayId = null;
			if (listView != null) {
				currentPlayId = listView.getCurrentPlayId();
			}

			// A new small player starts when nothing is playing, or when another video is playing
			// and hideFab is false; if this video already plays, the current player is kept.
			if ((!hideFab && currentPlayId != null && !currentPlayId.equals(video.getContentId()))
					|| currentPlayId == null) {
				PlayerEntityData player;
				if (video == null) {
					player = null;
				} else {
					player = new PlayerEntityData();
					player.playFrom = OSPlayFrom.OVideoPlayFrom.DETAIL;
					player.setUPack(uPack);
					player.setScenario(scenario);
					player.setVideo(video);
				}
				showSmallPlayer(translationY, player);
			}
		}
		{
			float ratio = video.getRatio();
			// The player ends the animation shifted up by the header height, so the header sits
			// above the top edge.
			final int headerOffset = -headerHeight;
			final String tag = video.getContentId();
			// A running animation is left alone; the page content is still updated further down.
			if (detailAnimator == null || !detailAnimator.isRunning()) {

				Context activity = parentView.getContext();
				if (activity instanceof Activity) {
					checkFullScreen();
					// When the window had FLAG_LAYOUT_NO_LIMITS, the content's top padding is
					// saved and zeroed and the flag cleared; restoreFullScreenFlag puts both back.
					if (mNoLimitsFlag == 1) {
						View contentView = VideoSDKManager.getInstance().getContentView();
						if (contentView != null) {
							SAVED_PADDING_TOP = contentView.getPaddingTop();
							contentView.setPadding(contentView.getPaddingLeft(), 0, contentView.getPaddingRight(), contentView.getPaddingBottom());
						}
						((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);                }
				}

				state = VideoDetailState.DETAIL_PLAYER_ENTER;

				// Inflated from the stub only once and reused afterwards; playerSpace and its
				// params are cached then for the update listener.
				if (detailView == null) {
					ViewStub stub = (ViewStub) parentView.findViewById(R.id.video_detail_stub);
					detailView = (VideoDetailView) stub.inflate();
					playerSpace = detailView.findViewById(R.id.detail_player_space);
					playerSpaceParams = (LinearLayout.LayoutParams) playerSpace.getLayoutParams();
				} else {
					boolean compact = VideoSDKManager.getInstance().getVideoItemType()
							== VideoItemType.COMPACT;
					if (compact) {
						detailView.findViewById(R.id.comment_count).setVisibility(
								View.GONE);
					}
				}
				detailView.bringToFront();
				// The player is raised after the detail view so it stays drawn above the page.
				playerLayout.bringToFront();
				detailView.setVisibility(View.VISIBLE);

				int statusBarHeight = CommonUtils.getStatusBarHeight(VideoSDKManager.getInstance().getContext());
				int playerWidth = ScreenUtils.getScreenWidth();
				int playerStartTop = translationY - statusBarHeight;

				// player height including the header
				final int playerHeight = (int) (playerWidth / ratio + headerHeight);
				final int screenHeight = ScreenUtils.getScreenHeight() - statusBarHeight;

				final int commentEditHeight;
				String packageName = playerLayout.getContext().getPackageName();
				// The host package decides the comment bar height: that one package uses
				// comment_bar_height, any other host the SDK dimension.
				if (!packageName.equals("com.cmcm.videome")) {
					commentEditHeight = playerLayout.getContext().getResources()
							.getDimensionPixelSize(R.dimen.comment_bar_height_sdk);
				} else {
					commentEditHeight = playerLayout.getContext().getResources()
							.getDimensionPixelSize(R.dimen.comment_bar_height);
				}

				// headerOffset cancels the header, leaving the video height alone, 607 in the
				// example.
				final int controllerEndTop = playerHeight + headerOffset;

				detailAnimator = new TaggedAnimator();
				detailAnimator.setFloatValues(0f, 1f);
				detailAnimator.startY = playerStartTop;
				detailAnimator.tag = tag;
				detailAnimator.setInterpolator(new DecelerateInterpolator());
				detailAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float value = (Float) animation.getAnimatedValue();
						// the start position is read on every frame, it may change while animating
						float playerStartTop = ((TaggedAnimator) animation).startY;
						// Interpolates from startY at 0 to -headerHeight at 1. Example: startY 400,
						// header 48, value 0.5 give (-48 - 400) * 0.5 + 400 = 176.
						playerLayout.setTranslationY((headerOffset - ((TaggedAnimator) animation).startY)
								* value + playerStartTop);
						// The detail view slides from this offset to 0. Example: screenHeight
						// 1800, startY 400, playerHeight 655 give -(1800 - 1055) = -745.
						int controllerStartTop = -(screenHeight - (((TaggedAnimator) animation).startY + playerHeight));
						detailView.setTranslationY(controllerStartTop * (1.0f - value));

						// The player space shrinks from screenHeight to controllerEndTop, e.g.
						// 1800 to 607; the remainder, capped at commentEditHeight, goes to the
						// edit box.
						playerSpaceParams.height = (int) (screenHeight + (controllerEndTop - screenHeight) * value);

						playerSpace.setLayoutParams(playerSpaceParams);

						int maxHeight = screenHeight - playerSpaceParams.height;

						if (maxHeight > commentEditHeight) {
							maxHeight = commentEditHeight;
						}
						Logger2.logDebug(TAG, "commentEditLayoutHeight:" + maxHeight);

						detailView.setCommentEditHeight(maxHeight);
						detailView.getCommentEditLayout().setAlpha(value);
					}
				});
				// The reversed close animation reuses this 300 ms duration.
				detailAnimator.setDuration(300L);
				detailAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// DETAIL_PLAYER is set only here, so a back press during the 300 ms entry
						// matches no switch case and is just consumed.
						state = VideoDetailState.DETAIL_PLAYER;
						if (!callbacks.isEmpty()) {
							DetailPlayerCallback callback = callbacks.get(
									VideoSDKManager.getInstance().getStateChangeKey()
							);
							if (callback != null) {
							}
						}
					}
				});
				detailAnimator.start();
				// Stops list scrolling so the list does not keep moving while the page opens.
				cancelListViewScroll();
			}
			// Runs on every accepted call, including when an animation was already running.
			detailView.showVideo(scenario, uPack, video);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& OSPlayer.getHandler() != null) {
				// Removing before sending keeps at most one message 16 pending.
				OSPlayer.getHandler().removeMessages(16);
				OSPlayer.getHandler().sendEmptyMessage(16);
			}
			// The visible list fragment is told it is hidden; hideDetailPlayer later calls
			// onVisibleToUser on it.
			Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
			if (fragment instanceof VideoListFragment) {
				((VideoListFragment) fragment).onHideToUser(null);
			}}

	}

	/**
	 * Top padding saved by showDetailPlayer before zeroing it; restoreFullScreenFlag puts it back.
	 */
	private int SAVED_PADDING_TOP = 0;
	/**
	 * -1 not yet checked, 1 the window had FLAG_LAYOUT_NO_LIMITS, 0 it did not; checkFullScreen
	 * reads it once and keeps it for the controller's life.
	 */
	private int mNoLimitsFlag = -1;

	private void checkFullScreen() {
		Context activity = parentView.getContext();
		if (activity instanceof Activity) {
			if (mNoLimitsFlag == -1) {
				final Window window = ((Activity)activity).getWindow();
				final WindowManager.LayoutParams attrs = window.getAttributes();
				// Masking against the flag tests its bit alone, whatever other window flags are
				// set.
				mNoLimitsFlag = ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) ==
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS ? 1 : 0);
				Logger2.logDebug(TAG, "checkFullScreen mNoLimitsFlag:" + mNoLimitsFlag);
			}

		}
	}

	private void restoreFullScreenFlag() {
		Context activity = parentView.getContext();
		if (activity instanceof Activity) {
			// Does nothing unless the flag was found set; running it twice only sets the same
			// padding and flag again.
			if (mNoLimitsFlag == 1) {
				View contentView = VideoSDKManager.getInstance().getContentView();
				if (contentView != null) {
					contentView.setPadding(contentView.getPaddingLeft(), SAVED_PADDING_TOP, contentView.getPaddingRight(), contentView.getPaddingBottom());
				}
				((Activity)activity).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
	}

	/**
	 * hideWhenDone true hides everything when the collapse ends; false returns to the mini player
	 * state.
	 */
	private void hideDetailPlayer(final boolean hideWhenDone) {
		// Nothing to collapse before the detail view has been inflated.
		if (detailView == null) {
			return;
		}
		DetailPlayerCallback callback = null;
		// A failure while fetching the callback is ignored and leaves callback null.
		try {
			callback = callbacks.get(VideoSDKManager.getInstance().getStateChangeKey());
		} catch (Exception e) {
		}
		if (callback != null) {
			callback.onDetailClosing();
		}
		detailView.dismissInput();
		if (detailAnimator != null) {
			// Removing the listeners stops the enter listener from setting DETAIL_PLAYER when the
			// reversed run ends.
			detailAnimator.removeAllListeners();
			detailAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (hideWhenDone) {
						hideViews();
					} else {
						state = VideoDetailState.SMALL_PLAYER;
					}
					AdItem.clearAdCache();
					if (!callbacks.isEmpty()) {
						DetailPlayerCallback callback = callbacks.get(
								VideoSDKManager.getInstance().getStateChangeKey()
						);
						if (callback != null) {
							callback.onDetailClosed();
						}
					}
					if (detailView != null){
						detailView.setVisibility(View.GONE);
					}
				}
			});
			// When the item is no longer in the list, posY is -1 and the player heads to -1 minus
			// the status bar height.
			int posY = findItemScreenY(detailAnimator.tag);
			detailAnimator.startY = posY
					- CommonUtils.getStatusBarHeight(detailView.getContext());
			// reverse runs from the current fraction back to 0, so the update listener moves the
			// player to the new startY.
			detailAnimator.reverse();
			// The reversed animator keeps running through its own listeners after the field is
			// cleared.
			detailAnimator = null;
            
            // Only restored when an animator existed; without one the window flag stays cleared.
            restoreFullScreenFlag();
		}

		Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
		if (fragment instanceof VideoListFragment) {
			((VideoListFragment) fragment).onVisibleToUser(null);
		}

	}

	/**
	 * 返回列表中对应条目在屏幕上的Y坐标, 找不到时返回-1
	 */
	private int findItemScreenY(String tag) {
		Logger2.logDebug(TAG, "findItemScreenY");
		VideoListView listView = getCurrentListView();
		int posY = -1;
		if (listView != null) {
			// The list item is looked up by the video's content id, the tag stored on the
			// animator.
			View view = listView.findItemViewByTag(tag);
			if (view != null) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				posY = location[1];
			}
		}
		return posY;
	}

	public final void hidePlayer(Context activity) {
		hidePlayerInternal(activity, false, false);
	}

	/**
	 * 隐藏播放器.
	 */
	private void hidePlayerInternal(Context activity, boolean reset, boolean notify) {
		hideViews();
		// hideViews has already reset with false flags; this second call applies the caller's
		// reset and notify.
		resetPlayerState(activity, reset, notify);
	}
	/**
	 * Also used as the final step when a collapse was asked to hide everything.
	 */
	final void hideViews() {
		if (playerLayout != null) {
			playerLayout.setVisibility(View.GONE);
			resetPlayerState(playerLayout.getContext(), false, false);
		}
		if (detailView != null) {
			if (detailView.getVisibility() != View.GONE) {
				detailView.setVisibility(View.GONE);}
		}
	}

	/**
	 * With no visible list view, every list fragment's play id is cleared; notify makes each
	 * cleared list call onAttach.
	 */
	private void resetPlayerState(final Context activity, boolean reset, boolean notify) {
		OSPlayer.setNetworkAvailable(reset);
		state = VideoDetailState.GONE;
		VideoListView listView = getCurrentListView();
		if (listView != null) {
			listView.clearCurrentPlayId();
			if (notify) {
				listView.onAttach();
			}
		} else {
			for (VideoListFragment fragment : VideoSDKManager.getInstance().getVideoListFragments()) {
				listView = fragment.getVideoListView();
				if (listView == null) {
					continue;
				}
				listView.clearCurrentPlayId();
				if (notify) {
					listView.onAttach();
				}
			}
		}
	}

	/**
	 * 同步交给播放器的Handler处理
	 */
	private static void dispatchPlayerMessage() {
		// dispatch messages
		Handler handler = OSPlayer.getHandler();
		if (handler != null) {
			Message message = handler.obtainMessage(32);
			// handleMessage runs message 32 at once on the calling thread instead of queueing it.
			handler.handleMessage(message);
		}
	}

	/**
	 * 处理后退逻辑
	 */
	public final boolean onBackPressed(final Context activity) {
		return handleBack(activity, false);
	}

	/**
	 * Returns true, consuming back, whenever the player layout is not GONE, even when nothing else
	 * happens because the player is moving into the detail page.
	 */
	public final boolean handleBack(Context activity, boolean reset) {
		if (playerLayout != null && playerLayout.getVisibility() != View.GONE) {
			VideoModeManager.panelMode screenMode = PlayerManager.getInstance().getVideoModeManager().currentPanelMode;
			// In full screen, back goes to the player's handler as message 2048 and the phase
			// switch below is skipped.
			if (screenMode == VideoModeManager.panelMode.FULL_SCREEN) {
				Handler handler = OSPlayer.getHandler();
				if (handler != null) {
					// In detail mode the message is handled at once; otherwise it is posted, and
					// only when the player is not moving into the detail page.
					if (isInDetailMode()) {
						Message message = handler.obtainMessage(2048);
						handler.handleMessage(message);
					} else if (!OSPlayer.isPlayerMoving()){
						handler.sendEmptyMessage(2048);
					}

				}

			} else if (!OSPlayer.isPlayerMoving()) {
				// the player is not moving into the detail page
				switch (state) {
					case SMALL_PLAYER:
						hidePlayerInternal(activity, reset, false);
						break;
					case DETAIL_PLAYER:
						// Setting SMALL_PLAYER_ENTER first keeps isInDetailMode false during the
						// collapse; the reversed animator's end listener then sets SMALL_PLAYER.
						state = VideoDetailState.SMALL_PLAYER_ENTER;
						hideDetailPlayer(false);
						dispatchPlayerMessage();
						expandBottomBar();

						break;
					case DETAIL_RELATED_VIDEO:
						expandBottomBar();
						hideDetailPlayer(true);
						dispatchPlayerMessage();
						// Resets right away with the network flag true, while the collapse
						// animation is still running.
						resetPlayerState(activity, true, false);
						break;
				}
			}
			return true;
		}

		return false;
	}

	private static void expandBottomBar() {
		BottomBarController container = VideoSDKManager.getInstance().getBottomBarController();
		if (container != null) {
			Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
			if (VideoSDKManager.isTopLevelFragment(fragment)) {
				container.setExpanded(true);
			}
		}
	}

	/**
	 * 取消列表Ui滚动.
	 */
	private static void cancelListViewScroll() {
		Logger2.logDebug(TAG, "cancelListViewScroll");
		VideoListView listView = getCurrentListView();
		if (listView != null) {
			listView.cancelAnimator();
		}
	}


	public final boolean exitFullScreen() {
        restoreFullScreenFlag();
		// The SDK context must be a non-null Activity, or this cast or the next call throws.
		Activity activity = (Activity) VideoSDKManager.getInstance().getContext();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		VideoSDKManager.getInstance().showStatusBar();
		state = VideoDetailState.GONE;
		PlayerManager.getInstance().getVideoModeManager().setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
		// notify is true, so list views are told to re-attach after the player is hidden.
		hidePlayerInternal(VideoSDKManager.getInstance().getContext(), false, true);
		BottomBarController controller = VideoSDKManager.getInstance().getBottomBarController();
		if (controller != null) {
			// Expands the bottom bar with both flags true; expandBottomBar instead calls
			// setExpanded, and only for a top-level fragment.
			controller.animateExpanded(true, true);
		}

		// Runs after the views are hidden and the state is GONE.
		PlayerManager.getInstance().getController().clear();
		return true;
	}

	public final void setRelatedVideoState() {
		state = VideoDetailState.DETAIL_RELATED_VIDEO;
	}

	public final void setDetailPlayerState() {
		state = VideoDetailState.DETAIL_PLAYER;
	}

	public final VideoDetailState getState() {
		return state;
	}

	public final boolean isInDetailMode() {
		// SMALL_PLAYER_ENTER counts as outside detail mode, so back during the collapse does not
		// take the immediate handleMessage path.
		return state == VideoDetailState.DETAIL_PLAYER_ENTER
				|| state == VideoDetailState.DETAIL_RELATED_VIDEO
				|| state == VideoDetailState.DETAIL_PLAYER;
	}

	public final VideoDetailView getDetailView() {
		return detailView;
	}

	/**
	 * 获取当前listview
	 */
	public static VideoListView getCurrentListView() {
		// Returns null whenever the visible fragment is not a VideoListFragment.
		Fragment fragment = VideoSDKManager.getInstance().getVisibleFragment();
		if (fragment instanceof VideoListFragment) {
			VideoListFragment listFragment = (VideoListFragment) fragment;
			return listFragment.getVideoListView();}
		return null;
	}

	public final void removeCallback(String key) {
		callbacks.remove(key);
	}

	public final void addCallback(String key, DetailPlayerCallback callback) {
		callbacks.put(key, callback);
	}

	public final OVideo findPreviousVideo(VideoSession player, boolean startAtZero) {
		// Needs the detail view to have been inflated; unlike findNextVideo it accepts any session
		// type.
		return detailView.getPrevVideo(player.video, startAtZero);
	}

	public final OVideo findNextVideo(VideoSession player, boolean startAtZero) {
		// Sessions that are not PlayerEntityData get null.
		if (player instanceof PlayerEntityData) {
			return detailView.getNextVideo(player.video, startAtZero);
		}
		return null;
	}


	public enum VideoDetailState {

		/** 迷你播放器 */
		SMALL_PLAYER,
		/** 从详情页返回迷你播放器的过程中 */
		SMALL_PLAYER_ENTER,
		/** 详情页播放 */
		DETAIL_PLAYER,

		/**
		 * Set when a related video plays inside the detail page; a back press then collapses the
		 * page and hides everything.
		 */
		DETAIL_RELATED_VIDEO,
		/** 进入详情页的动画过程中 */
		DETAIL_PLAYER_ENTER,
		/** 播放器不显示 */
		GONE;

	}
}
