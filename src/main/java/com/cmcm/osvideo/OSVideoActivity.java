/*
 * Main tabbed screen of the app. onCreate sets up the video SDK with this activity's root, tab bar
 * and fragment container, then adds the recommend feed as the default "VIDEO" fragment. onClick
 * switches among the home, follow, discovery and me fragments. Fragments are looked up by tag, so
 * a tab that is already showing scrolls to the top instead of being re-added. The activity also
 * opens push-delivered videos or albums and starts a batch report when it stops while the app is
 * backgrounded or the screen is off. A second back press within 1.5 s exits. A static instance
 * reference lets other code reach the live activity.
 */
package com.cmcm.osvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.fragments.DiscoveryFragment;
import com.cmcm.osvideo.fragments.GuessYouLikeFragment;
import com.cmcm.osvideo.fragments.MeInfoFragment;
import com.cmcm.osvideo.gcm.FCMRegistrar;
import com.cmcm.osvideo.push.PushParser;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.sdk.fragments.FollowFragment;
import com.cmcm.osvideo.sdk.fragments.RecommendFragment;
import com.cmcm.osvideo.sdk.fragments.VideoListFragment;
import com.cmcm.osvideo.sdk.loader.Callback;
import com.cmcm.osvideo.sdk.loader.FileCache;
import com.cmcm.osvideo.sdk.loader.FollowManager;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.loader.VideoRequest;
import com.cmcm.osvideo.sdk.loader.bean.OAlbum;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.player.PlayerManager;
import com.cmcm.osvideo.sdk.player.utils.VideoStatsReporter;
import com.cmcm.osvideo.sdk.service.OSService;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.osvideo.sdk.view.SingletonDialog;
import com.cmcm.osvideo.sdk.view.VideoDetailController;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.osvideo.utilities.ChannelStore;
import com.cmcm.osvideo.view.StayTimeActivity;
import com.cmcm.videome.R;
import com.facebook.FacebookSdk;

import java.io.Serializable;

public class OSVideoActivity extends StayTimeActivity implements View.OnClickListener {

	/**
	 * Assigned near the end of onCreate and cleared in onDestroy; the push video callback checks
	 * it before touching the UI.
	 */
	private static OSVideoActivity instance;
	/**
	 * The four tab buttons; updateTabSelection walks exactly these ids.
	 */
	private final int[] tabIds = new int[]{
			R.id.os_video_home,
			R.id.os_video_follow,
			R.id.os_video_discovery,
			R.id.os_video_me
	};
	/**
	 * Both system services are fetched lazily in onStop and then cached.
	 */
	private ActivityManager activityManager = null;
	private PowerManager powerManager = null;

	private RecommendFragment recommendFragment;
	private FollowFragment followFragment;
	private GuessYouLikeFragment guessYouLikeFragment;
	private DiscoveryFragment discoveryFragment;
	/**
	 * Only recommendFragment is created in onCreate; the others are created on first use.
	 */
	private MeInfoFragment meInfoFragment;

	public static OSVideoActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means the base class restores no saved fragment state, so the fragment
		// added below is the only one at start.
		super.onCreate(null);
		ChannelStore.scheduleChannelCheck(getApplicationContext());
		// set content view
		setContentView(R.layout.osvideo_content);

		View home = findViewById(R.id.os_video_home);
		home.setOnClickListener(this);

		findViewById(R.id.os_video_follow).setOnClickListener(this);
		findViewById(R.id.os_video_me).setOnClickListener(this);
		findViewById(R.id.os_video_discovery).setOnClickListener(this);

		// Marks home selected to match the recommend fragment added below.
		updateTabSelection(home);

		// set mask click listener
		View maskLayout = findViewById(R.id.mask_view_back);
		maskLayout.setOnClickListener(this);

		ViewGroup root = (ViewGroup) findViewById(R.id.os_video_rootview);
		ViewGroup tabLayout = (ViewGroup) root.findViewById(R.id.os_video_tab);

		VideoSDKManager.setYoutubeApiKey("YOUR_YOUTUBE_API_KEY");
		VideoSDKManager.setProductId("139");
		VideoSDKManager.setV3ProductId("15");
		// The container id given to the SDK is the same one the default fragment is added into, so
		// SDK fragment switches replace content in that area.
		VideoSDKManager.getInstance().setupForUI(this, root, tabLayout, R.id.os_video_fragment_content, new OSVideoSdkDelegate(this));
		VideoSDKManager.getInstance().setVideoItemType(VideoItemType.STANDARD);

		// add default fragment
		recommendFragment = new RecommendFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The "VIDEO" tag is what onClick compares to tell a home re-tap from a switch.
		ft.add(R.id.os_video_fragment_content, recommendFragment, "VIDEO");
		ft.show(recommendFragment);
		ft.commit();
		// Runs the add synchronously, so the fragment is attached before handlePushIntent runs
		// below.
		getSupportFragmentManager().executePendingTransactions();

		// save current instance
		instance = this;

		// preload like cache
		LikeCache.preload();
		FollowManager.loadFollowCachesAsync();

		FacebookSdk.sdkInitialize(OApplication.getInstance());
		FCMRegistrar.registerToken(null);

		// Both tasks are timed from now. With a flush interval of 30000 ms, the broadcast goes out
		// at 30 s and the batch report starts at 35 s.
		ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND,
		                         new Runnable() {
			                         @Override
			                         public void run() {
                                         Intent intent = new Intent("com.cmcm.osvideo.sdk.action.ACTIVE");
                                         OApplication.getInstance().sendBroadcast(intent);
			                         }
		                         }, UserLog.getInstance().getFlushInterval());
		ThreadUtils.post(ThreadUtils.THREAD_BACKGROUND,
		                         new Runnable() {
			                         @Override
			                         public void run() {
				                         OSService.startBatchReport(OApplication.getInstance());
			                         }
		                         }, UserLog.getInstance().getFlushInterval() + 5000L);

		// A launching intent may itself be a push; handlePushIntent ignores any other intent.
		handlePushIntent(getIntent());
		UserLog.onClick(true, "videogb_active", "1");


	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to this already-running instance get the same push handling.
		handlePushIntent(intent);
	}

	/**
	 * Does not call super, so the base class restores nothing here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle step is forwarded to the SDK after the base call.
		VideoSDKManager.getInstance().onActivityStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VideoSDKManager.getInstance().onActivityPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
		VideoSDKManager.getInstance().onActivityStop();

		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}

		boolean isAppInBackground = false;

		// Applies the same importance rule as ForegroundTracker to this package's own process.
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.processName.equals(getPackageName())) {
				if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND == appProcess.importance
						|| ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE == appProcess.importance) {
					isAppInBackground = true;
					break;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					isAppInBackground = false;
					break;
				} else if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26 == appProcess.importance) {
					isAppInBackground = true;
					break;
				}
			}
		}

		// Once the process counts as background, the screen check below is skipped.
		if (isAppInBackground) {
			OSService.startBatchReport(OApplication.getInstance());
			return;
		}

		if (powerManager == null) {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		// If the app is still foreground and the screen is on, for example when another activity
		// covers this one, onStop starts no report.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive()
				: !powerManager.isScreenOn()) {
			Logger2.logDebug("OSVideoActivity", "app went to background by screen off");
			OSService.startBatchReport(OApplication.getInstance());
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The report is started before the SDK is torn down. The PlayerManager listener and
		// callback are then cleared so that objects held by the singleton stop pointing at
		// handlers from this screen.
		OSService.startBatchReport(OApplication.getInstance());
		VideoSDKManager.getInstance().onActivityDestroy();
		PlayerManager.getInstance().getVisibilityDispatcher().setListener(null);
		PlayerManager.getInstance().getController().setCallback(null);
		// Afterwards getInstance returns null, which the push callback checks.
		instance = null;
	}

	/*
	START <= 当返回键被点击时调用
	 */
	boolean exitPending = false;

	/**
	 * The SDK gets the back press first, for example to close a detail view. Only if it declines
	 * does the exit logic run: the first press shows a hint and arms a 1.5 s window. A press at
	 * 1.0 s finishes the activity; one at 2.0 s shows the hint again.
	 */
	@Override
	public void onBackPressed() {
		boolean handled = VideoSDKManager.getInstance().handleBackPress();
		if (!handled) {
			if (exitPending) {
				finish();
			} else {
				exitPending = true;
				ThreadUtils.post(ThreadUtils.THREAD_UI,
				                         new Runnable() {
					                         @Override public void run() {
						                         exitPending = false;
					                         }
				                         }, 1500L);
				Toast.makeText(this, R.string.back_hint, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// END

	@Override
	public void onClick(View v) {
		// Taps that ClickThrottle rates as too rapid are dropped entirely, and tab selection is
		// left unchanged.
		if (ClickThrottle.isRapidTap()) {
			return;
		}

		// Each tab case compares this fragment's tag, or its class for follow, to decide between
		// switching and scrolling the current list to the top.
		Fragment currentFragment = VideoSDKManager.getInstance().getVisibleFragment();
		switch (v.getId()) {
			// mask layout
			case R.id.mask_view_back: {
				// do back
				VideoDetailController controller = VideoSDKManager.getInstance().getVideoDetailController();
				if (controller != null) {
					controller.onBackPressed(this);
				}
				// the mask is no tab, so the tab selection stays as it is
				return;
			}
			case R.id.os_video_home: {
				if (currentFragment == null || !"VIDEO".equals(currentFragment.getTag())) {
					// get video_list fragment
					VideoSDKManager.getInstance().addFragment(recommendFragment, "VIDEO");
					// Clears the last playing id so returning to the feed does not resume a stale
					// item.
					recommendFragment.getVideoListView().clearCurrentPlayId();
					reportPageChange(recommendFragment.getScenario());
				} else {
					recommendFragment.getVideoListView().scrollToTop();
				}
				break;
			}
			case R.id.os_video_discovery: {
				if (discoveryFragment == null) {
					discoveryFragment = new DiscoveryFragment();
				}
				if (currentFragment == null || !"DISCOVERY".equals(currentFragment.getTag())) {
					VideoSDKManager.getInstance().addFragment(discoveryFragment, "DISCOVERY");
					reportPageChange(discoveryFragment.getScenario());
				}
				break;
			}
			case R.id.os_video_follow: {
				// Guess-you-like is used only when it has been created and nothing is followed.
				// Otherwise the follow fragment is fetched by its "FOLLOW" tag or created.
				if (guessYouLikeFragment != null && FollowManager.followedCount() == 0) {
					if (currentFragment == null || !"GUESS_YOU_LIKE_MAIN".equals(currentFragment.getTag())) {
						VideoSDKManager.getInstance().addFragment(guessYouLikeFragment, "GUESS_YOU_LIKE_MAIN");
					} else {
						guessYouLikeFragment.getVideoListView().scrollToTop();
					}
				} else {
					followFragment = (FollowFragment) VideoSDKManager.getInstance().findFragmentByTag("FOLLOW");
					if (followFragment == null) {
						followFragment = new FollowFragment();
					}
					// Checks by class rather than tag, so any FollowFragment on screen counts as
					// this tab.
					if (currentFragment == null || !(currentFragment instanceof FollowFragment)) {
						VideoSDKManager.getInstance().addFragment(followFragment, "FOLLOW");
						VideoListView videoListView = followFragment.getVideoListView();
						// A freshly created fragment may not have built its list view yet, so null
						// is tolerated here.
						if (videoListView != null) {
							videoListView.clearCurrentPlayId();
						}
						reportPageChange(followFragment.getScenario());
					} else {
						followFragment.getVideoListView().scrollToTop();
					}
				}
				break;
			}
			case R.id.os_video_me: {
				if (meInfoFragment == null) {
					meInfoFragment = new MeInfoFragment();
				}
				if (currentFragment == null || !"MEINFO".equals(currentFragment.getTag())) {
					VideoSDKManager.getInstance().addFragment(meInfoFragment, "MEINFO");
					reportPageChange(VideoListFragment.SCENARIO_ME_INFO);
				}
				break;
			}
			// With an unknown id, updateTabSelection still runs, but no tab matches, so all four
			// are deselected.
			default:
				break;

		}

		// update selection
		updateTabSelection(v);
	}


	/**
	 * Selects only the tab whose view is identical to selectedView and deselects the rest.
	 */
	private void updateTabSelection(View selectedView) {
		for (int id : tabIds) {
			View tab = findViewById(id);
			tab.setSelected(selectedView == tab);
		}
	}

	// update follow tabs after login
	public final void refreshOnLogin() {
		// Each step is guarded, so fragments that were never created are skipped.
		if (followFragment != null) {
			followFragment.updateDataOnLoggedIn();
		}

		if (guessYouLikeFragment != null) {
			if (!guessYouLikeFragment.isVisible()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// A hidden guess-you-like fragment is removed; commitAllowingStateLoss keeps the
				// commit from throwing if state was already saved. The field still holds the
				// object.
				ft.remove(guessYouLikeFragment);
				ft.commitAllowingStateLoss();
			}
		}

		if (meInfoFragment != null) {
			// setupViews runs only once the fragment's view exists.
			if (meInfoFragment.getView() != null)
				meInfoFragment.setupViews(meInfoFragment.getView());
		}
		FollowManager.syncFollowingFromServer();
	}

	/**
	 * Clears local follow data and the cached follow and guess-you-like responses, then removes
	 * both fragments. If the follow tab is selected, it shows guess-you-like in their place.
	 */
	public final void refreshFollowTabs() {
		FollowManager.clearFollowed();
		FileCache.getInstance().remove(RequestBuilder.getCacheKey(null,
		                                                          VideoListFragment.SCENARIO_FOLLOW));
		FileCache.getInstance().remove(RequestBuilder.getCacheKey(null,
		                                                          VideoListFragment.SCENARIO_GUESS_YOU_LIKE));
		if (followFragment == null) {
			// The field may be null while the SDK still holds a "FOLLOW" fragment, so it is looked
			// up by tag.
			followFragment = (FollowFragment) VideoSDKManager.getInstance().findFragmentByTag("FOLLOW");
		}

		if (followFragment != null || guessYouLikeFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (followFragment != null) {
				ft.remove(followFragment);
			}
			if (guessYouLikeFragment != null) {
				ft.remove(guessYouLikeFragment);
			}

			ft.commitAllowingStateLoss();

			View follow = findViewById(R.id.os_video_follow);
			if (follow.isSelected()) {
				showGuessYouLikeFragment(GuessYouLikeFragmentType.MAIN);
			}
		}
	}

	private void handlePushIntent(Intent intent) {
		// Only intents with the push action and a serializable "data" extra are handled; anything
		// else returns at once.
		if (intent == null || !"com.cmcm.osvideo.action.PUSH".equals(intent.getAction())) {
			return;
		}
		Serializable data = intent.getSerializableExtra("data");
		if (data == null) {
			return;
		}
		if (data instanceof PushParser.PushVideo) {
			// Always goes to the network for this video id. On success the detail player opens
			// only while the activity is still alive; errors are ignored.
			VideoRequest request = RequestBuilder.newDetailRequest(ORequest.RequestType.TYPE_ALWAYS_REQUEST_NET_WORK,
			                                                       ((PushParser.PushVideo) data).id,
			                                                       VideoListFragment.SCENARIO_RECOMMEND);
			request.setListener(new Callback<OVideo>() {
				@Override
				public void onSuccess(ORequest<OVideo> request, final OVideo response) {
					if (getInstance() != null) {
						SingletonDialog.dismissInstance();
						VideoSDKManager.getInstance().getVideoDetailController().showDetailPlayer(true, 0, null, null, response);
					}
				}

				@Override
				public void onError(ORequest request, VolleyError error) {

				}
			});
			VideoPreloader.submit(request);

			FCMRegistrar.reportTaskAction(((PushParser.PushVideo) data).getPushId(), "2");
		} else if (data instanceof PushParser.PushAlbum) {
			final OAlbum album = new OAlbum();
			album.setContentId(((PushParser.PushAlbum) data).id);
			album.setTitle(((PushParser.PushAlbum) data).title);
			final AlbumDetailListFragment fragment = new AlbumDetailListFragment();
			Bundle bundle = new Bundle();
			bundle.putString(AlbumDetailListFragment.KEY_UPACK, "");
			bundle.putSerializable(AlbumDetailListFragment.KEY_ALBUM, album);
			fragment.setArguments(bundle);

			// If the SDK has a current fragment, any open detail is closed and the album is added
			// now. Otherwise the add is deferred 400 ms on the UI thread.
			if (VideoSDKManager.getInstance().findCurrentFragment(false) != null) {
				VideoSDKManager.getInstance().dismissDetail();
				SingletonDialog.dismissInstance();
				VideoSDKManager.getInstance().addFragment(fragment, album.getContentId());
			} else {
				ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
					@Override
					public void run() {
						SingletonDialog.dismissInstance();
						VideoSDKManager.getInstance().addFragment(fragment, album.getContentId());
					}
				}, 400L);
			}

			FCMRegistrar.reportTaskAction(((PushParser.PushAlbum) data).getPushId(), "2");
			UserLog.onClick(false, "videogb_push", "pushtype", "1", "contentid", album.getContentId());
		}
	}

	/**
	 * Converts a scenario into the location value logged with the page-change event.
	 */
	private static void reportPageChange(String location) {
		UserLog.onClick(false, "videogb_page_change", "location", AppUtils.getLocation(location, null));
	}

	/**
	 * MAIN reuses one shared instance. It drops the followFragment reference so the next follow
	 * tap looks the fragment up by tag again, and it marks the follow tab selected. The other
	 * types create a new fragment, with its own tag, on every call.
	 */
	public final void showGuessYouLikeFragment(GuessYouLikeFragmentType type) {
		switch (type) {
			case MAIN: {
				if (guessYouLikeFragment == null) {
					guessYouLikeFragment = new GuessYouLikeFragment();
				}
				if (followFragment != null) {
					followFragment = null;
				}
				guessYouLikeFragment.type = GuessYouLikeFragmentType.MAIN;
				VideoSDKManager.getInstance().addFragment(guessYouLikeFragment, "GUESS_YOU_LIKE_MAIN");
				updateTabSelection(findViewById(R.id.os_video_follow));
				break;
			}
			case GUESS_YOU_LIKE: {
				GuessYouLikeFragment fragment = new GuessYouLikeFragment();
				fragment.type = GuessYouLikeFragmentType.GUESS_YOU_LIKE;
				VideoSDKManager.getInstance().addFragment(fragment, "GUESS_YOU_LIKE");
				VideoStatsReporter.reportRecommendEnter();
				break;
			}
			case TOP_PUBLISHER: {
				GuessYouLikeFragment fragment = new GuessYouLikeFragment();
				fragment.type = GuessYouLikeFragmentType.TOP_PUBLISHER;
				VideoSDKManager.getInstance().addFragment(fragment, "GUESS_YOU_LIKE_TOP_PUBLISHER");
				break;
			}
		}
	}

}
