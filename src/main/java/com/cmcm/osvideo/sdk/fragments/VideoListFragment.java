/*
 * Hosts a VideoListView for list tabs: onCreateView inflates the list and its header stub,
 * setupVideoList passes the fragment tag and scenario, and initOVideos either lets a subclass
 * supply preloaded data or runs onInitOVideos and then refreshData. Subclasses steer loading
 * through handlePreloadData and onInitOVideos, and outside loaders push pages in through
 * appendData. Visibility callbacks attach or detach the list, report seen items with the shown
 * time in seconds, and hide the shared detail player unless detail mode is active. onDestroyView
 * cancels the list's requests.
 */
package com.cmcm.osvideo.sdk.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.videolist.VideoListView;
import com.cmcm.videome.R;

import java.util.ArrayList;

/**
 * 这是非全屏视频列表的容器，所有的非全屏视频列表（eg：视频列表 我的 关注等）都可以继承它
 * 你可以对它进行扩展，它在创建视图时，会自动请求数据填充到列表里面
 * 对于需要其他额外数据源的Tab, 可以继承它,再在外层实现自己的数据Loader, 再将数据设置到VideoListView中
 */
public abstract class VideoListFragment extends BaseFragment {


    /**
     * Scenario codes handed to VideoListView through getScenario; these three are not final, so
     * any code can reassign them.
     */
    public static String SCENARIO_RECOMMEND="0x001d0101";
    public static String SCENARIO_PUBLISHER="0x00fc0e0e";
    public static String SCENARIO_ALBUM_DETAIL="0x00ff0404";


    public static final String SCENARIO_LIKE = "0x00ff0301";    //喜欢
    public static final String SCENARIO_FOLLOW="0x003c1414";
    public static final String SCENARIO_ALBUM ="0x003d0401";
    public static final String SCENARIO_DISCOVERY_CATEGORY="0x00fd0d0d";
    public static final String SCENARIO_ME_INFO="0xffff0404";             //我的资料

    public static final String SCENARIO_GUESS_YOU_LIKE="0x00001515";             //你可能喜欢

    public static final String SCENARIO_RECOMMEND_DEBUG="0x00fe0101";

    /**
     * Set in onCreateView; appendData, onHideByActivity, onPageScrolled and onResume use it
     * without a null check, so they must only run once the view exists.
     */
    protected VideoListView mListView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false so the list itself is returned as the fragment view; the header
        // stub is inflated at once so the header is in place before the list is configured.
        mListView = (VideoListView) inflater.inflate(R.layout.os_video_list_fragment, container, false);
        ((ViewStub) mListView.findViewById(R.id.list_header_stub)).inflate();
        // Tag and scenario are set before initOVideos so they are in place before the first
        // refresh.
        setupVideoList();
        initOVideos();
        Toolbar toolbar = (Toolbar) mListView.findViewById(R.id.toolbar);
        VideoSDKManager.bindToolbar(this, toolbar);
        return mListView;
    }

    protected  void setupVideoList(){
        mListView.setFragmentTag(getTag());
        mListView.setScenario(getScenario());
    }

    protected void initOVideos() {
        // A subclass returns true when it has filled the list itself; then neither onInitOVideos
        // nor the network refresh runs.
        if (handlePreloadData()) {
            return;
        }
        onInitOVideos();
        mListView.refreshData();
    }

    protected void onInitOVideos() {
    }

    protected boolean handlePreloadData() {
        return false;
    }

    public boolean onBackPress() {
        return true;
    }

    public void appendData(ArrayList data, String title, boolean isEnd) {
        mListView.setData(data, title, isEnd);
    }

    public VideoListView getVideoListView() {
        return mListView;
    }

    @Override
    public boolean isFragmentVisible() {
        // While the detail controller reports detail mode, the list counts as hidden whatever the
        // base class says.
        if ((VideoSDKManager.getInstance().getVideoDetailController() != null && VideoSDKManager.getInstance().getVideoDetailController().isInDetailMode())) {
            return false;
        }
        return super.isFragmentVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mListView != null){
            // Cancels the requests the list started; mListView itself stays set until a later
            // onCreateView replaces it.
            mListView.cancelRequests();
        }
    }

    public void onHideByActivity() {
        mListView.onDetach();
    }

    @Override public void onVisibleToUser(Bundle bundle) {
        super.onVisibleToUser(bundle);
        if(mListView != null) {
            mListView.onAttach();
        }
    }

    @Override public void onHideToUser(Bundle bundle) {
        // A show time of 0 or less means none was recorded, so nothing is reported. Example: shown
        // at 10000 ms and hidden at 73500 ms gives dt = 63, whole seconds with the fraction cut
        // off.
        if(mListView != null&&getShowTime()>0){
            int dt = (int)((System.currentTimeMillis()-this.getShowTime())/1000);
            mListView.reportVisibleItems(dt);
        }
        super.onHideToUser(bundle);
        // The detail controller is told about every hide, whether or not a report was sent above;
        // the hide that the opening detail page itself sends keeps its player.
        if(VideoSDKManager.getInstance().getVideoDetailController() != null && !VideoSDKManager.getInstance().getVideoDetailController().isInDetailMode()){
            VideoSDKManager.getInstance().getVideoDetailController().hidePlayer(getContext());
        }
    }


    public void onPageScrolled() {
        mListView.syncPlayerPosition();
    }

    /**
     * when fragment back to page
     */
    @Override
    public void onResume() {
        super.onResume();
        // Lets the adapter run its pending action each time the fragment resumes.
        mListView.getAdapter().runPendingAction();
    }
}
