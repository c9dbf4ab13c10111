/*
 * Detail panel shown under a playing video: a RecyclerView list of a header row, a publisher row
 * in standard mode, related videos, hot comments, recent comments and an optional end placeholder,
 * with a comment input bar below it. showVideo resets all state and starts up to three network
 * loads: related videos, hot comments (standard mode only) and the first comment page. Each load
 * goes through a SimpleCallback that is marked done when replaced, and each drops its reply once
 * contentId has changed. The adapter maps a flat position onto these lists by subtracting the head
 * rows and relatedItems.size(), and getItemAt splits the remainder between hotComments and
 * recentComments. Tapping a related card, getPrevVideo or getNextVideo switches the current video
 * through playVideo, while a global layout listener detects the soft keyboard and hiding the view
 * reports watched related videos and clears everything.
 */
package com.cmcm.osvideo.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.VideoSDKManager.VideoItemType;
import com.cmcm.osvideo.sdk.adapter.AdItem;
import com.cmcm.osvideo.sdk.adapter.ContentItem;
import com.cmcm.osvideo.sdk.adapter.ItemViewHolder;
import com.cmcm.osvideo.sdk.adapter.ListItem;
import com.cmcm.osvideo.sdk.adapter.OnLikeChangeListener;
import com.cmcm.osvideo.sdk.adapter.PlaceholderItem;
import com.cmcm.osvideo.sdk.adapter.PlaceholderViewHolder;
import com.cmcm.osvideo.sdk.adapter.PublisherItem;
import com.cmcm.osvideo.sdk.adapter.PublisherViewHolder;
import com.cmcm.osvideo.sdk.adapter.TitleItem;
import com.cmcm.osvideo.sdk.adapter.VideoCardItem;
import com.cmcm.osvideo.sdk.adapter.VideoCardViewHolder;
import com.cmcm.osvideo.sdk.adapter.CommentItem;
import com.cmcm.osvideo.sdk.adapter.CommentViewHolder;
import com.cmcm.osvideo.sdk.adapter.ContentViewHolder;
import com.cmcm.osvideo.sdk.loader.CommentLoader;
import com.cmcm.osvideo.sdk.loader.LikeCache;
import com.cmcm.osvideo.sdk.loader.ORequest;
import com.cmcm.osvideo.sdk.loader.RequestBuilder;
import com.cmcm.osvideo.sdk.loader.SimpleCallback;
import com.cmcm.osvideo.sdk.loader.VideoListRequest;
import com.cmcm.osvideo.sdk.loader.VideoPreloader;
import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.loader.bean.OVideoData;
import com.cmcm.osvideo.sdk.loader.bean.Publisher;
import com.cmcm.osvideo.sdk.loader.bean.Comment;
import com.cmcm.osvideo.sdk.player.OSPlayer;
import com.cmcm.osvideo.sdk.report.PageStayTracker;
import com.cmcm.osvideo.sdk.report.Reportable;
import com.cmcm.osvideo.sdk.report.V3Reporter;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.manager.RecyclerBuilder;
import com.cmcm.recyclelibrary.manager.RecyclerBuilderHolder;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.scroll.OnLoadMoreListener;
import com.cmcm.recyclelibrary.widget.RotateRefreshHeader;
import com.cmcm.videome.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDetailView extends FrameLayout implements View.OnClickListener, OnLikeChangeListener {
	/**
	 * Shared by every instance. showVideo sets it, and reportCallback, ContentItem and the
	 * reporters read it.
	 */
	static String scenario;
	public static String reportId = "0x00ff0505";      // report id for related videos
    private static HashMap<String, Integer> likeDeltas = new HashMap<>();

    /**
     * Taken from the related-videos reply. It is the report id for related cards and for actions
     * on videos that are in videoList.
     */
    String uPack;       // user pack
    String country;
    /**
     * Also the staleness key: every load callback captures it as forVideo and ignores its reply
     * once it no longer matches.
     */
    String contentId;   // content id to load comments

	/**
	 * Supplied by showVideo's caller. It is reportCallback's page id and the report id for the
	 * opened video and for actions on videos not in videoList.
	 */
	String sourceUPack;

    /**
     * Video whose comments are shown. showVideo, playVideo, getPrevVideo and getNextVideo replace
     * it.
     */
    OVideo currentVideo;
	PublisherItem publisherItem;
	ContentItem headerItem;
    /**
     * Index 0 holds the related-videos title, followed by one item per OVideo in the reply.
     * Because videoList gets the opened video first, index i here pairs with index i in videoList,
     * which selectVideoAt relies on.
     */
    ArrayList<ListItem> relatedItems = new ArrayList<>();
    ArrayList<ListItem> recentComments = new ArrayList<>();
    ArrayList<ListItem> hotComments = new ArrayList<>();
    /**
     * Raw comments merged across pages, with duplicates by id skipped on append. recentComments is
     * rebuilt from this list, and a comment the user sends is put at index 0.
     */
    ArrayList<Comment> commentBeans = new ArrayList<>();
    /**
     * Holds the opened video at index 0, then every related OVideo in reply order, ads included.
     * getPrevVideo and getNextVideo walk it.
     */
    ArrayList<OVideo> videoList = new ArrayList<>();
    /**
     * Server time from the related reply, passed to V3Reporter.reportList.
     */
    long serverTime = 0;

    /**
     * System.nanoTime of the last accepted send tap. A send within one second of it is dropped.
     */
    private long lastClickTime = 0;

    /**
     * Comment id being replied to, set by tapping a comment. hideHintView clears it together with
     * replyPrefix.
     */
    String replyToId;
    String replyPrefix;
    /**
     * Edit field hint captured on the first showVideo. setEditTextHint treats this value, or null,
     * as "no reply target".
     */
    private CharSequence defaultHint;

	/**
	 * Fixed in onFinishInflate from VideoSDKManager's item type. It decides whether there is a
	 * publisher row, whether showVideo loads hot comments, and which comment bar stub is inflated.
	 */
	boolean standardMode;

    /**
     * Set when the merged comment list is empty or the first page failed. While set, the adapter
     * adds one placeholder row at the end.
     */
    boolean noMoreComments = false;
	/**
	 * These flags block a second request of the same kind while one is in flight. They are reset
	 * when contentId changes, so a new video's loads are not blocked by an old one.
	 */
	boolean relatedLoading = false;
	boolean commentLoading = false;
    boolean hotLoading = false;
    private boolean pendingSend = false;

	/**
	 * Kept from onCreateViewHolder so a related-card tap and updateLikeIcon can reach the header
	 * rows directly. They stay null until the list has created those rows.
	 */
	PublisherViewHolder publisherHolder;
	ContentViewHolder contentHolder;

	/**
	 * Dimming views shown in compact mode while the keyboard is up. They are created once and
	 * reused across shows.
	 */
	View topOverlay;
	View bottomOverlay;

	/**
	 * Read once in onFinishInflate. layoutListener compares it with listRootView's height to
	 * detect the keyboard.
	 */
	int screenHeight;
	/**
	 * Last keyboard state seen by layoutListener, so overlay and footer work runs only when the
	 * state changes.
	 */
	boolean keyboardVisible = false;

    View listRootView;
    RefreshRecyclerView recyclerView;
    private View commentEditLayout;
    private LinearLayout.LayoutParams commentEditParams;
    private View inflatedLayout;      // inflated from the edit bar stub
    TextView editHintView;
    EditText commentEditText;
    private ImageView sendButton; // standard mode.
    TextView commentCountView;
    ImageView sendIcon;
    View footerView;

    private ImageView dialogButton;

    private RotateRefreshHeader bottomLoadView;
    private RecyclerBuilder listManager;

    /**
     * Only the newest callback of each kind is live. Starting a request marks the previous
     * callback done, and clearState marks all three comment callbacks done.
     */
    private SimpleCallback<Comment> sendCallback;
    private SimpleCallback<List<Comment>> commentCallback;
    private SimpleCallback<List<Comment>> hotCallback;
    private SimpleCallback<OVideoData> relatedCallback;

    /**
     * One 500 ms turn around its own centre, repeated forever. showLoading starts it, and load
     * callbacks clear it.
     */
    private RotateAnimation loadingAnimation;
    View loadingView;
    InputMethodManager inputMethodManager;

    public VideoDetailView(Context context) {
        super(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // view types: 0 comment, 1 publisher, 2 title, 3 content, 4 related video, 5 related title, 7 ad, 8 placeholder
    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        // Position 0 is the header and, in standard mode, position 1 is the publisher. Then come
        // relatedItems, then the placeholder when it is last and noMoreComments is set. Anything
        // else is resolved by getItemAt.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            if (position == 0) {
                itemHolder.bind(headerItem);
                return;
            }

            if (standardMode && position == 1) {
                itemHolder.bind(publisherItem);
                return;
            }

            if (!relatedItems.isEmpty()) {
                int relatedIndex = position - getHeadViewCount();
                if (relatedIndex >= 0 && relatedIndex < relatedItems.size()) {
                    itemHolder.bind(relatedItems.get(relatedIndex));
                    // tag_position lets updateWatchedData map a visible row back to its
                    // relatedItems index.
                    itemHolder.itemView.setTag(R.id.tag_position, relatedIndex);
                    return;
                }
            }

            if (noMoreComments && position == getItemCount() - 1) {
                itemHolder.bind(new PlaceholderItem());
                return;
            }

            // Removes only the related rows; getItemAt removes the head rows. Compact example with
            // 4 related items and no hot comments: position 5 gives 5-4=1, getItemAt(1) gives
            // comment index 0, which is recentComments.get(0), the title.
            int commentPosition = relatedItems.isEmpty() ? position : position - relatedItems.size();
            itemHolder.bind(getItemAt(commentPosition));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 0) {
                Context context = parent.getContext();
                View layout;
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_comment_item, parent, false);
                } else {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_comment_item, parent, false);
                }
                CommentViewHolder itemHolder = new CommentViewHolder(layout);
                // Like toggles in a comment row call back into onLikeChanged.
                itemHolder.setLikeListener(VideoDetailView.this);
                viewHolder = itemHolder;
            } else if (viewType == 1) {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.os_publisher_header_row, parent, false);
                publisherHolder = new PublisherViewHolder(layout);
                viewHolder = publisherHolder;
            } else if (viewType == 3) {
                viewHolder = ContentItem.createViewHolder(parent.getContext(), parent);
                contentHolder = (ContentViewHolder) viewHolder;
            } else if (viewType == 2 || viewType == 5){
                viewHolder = TitleItem.createViewHolder(parent.getContext(), parent);
            } else if(viewType == 4){
                Context context = parent.getContext();
                View layout;
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_related_card, parent, false);
                } else {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_related_card, parent, false);
                }
                viewHolder = new VideoCardViewHolder(layout);
            }  else if(viewType == 7){
                viewHolder = AdItem.createViewHolder(parent.getContext(), parent);
            } else if(viewType == 8) {
                Context context = parent.getContext();
                View layout;
                if (VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD) {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_comment_end, parent, false);
                } else {
                    layout = LayoutInflater.from(context).inflate(R.layout.os_comment_end, parent, false);
                }
                viewHolder = new PlaceholderViewHolder(layout);
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            if (standardMode) {
                if (noMoreComments) {
                    // The trailing 2 are the recent-comments title and the placeholder.
                    return 2 + relatedItems.size() + getHotCommentCount() + 2;
                } else {
                    // With noMoreComments set in standard mode, recentComments is not counted; the
                    // count instead assumes it holds only its title.
                    return 2 + relatedItems.size() + getHotCommentCount() + recentComments.size();
                }
            } else {
                if (noMoreComments) {
                    return 1 + relatedItems.size() + getHotCommentCount() + recentComments.size() + 1;
                } else {
                    return 1 + relatedItems.size() + getHotCommentCount() + recentComments.size();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 2;
            if (position == 0) {
                viewType = 3;
                return viewType;
            }

            if (standardMode && position == 1) {
                viewType = 1;
                return viewType;
            }

            if (!relatedItems.isEmpty()) {
                int relatedIndex = position - getHeadViewCount();
                // relatedIndex 0 is the title the related reply adds first, so it gets its own
                // type 5.
                if (relatedIndex == 0) {
                    viewType = 5;
                    return viewType;
                }

                if (relatedIndex > 0 && relatedIndex < relatedItems.size()) {
                    // Ad items come from related entries whose cType is "0x40".
                    if (relatedItems.get(relatedIndex) instanceof AdItem) {
                        Logger2.logDebug(TAG, "get an ad position from server");

                        viewType = 7;
                    } else {
                        viewType = 4;
                    }
                    return viewType;
                }
            }

            int commentPosition = relatedItems.isEmpty() ? position : position - relatedItems.size();
            // The placeholder test must run before getItemAt. The last row has no list item behind
            // it, so getItemAt would index past recentComments and throw. Standard example:
            // related 4, hot 0, last position 7, 7-4=3, comment index 1, and recentComments holds
            // only the title.
            if (noMoreComments && position == getItemCount() - 1) {
                viewType = 8;
            } else {
                ListItem listItem = getItemAt(commentPosition);
                if (listItem instanceof CommentItem) {
                    viewType = 0;
                } else {
                    viewType = 2;
                }
            }
            return viewType;
        }
    };

	private static final String TAG = "VideoDetailLowerView";
	/**
	 * Page-stay tracker: shows are reported through onShowFromUser and hides in
	 * setVisibility(GONE), tagged with scenario and sourceUPack.
	 */
	private PageStayTracker reportCallback = new PageStayTracker() {

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public String getScenario() {
            return scenario;
        }

        @Override
        public String getPageId() {
            return sourceUPack;
        }
    };

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		standardMode = VideoSDKManager.getInstance().getVideoItemType() == VideoItemType.STANDARD;

		recyclerView = (RefreshRecyclerView) findViewById(R.id.recyclerView);
		listRootView = findViewById(R.id.detail_root);
		screenHeight = ScreenUtils.getScreenHeight();

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        bottomLoadView = new RotateRefreshHeader(getContext(), RecyclerMode.BOTTOM);
        bottomLoadView.setIsDetail(true);

		// Bottom mode with bottomLoadView as footer: scrolling to the end calls loadMore, which
		// appends the next comment page.
		listManager = RecyclerBuilderHolder
				.create(adapter, layoutManager)
				.setMode(RecyclerMode.BOTTOM)
				.addFooterView(bottomLoadView)
				.setLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void loadMore() {
						// Both ids are null when recentComments has no comment, and the request
						// then behaves like a first page.
						String[] ids = getOldestId();
						loadComments(ids[0], ids[1], true);
					}

					@Override
					public boolean isLoading() {
						// While a page is in flight, the library is told not to start another.
						return commentLoading;
					}
				})
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        if (ClickThrottle.isRapidTapWhenReady()) {
                            return;
                        }

                        if (ClickThrottle.isRapidTap()) {
                            return;
                        }

						// && binds tighter than ||, so this matches position 0 in any mode and
						// position 1 only in standard mode. Tapping a header row cancels any reply
						// in progress.
						if (position == 0 || standardMode && position == 1) {
							resetInput();
							return;
						}

	                    int relatedIndex;
						if (!relatedItems.isEmpty()) {
							relatedIndex = position - getHeadViewCount();
							if (relatedIndex == 0) {
								return;
							}

							if (relatedIndex > 0 && relatedIndex < relatedItems.size()) {
								ListItem item = relatedItems.get(relatedIndex);
								if (item instanceof VideoCardItem) {
									OVideo video = ((VideoCardItem) item).getVideo();
									// The switch happens only when NetworkUtils.showNetworkToast
									// returns true.
									if (NetworkUtils.showNetworkToast()) {
										playVideo(video, (VideoCardItem) item);
										if (standardMode) {
											// The header holders are rebound directly with the
											// items playVideo just replaced or updated.
											publisherHolder.bind(publisherItem);
										}
										contentHolder.bind(headerItem);
										TextView titleView = (TextView) viewHolder.itemView.findViewById(R.id.card_title);
										// Recolours the tapped card's title.
										titleView.setTextColor(0xFFFE2951);
										OSPlayer.switchVideo(video);
										VideoSDKManager.getInstance().getVideoDetailController().setRelatedVideoState();
										reportRelatedClick(relatedIndex, video);
									}
								}
								// Related rows never fall through to comment handling, even when
								// the item is not a VideoCardItem.
								return;
							}
						}
						// placeholder at the end of the list
						if (noMoreComments && position == adapter.getItemCount() - 1) {
							return;
						}

						// Subtracts only the related rows; getItemAt removes the head rows.
						relatedIndex =  !relatedItems.isEmpty() ? position - relatedItems.size() : position;
						ListItem item = getItemAt(relatedIndex);
						if (!(item instanceof CommentItem)) {
							resetInput();
							Log.w(TAG, "onItemClick position:" + position + " class:" + item);
							return;
						}

                        // Replying needs standard mode or a login. Otherwise the tap closes
                        // input and asks for a login.
                        if (standardMode || VideoSDKManager.getInstance().isLoggedIn()) {
                            Log.w(TAG, "onItemClick position:" + position +
                                    " nickeName:" + ((CommentItem) item).comment.getNickname());
                            // The send path prepends replyPrefix, "@nickname ", to the text and
                            // sends replyToId as the reply target.
                            replyToId = ((CommentItem) item).comment.getId();
                            replyPrefix = "@" + ((CommentItem) item).comment.getNickname() + " ";
                            setEditTextHint( replyPrefix);
                            commentEditText.requestFocus();
                            showSoftInput();
                        } else {
                            dismissInput();
                            VideoSDKManager.getInstance().requestLogin();
                        }
					}
				});
		listManager.attachTo(recyclerView, getContext());
		// When scrolling stops, the related cards then on screen are marked watched.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					updateWatchedData(recyclerView);
				}
			}
		});

		// Outside the host package compared here, the footer's bottom padding is set to the SDK
		// comment bar height.
		if (!getContext().getPackageName().equals("com.cmcm.videome")) {
			View footerPadding = findViewById(R.id.detail_footer_padding);
			footerPadding.setPadding(footerPadding.getPaddingLeft(), footerPadding.getPaddingTop(), footerPadding.getPaddingRight(),
					getContext().getResources().getDimensionPixelSize(R.dimen.comment_bar_height_sdk));
		}

		editHintView = (TextView) findViewById(R.id.comment_reply_hint);
		commentEditText = ((EditText) findViewById(R.id.comment_edit));
        // Always returns false so the EditText still handles the touch. Without a login it
        // also closes input and asks for one.
        commentEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!standardMode && !VideoSDKManager.getInstance().isLoggedIn()) {
                    dismissInput();
                    VideoSDKManager.getInstance().requestLogin();
                    return false;
                }
                return false;
            }
        });

        // The cursor drawable is chosen per host package. Outside that package, the text also gets
        // grey 15sp styling and a login-dependent hint.
        int cursorId;
        if ("com.cmcm.videome".equals(commentEditText.getContext().getPackageName())) {
            cursorId = R.drawable.comment_cursor;
        } else {
            commentEditText.setTextColor(0xFF939393);
            commentEditText.setHintTextColor(0xFF939393);
            commentEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cursorId = R.drawable.comment_cursor_sdk;
            updateHint();
        }
        // Reflection sets TextView's private mCursorDrawableRes field. Any exception is swallowed,
        // leaving the default cursor.
        try {
            Field drawableId = TextView.class.getDeclaredField("mCursorDrawableRes");
            drawableId.setAccessible(true);
            drawableId.set(commentEditText, cursorId);
        } catch(Exception e){
        }
		commentEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace with the cursor at the start calls hideHintView, which also clears
				// replyToId and replyPrefix, so the reply is cancelled. Returning false lets the
				// key still edit the text.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
					if (commentEditText.getSelectionStart() == 0) {
						hideHintView();
					}
				}
				return false;
			}
		});
		commentEditLayout = findViewById(R.id.comment_edit_layout);
		commentEditParams = (LinearLayout.LayoutParams) commentEditLayout.getLayoutParams();
		// Outside the host package, the comment bar gets the SDK height through
		// setCommentEditHeight.
		if (!getContext().getPackageName().equals("com.cmcm.videome")) {
			setCommentEditHeight(getResources().getDimensionPixelSize(R.dimen.comment_bar_height_sdk));
		}

		loadingView = findViewById(R.id.detail_loading);

		loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setDuration(500);
		loadingAnimation.setFillAfter(true);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setRepeatMode(Animation.RESTART);

        // A ViewStub can be inflated only once, because it replaces itself in the layout. The null
        // check keeps a repeated call from looking the stub up again.
        if (inflatedLayout == null) {
            if (standardMode) {
                // Standard bar: only the send button is wired, and it goes to onClick.
                inflatedLayout = ((ViewStub) commentEditLayout.findViewById(R.id.comment_bar_stub_standard)).inflate();
                sendButton = ((ImageView) inflatedLayout.findViewById(R.id.send_button));
                sendButton.setOnClickListener(this);

            } else {
                // Compact bar: comment count, share button, send icon and a footer that
                // layoutListener hides while typing. Share and send both go to onClick.
                inflatedLayout = ((ViewStub) commentEditLayout.findViewById(R.id.comment_bar_stub_compact)).inflate();
                View iconPadding = inflatedLayout.findViewById(R.id.comment_icon_padding);
                View actionPanel = findViewById(R.id.detail_action_panel);
                commentCountView = (TextView) inflatedLayout.findViewById(R.id.comment_count);
                dialogButton = (ImageView) inflatedLayout.findViewById(R.id.comment_share);
                sendIcon = ((ImageView) inflatedLayout.findViewById(R.id.send_button));
                footerView = inflatedLayout.findViewById(R.id.comment_footer);

                dialogButton.setOnClickListener(this);
                sendIcon.setOnClickListener(this);

                commentEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The send icon shows the on image only while the field has text.
                        if (TextUtils.isEmpty(commentEditText.getText())) {
                            sendIcon.setImageResource(R.drawable.ic_send_off);
                        } else {
                            sendIcon.setImageResource(R.drawable.ic_send_on);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
        // Login state may have changed while hidden, so the hint is refreshed.
        if (visibility == VISIBLE) {
            updateHint();
        }
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Order matters here. Visible cards are marked watched before reportWatchedVideos reads
		// them, and resetData runs last because it clears the videoList and relatedItems the
		// report needs.
		if (visibility == GONE) {
			Bundle postData = new Bundle();
			postData.putString("from", "DETAIL");
			reportCallback.onHideToUser(postData);
			AppUtils.removeOnGlobalLayoutListener(this, layoutListener);
			updateWatchedData(recyclerView.getRecyclerView());
			reportWatchedVideos();
			resetData();
		} else {
			// Any visibility other than GONE counts as a show.
			sendShowReport(null);
		}
	}

	@Override
	public void onLikeChanged(String commentId, boolean isLike) {
		if (commentId == null) {
			return;
		}

		if (hotComments != null) {
			for (ListItem item : hotComments) {
				if (item instanceof CommentItem
						&& commentId.equals(((CommentItem) item).comment.getId())) {
					((CommentItem) item).comment.setHaveLiked(isLike);
				}
			}
		}
		if (recentComments != null) {
			for (ListItem item : recentComments) {
				if (item instanceof CommentItem
						&& commentId.equals(((CommentItem) item).comment.getId())) {
					((CommentItem) item).comment.setHaveLiked(isLike);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickThrottle.isRapidTap()) {
			return;
		}
		if (v.getId() == R.id.send_button) { // send
            long now = System.nanoTime();
            // 1,000,000,000 ns is one second. For example, a second tap 0.4 s after an accepted
            // one returns here, and lastClickTime stays at the first tap.
            if (now - lastClickTime < 1000000000) {
                return;
            }

            lastClickTime = now;
            if (!NetworkUtils.isConnected(getContext())) {
				Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                // This is the same comment_edit field as commentEditText.
                EditText rootEdit = (EditText) findViewById(R.id.comment_edit);
                String rootComment = rootEdit.getText().toString().trim();
                if (rootComment.isEmpty()) {
					Toast.makeText(getContext(), R.string.comment_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Without a login the send is parked. pendingSend makes sendShowReport
                    // replay this click once isLoggedIn is true and the view is shown again.
                    if (!VideoSDKManager.getInstance().isLoggedIn()) {
                        VideoSDKManager.getInstance().requestLogin();
                        pendingSend = true;
                        return;
                    }

                    Logger2.logDebug(TAG, String.format("sendComment stack:%s",
                            Log.getStackTraceString(new Exception("test"))));
                    // Captured before resetInput: resetInput calls setEditTextHint(defaultHint),
                    // which through hideHintView nulls replyToId and replyPrefix.
                    String prefix = replyPrefix == null ? "" : replyPrefix;
                    String replyTo = replyToId;
                    String text = prefix + rootComment;

                    resetInput();

                    // Stays disabled until this send's callback runs. If the callback has been
                    // marked done by then, clearState re-enables the field instead.
                    commentEditText.setEnabled(false);
                    String sdkChannelId = VideoSDKManager.getInstance().getChannelId();
                    // The previous send's callback is marked done, so its reply no longer edits
                    // the list.
                    if (sendCallback != null) {
                        sendCallback.markDone(true);
                    }

                    // Pins the video this comment was written for, so the callback still reports
                    // that video after playVideo changes the field.
                    final OVideo currentVideo = VideoDetailView.this.currentVideo;
                    sendCallback = new SimpleCallback<Comment>() {
                        @Override
                        public void onSuccess(ORequest<Comment> request, Comment comment) {
                            // A null comment is handled as an error: the field is re-enabled and
                            // the network toast shows.
                            if (comment == null) {
                                onError(request, null);
                                return;
                            }

                            // The list changes only while this callback is live. The count
                            // refresh, the toast and the click log run even after it is marked
                            // done.
                            if (!isDone()) {
                                commentEditText.setEnabled(true);
                                commentBeans.add(0, comment);

                                // The title is added first so the insert at index 1 is valid. From
                                // an empty list, this gives the title followed by the new comment.
                                if (recentComments.isEmpty()) {
                                    if (standardMode) {
										recentComments.add(new TitleItem(getContext().getString(R.string.comments_title)));
                                    } else {
										recentComments.add(new TitleItem(getContext().getString(R.string.comments_title_compact)));
                                    }
                                }

                                // Cleared so getItemCount counts recentComments again and the
                                // placeholder row goes away.
                                noMoreComments = false;
                                boolean exist = false;
                                // Skips the insert when a comment with the same id is already
                                // listed.
                                for (ListItem item: recentComments) {
                                    if (item instanceof CommentItem
                                            && ((CommentItem) item).comment.getId().equals(comment.getId())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    recentComments.add(1, new CommentItem(comment, country, contentId));
                                }
                                adapter.notifyDataSetChanged();
                            }

                            CommentLoader.addVideo(currentVideo);
                            updateCommentCount();

							Toast.makeText(getContext(), R.string.comment_sent, Toast.LENGTH_SHORT).show();

                            // The channel is the video's first category, or "0" when it has none.
                            String channel = "0";
                            if (currentVideo.getCategories() != null && !currentVideo.getCategories().isEmpty()) {
                                channel = currentVideo.getCategories().get(0);
                            }

                            UserLog.onClick(false, "videogb_comment", "catid", channel, "cmsid",
                                    currentVideo.getContentId(), "videoid", currentVideo.getVideoId(),
                                    "origin", "" + currentVideo.getOrigin(), "source", "" + 0);
                        }

                        @Override
                        public void onError(ORequest request, VolleyError error) {
                            if (!isDone()) {
                                commentEditText.setEnabled(true);
                            }
							Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    };
                    // The last argument is the current System.nanoTime as a string.
                    CommentLoader.sendComment(sendCallback, country, sdkChannelId, contentId, text, replyTo, "" + System.nanoTime());

					String cid = sourceUPack;
					// Videos in videoList are reported under uPack, and others under sourceUPack.
					if (videoList != null && videoList.contains(currentVideo)) {
						cid = uPack;
					}
					V3Reporter.reportVideoAction(scenario, cid, currentVideo);
                }
            }
		} else if (v.getId() == R.id.comment_share) {
			// Same report-id rule as for sends.
			String cid = sourceUPack;
			if (videoList != null && videoList.contains(currentVideo)) {
				cid = uPack;
			}
            VideoSDKManager.getInstance().share(getContext(), scenario, cid,
					currentVideo, "DETAIL_COMMENT", "custom_dialog");
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The keyboard counts as shown when the root is more than 15% of the screen shorter
			// than the screen. Example: screen 1920, root 1500, difference 420 is more than 288,
			// so shown. Root 1800 gives 120, so hidden.
			int contentHeight = listRootView.getHeight();
			if (contentHeight > 0 && screenHeight > 0 && (screenHeight - contentHeight) > (screenHeight * 0.15f)) {
				// isActive limits the reaction to a keyboard opened for this comment field.
				if (!keyboardVisible && inputMethodManager.isActive(commentEditText)) {
					Logger2.logDebug(TAG, "onSoftInputChanged show:" + true);
					if (!standardMode) {
						if (topOverlay == null) {
							topOverlay = new View(getContext());

							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							topOverlay.setLayoutParams(params);
							topOverlay.setBackgroundColor(0xB1000000);
							topOverlay.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hideInput(false);
								}
							});
						} else {
							// A reused overlay is first removed from its old parent, because
							// adding a view that already has a parent throws
							// IllegalStateException.
							ViewGroup parent = (ViewGroup) topOverlay.getParent();
							if (parent != null) {
								parent.removeView(topOverlay);
							}
						}

						if (bottomOverlay == null) {
							bottomOverlay = new View(getContext());

							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									VideoSDKManager.getInstance().getVideoDetailController().smallPlayerContainer.getLayoutParams().height);
							bottomOverlay.setLayoutParams(params);
							bottomOverlay.setBackgroundColor(0xB1000000);
							bottomOverlay.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hideInput(false);
								}
							});
						} else {
							ViewGroup parent = (ViewGroup) bottomOverlay.getParent();
							if (parent != null) {
								parent.removeView(bottomOverlay);
							}
						}
						// topOverlay becomes this view's second child. bottomOverlay goes last in
						// the parent, so it draws above that parent's other children.
						addView(topOverlay, 1);
						ViewGroup parent = (ViewGroup) getParent();
						parent.addView(bottomOverlay, parent.getChildCount());

						// The compact footer is hidden while typing. restoreFooter shows it again.
						footerView.setVisibility(GONE);
					}
				}
                keyboardVisible = true;
			} else {
		        // onSoftInput hide
				if (keyboardVisible && inputMethodManager.isActive(commentEditText)) {
					Logger2.logDebug(TAG, "onSoftInputChanged show:" + false);
					if (!standardMode) {
						restoreFooter();
					}
				}
                keyboardVisible = false;
			}
		}
	};

	/**
	 * Marks a show for reportCallback, replays a parked send and registers layoutListener.
	 */
	private void sendShowReport(Bundle data) {
		Bundle postData = new Bundle();
		postData.putString("from", "DETAIL");
		reportCallback.onShowFromUser();

        // Replays a send that onClick parked, once the user is logged in.
        if (VideoSDKManager.getInstance().isLoggedIn() && pendingSend) {
            pendingSend = false;
            findViewById(R.id.send_button).performClick();
        }
		// Added on every show, including onResume in standard mode, after removing any earlier one.
		AppUtils.removeOnGlobalLayoutListener(listRootView, layoutListener);
		listRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public final void showVideo(String scenario, String sourceUPack, OVideo video) {
		// resetData clears the previous video's lists and callbacks before anything new is loaded.
		resetData();
		// Re-attaches bottomLoadView and bottom mode before the loads start.
		listManager.addFooterView(bottomLoadView);
		recyclerView.setMode(RecyclerMode.BOTTOM);

		VideoDetailView.scenario = scenario;
		this.sourceUPack = sourceUPack;
		currentVideo = video;

		Publisher publisher = video.getPublisher();
		publisherItem = new PublisherItem(publisher, currentVideo);
		headerItem = new ContentItem(getContext(), VideoDetailView.scenario, this.sourceUPack, currentVideo);

		// Requests still loading for another video are not waited for; their replies are dropped.
		if (!TextUtils.equals(contentId, video.getContentId())) {
			relatedLoading = hotLoading = commentLoading = false;
		}
		contentId = video.getContentId();
		country = video.getCountry();
		if (TextUtils.isEmpty(country)) {
			// A video with no country uses "br".
			country = "br";
		}

		// Captured once, before any reply hint is set, so later resets return to the original
		// hint.
		if (defaultHint == null) {
			defaultHint = commentEditText.getHint();
		}

		// Skipped while a related request for the same contentId is still in flight.
		if (!relatedLoading) {
			showLoading();
			relatedLoading = true;
			if (relatedCallback != null) {
				relatedCallback.markDone(true);
			}

			final String forVideo = contentId;
			relatedCallback = new SimpleCallback<OVideoData>() {
				@Override
				public void onSuccess(ORequest<OVideoData> request, OVideoData videoData) {
					if (!TextUtils.equals(forVideo, contentId)) {
						return;
					}
					relatedLoading = false;
					// A reply with fewer than three entries leaves the related section empty. The
					// spinner is then left to the comment callbacks to hide.
					if (videoData == null || videoData.getData().size() < 3) {
						return;
					}

					serverTime = videoData.getSTime();
					uPack = videoData.getUPack();
					List<Serializable> objectItems = videoData.getData();
					// The title goes in before any card, and the opened video before any related
					// one, so relatedItems index i pairs with videoList index i. Entries that are
					// not OVideo are skipped in both lists.
					relatedItems.add(new TitleItem(getContext().getString(R.string.related_videos)));
					videoList.add(currentVideo);
					for (int i=0; i<objectItems.size(); i++) {
						Serializable object = objectItems.get(i);
						if (!(object instanceof OVideo)) {
							continue;
						}
						((OVideo) object).relateUpack = uPack;

						String cType = ((OVideo) object).getCType();
						// Entries with cType "0x40" become AdItem rows (view type 7). They still
						// join videoList, but getPrevVideo and getNextVideo skip them when
						// playing, and reportWatchedVideos leaves them out.
						if (cType.equals("0x40")) {
							relatedItems.add(new AdItem((OVideo) object));
							videoList.add((OVideo) object);
						} else {
							relatedItems.add(new VideoCardItem((OVideo) object));
							videoList.add((OVideo) object);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

                    // Runs after a delay rather than straight after notifyDataSetChanged, because
                    // RecyclerView rebinds the visible rows, and sets their tag_position, on a
                    // later layout pass.
                    ThreadUtils.post(0, new Runnable() {
                        @Override
                        public void run() {
                            updateWatchedData(recyclerView.getRecyclerView());
                        }
                    }, 200L);

					loadingView.clearAnimation();
					loadingView.setVisibility(GONE);
				}

				@Override
				public void onError(ORequest request, VolleyError error) {
					if (!TextUtils.equals(forVideo, contentId)) {
						return;
					}
					relatedLoading = false;

					loadingView.clearAnimation();
					loadingView.setVisibility(GONE);

				}
			};

			// The request asks for getRelatedVideoCount items for this content and publisher. Its
			// source is set to the content id.
			VideoListRequest request = RequestBuilder.newDetailListRequest(ORequest.RequestType.TYPE_NO_CACHE,
					currentVideo.getContentId(), currentVideo.getPublisher().getId(),
					getRelatedVideoCount(), "0x00fc0e0e");
			request.setListener(relatedCallback);
			request.setSource(currentVideo.getContentId());
			VideoPreloader.submit(request);
		}

		// Hot comments load only in standard mode here. playVideo loads them in both modes.
		if (standardMode) {
			loadHotComments();
		}
		loadComments(null, null, false);
	}

	public final void dismissInput() {
        // Also restores the compact footer and removes the overlays.
        hideInput(true);
	}

	/**
	 * With restoreFooter false, only the keyboard is hidden. layoutListener then restores the
	 * footer once it sees the keyboard gone.
	 */
	public final void hideInput(boolean restoreFooter) {
        InputMethodManager manager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);

        if (restoreFooter) {
            restoreFooter();
        }
    }

    public final void showSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(commentEditText, 0);
    }

    /**
     * Reads like state from LikeCache. Standard mode updates the icon and count, compact mode only
     * its own icon. contentHolder must already exist.
     */
    public final void updateLikeIcon() {
        boolean hasLiked = LikeCache.contains(currentVideo);
        if (standardMode) {
            ((ImageView) contentHolder.itemView.findViewById(R.id.like_icon))
                    .setImageResource(hasLiked ? R.drawable.ic_like_on : R.drawable.ic_like_off);
            ((TextView) contentHolder.itemView.findViewById(R.id.like_count))
                    .setText(currentVideo.getLikeCountText(hasLiked));
        } else {
            ((ImageView) contentHolder.itemView.findViewById(R.id.like_icon_compact))
                    .setImageResource(hasLiked ? R.drawable.ic_like_on_compact : R.drawable.ic_like_off_compact);
        }
    }

	/**
	 * Layout params are reassigned only when the height really changes, which avoids a needless
	 * relayout.
	 */
	public final void setCommentEditHeight(int height) {
		if (commentEditParams.height != height) {
			commentEditParams.height = height;
			commentEditLayout.setLayoutParams(commentEditParams);
		}
	}

	public final void resetCommentPanel() {
		// In compact mode, watched related videos are reported before the input is cleared.
		if (!standardMode) {
			updateWatchedData(recyclerView.getRecyclerView());
			reportWatchedVideos();
		}
        if (commentEditText != null) {
            commentEditText.clearFocus();
            hideInput(true);
        }
	}

	public final void onResume() {
		// Standard mode goes through sendShowReport, which also replays a parked send and
		// re-registers layoutListener, then resumes a pending follow on the publisher row. Compact
		// mode only marks the show.
		if (standardMode) {
			sendShowReport(null);
			if (publisherHolder != null) {
				publisherHolder.resumePendingFollow();
			}
		} else {
			reportCallback.onShowFromUser();
		}
	}

	public View getCommentEditLayout() {
		return commentEditLayout;
	}

	final int getHeadViewCount() {
		// The header row, plus the publisher row in standard mode.
		return standardMode ? 2 : 1;
	}

	/**
	 * Takes a position with the related rows already removed, returns null for head rows, then
	 * reads hotComments first and recentComments after. Standard example with 4 hot items:
	 * position 7 gives 7-2=5, 5 is at least 4, so recentComments.get(1).
	 */
	final ListItem getItemAt(int position) {
		ListItem childItem = null;
		int commentPosition;
		if (standardMode) {
			if (position == 0 || position == 1) {
				return childItem;
			}
			commentPosition = position - 2;
		} else {
			if (position == 0) {
				return childItem;
			}
			commentPosition = position - 1;
		}
		int hotCount = getHotCommentCount();
		if (commentPosition < hotCount) {
			childItem = hotComments.get(commentPosition);
		} else {
			try {
				childItem = recentComments.get(commentPosition - hotCount);
			} catch (Exception e) {
				// An out-of-range position is rethrown with all list sizes and the thread, so the
				// mismatch with getItemCount can be traced.
				throw new RuntimeException(e.getMessage() + " info:" + "commentPosition:" + commentPosition
						+ " hotCommentCount:" + hotCount + " count:"
						+ adapter.getItemCount() + " hotCount:" + hotComments.size()
						+ " recentCount:" + recentComments.size() + " uiThread:" + ThreadUtils.isOnMainThread(0));
			}
		}

		return childItem;
	}

	final int getHotCommentCount() {
		// Only a full hot list, title plus three comments, is counted. With two hot comments the
		// list has 3 items, this returns 0, and neither the adapter nor getItemAt shows them.
		int hotCommentsCount = 0;
		if (hotComments.size() == 4) {// title plus three hot comments
			hotCommentsCount = 4;
		}
		return hotCommentsCount;
	}

	final String[] getOldestId() {
		// Walks recentComments from the end and returns the id and modified time of the last
		// comment, which is the oldest shown. With no comment both entries stay null.
		String[] ids = new String[2];
		if (recentComments != null) {
			for (int i = recentComments.size() - 1; i >=0; i--) {
				ListItem item = recentComments.get(i);
				if (item instanceof CommentItem) {
					ids[0] = ((CommentItem) item).comment.getId();
					ids[1] =  "" + ((CommentItem) item).comment.getModifiedTime();
					Logger2.logDebug(TAG, "getOldestId content:" + ((CommentItem) item).comment.getContent());
					break;
				}
			}
		}

		return ids;
	}

	private void showLoading() {
		// The spinner appears only when nothing at all is listed, so later loads do not cover
		// content.
		if (recentComments.isEmpty()
				&& videoList.isEmpty()
				&& hotComments.isEmpty()) {
			loadingView.setVisibility(VISIBLE);
			loadingView.startAnimation(loadingAnimation);
		}
	}

	private void resetData() {
        // Clears related state and marks its callback done, then hands comment state to
        // clearState.
        relatedItems.clear();
        videoList.clear();
        if (relatedCallback != null) {
        	relatedCallback.markDone(true);
        }
        clearState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every pending comment callback done and empties all comment state, so a video switch
     * starts a blank comment section. The shared likeDeltas is emptied as well.
     */
    private void clearState() {
	    noMoreComments = false;
        pendingSend = false;
        resetInput();
        likeDeltas.clear();
		recentComments.clear();
		hotComments.clear();
		commentBeans.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Re-enables a field that a send disabled, because that send's callback is now marked done
        // and will not re-enable it.
        commentEditText.setEnabled(true);
        if (hotCallback != null) {
            hotCallback.markDone(true);
        }
        if (commentCallback != null) {
            commentCallback.markDone(true);
        }
        if (sendCallback != null) {
            sendCallback.markDone(true);
        }
    }

    /**
     * position indexes videoList and relatedItems together. Position 0 is the originally opened
     * video, played without a card so headerItem keeps sourceUPack.
     */
    private void selectVideoAt(int position) {
        if (position == 0) {
            playVideo(videoList.get(0), null);
        } else if (position > 0 && position < relatedItems.size()) {
            ListItem item = relatedItems.get(position);
            if (item instanceof VideoCardItem) {
                playVideo(((VideoCardItem) item).getVideo(), (VideoCardItem) item);
            }
        }
    }

    /**
     * The order matters. Loading flags are reset and clearState marks the old callbacks done
     * before the new loads, so the new callbacks are not the ones cancelled.
     */
    private void playVideo(OVideo video, VideoCardItem cardItem) {
        // Related cards carry uPack, the originally opened video sourceUPack.
        headerItem.update(video, cardItem == null ?  sourceUPack : uPack);
        currentVideo = video;
        publisherItem = new PublisherItem(video.getPublisher(), video);
        if (!TextUtils.equals(contentId, video.getContentId())) {
            // A different video must not wait on the old video's requests. The old replies fail
            // the forVideo check anyway.
            hotLoading = commentLoading = false;
        }
        contentId = video.getContentId();
        country = video.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "br";
        }
        clearState();
        loadHotComments();
        loadComments(null, null, false);
        if (cardItem != null) {
            // Only a related card is marked watched; playing the opened video passes null.
            cardItem.markWatched(true);
        }
        adapter.notifyDataSetChanged();
    }

	private void loadHotComments() {
		Logger2.logDebug(TAG, "loadHotComment");
		// Skipped while a hot request for the same contentId is still in flight.
		if (!hotLoading) {
			showLoading();
			hotLoading = true;
			if (hotCallback != null) {
				hotCallback.markDone(true);
			}

			final String forVideo = contentId;
			hotCallback = new SimpleCallback<List<Comment>>() {
				@Override
				public void onSuccess(ORequest<List<Comment>> request, List<Comment> comments) {
					if (!TextUtils.equals(forVideo, contentId)) {
						return;
					}
					hotLoading = false;
					if (comments == null) {
						return;
					}
					// A null or empty reply leaves hotComments unchanged, and the spinner is left
					// to other callbacks.
					if (comments.isEmpty()) {
						return;
					}
					ArrayList<ListItem> items = new ArrayList<>();
					items.add(new TitleItem(getContext().getString(R.string.hot_comments_title)));
					int hotCount = 0;
					for (Comment comment : comments) {
						items.add(new CommentItem(comment, country, contentId));
						hotCount++;
						// Keeps at most three comments after the title, which getHotCommentCount
						// requires exactly.
						if (hotCount >= 3) {
							break;
						}
					}
					// Replaced as a whole list rather than edited in place.
					hotComments = items;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingView.clearAnimation();
					loadingView.setVisibility(GONE);
				}

				@Override
				public void onError(ORequest request, VolleyError error) {
					if (!TextUtils.equals(forVideo, contentId)) {
						return;
					}
					loadingView.clearAnimation();
					loadingView.setVisibility(GONE);
					hotLoading = false;
				}
			};
			// Requests three comments, passes no paging ids, and sets the last flag to true, where
			// loadComments passes false.
			CommentLoader.loadComment(hotCallback, country, contentId, 3, null, null, true);
		}
	}

	final void resetInput() {
		// Clears the reply target and the text, hides the keyboard with the footer restored, and
		// drops focus.
		setEditTextHint(defaultHint);
		hideInput(true);
		commentEditText.clearFocus();
	}

    private void updateHint() {
        // Outside the host package compared here, the hint asks for a login until the user is
        // logged in.
        if (!"com.cmcm.videome".equals(commentEditText.getContext().getPackageName())) {
            if (VideoSDKManager.getInstance().isLoggedIn()) {
                commentEditText.setHint(R.string.comment_hint);
            } else {
                commentEditText.setHint(R.string.comment_hint_login);
            }
        }
    }

	final void setEditTextHint(CharSequence hint) {
		// A hint that differs from defaultHint is a reply prefix shown above the field. A null or
		// default hint hides that label and clears the reply target. The text is cleared in both
		// cases.
		if (hint != null && !hint.equals(defaultHint)) {
            editHintView.setText(hint);
			editHintView.setVisibility(VISIBLE);
		} else {
			hideHintView();
		}
		commentEditText.setText(null);
	}

	final void hideHintView() {
		// Also forgets the reply target, so the next send is a top-level comment.
		editHintView.setVisibility(View.GONE);
		replyToId = null;
		replyPrefix = null;
	}

	/**
	 * append false loads the first page with a spinner. append true pages from the ids given by
	 * getOldestId.
	 */
	private void loadComments(String lastCommentId, String lastModifiedTime, boolean append ) {
		Logger2.logDebug(TAG, "loadComment last_cid:" + lastCommentId);

		if (commentLoading) {
			// A load already in flight only has its footer spinner stopped.
			recyclerView.finishLoading();
			return;
		}

		if (!append) {
			showLoading();
		}

		commentLoading = true;
		if (commentCallback != null) {
			commentCallback.markDone(true);
		}

		final String forVideo = contentId;
		commentCallback = new SimpleCallback<List<Comment>>() {
			@Override
			public void onSuccess(ORequest<List<Comment>> request, List<Comment> newComments) {
				if (!TextUtils.equals(forVideo, contentId)) {
					return;
				}
				commentLoading = false;
				recyclerView.finishLoading();

                if (!append) {
                    // On a first page, commentBeans has already been emptied by clearState.
                    commentBeans.addAll(newComments);
                } else {
                    if (newComments != null) {
                        // Only comments whose id is not in commentBeans are added. Example: if a
                        // page returns ids 5, 6, 7 and 5 is already held, only 6 and 7 are
                        // appended.
                        List<Comment> refreshList = new ArrayList<>();
                        for (Comment newItem : newComments) {
                            boolean has = false;
                            for (Comment oldItem : commentBeans) {
                                if (oldItem.getId().equals(newItem.getId())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                refreshList.add(newItem);
                            }
                        }
                        commentBeans.addAll(refreshList);
                    }
                }

				List<Comment> comments = new ArrayList<Comment>();
				// A fresh copy, so it is never null here. It is empty only when commentBeans is
				// empty.
				comments.addAll(commentBeans);

				if (comments == null || comments.isEmpty()) {
					recentComments.clear();
					// noMoreComments follows whether the merged list is empty, not the size of the
					// page just received.
					noMoreComments = true;
					if (standardMode) {
						recentComments.add(new TitleItem(getContext().getString(R.string.comments_title)));
					} else {
						recentComments.add(new TitleItem(getContext().getString(R.string.comments_title_compact)));
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					noMoreComments = false;
                    ArrayList<ListItem> items = new ArrayList<>();
					if (standardMode) {
						items.add(new TitleItem(getContext().getString(R.string.comments_title)));
					} else {
						items.add(new TitleItem(getContext().getString(R.string.comments_title_compact)));
					}
					for (Comment comment : comments) {
						items.add(new CommentItem(comment, country, contentId));
					}
					// Rebuilt from commentBeans with the title first, so a comment sent earlier at
					// index 0 stays on top.
					recentComments = items;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				loadingView.clearAnimation();
				loadingView.setVisibility(GONE);

				if (!standardMode && !append) {
                    // Compact mode shows the video's comment count after a first page.
                    updateCommentCount();
				}
			}

			@Override
			public void onError(ORequest request, VolleyError error) {
				if (!TextUtils.equals(forVideo, contentId)) {
					return;
				}
				loadingView.clearAnimation();
				loadingView.setVisibility(GONE);

				commentLoading = false;
				// A failed first page shows the title and the end placeholder. A failed append
				// changes no list.
				if (!append) {
					noMoreComments = true;
					if (recentComments.isEmpty()) {
						if (standardMode) {
							recentComments.add(new TitleItem(getContext().getString(R.string.comments_title)));
						} else {
							recentComments.add(new TitleItem(getContext().getString(R.string.comments_title_compact)));
						}
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				recyclerView.finishLoading();
			}
		};
		// Pages hold 10 comments. lastCommentId and lastModifiedTime come from getOldestId when
		// appending.
		CommentLoader.loadComment(commentCallback, country, contentId, 10, lastCommentId, lastModifiedTime, false);
	}

	private String getRelatedVideoCount() {
		if (standardMode) {
		}
		// Related pages always ask for "10" videos.
		return "10";
	}

    private void reportRelatedClick(int position, OVideo video) {
        // Index 0, the opened video, is reported under scenario and sourceUPack. Related positions
        // are reported under reportId and uPack and also logged as a related click.
        if (position == 0) {
            V3Reporter.reportContent(scenario, this.sourceUPack, video);
        } else {
            V3Reporter.reportContent(reportId, uPack, video);
        }
        UserLog.onClick(false, "videogb_relative_video", "position", "" + position, "videoid",
                video.getVideoId(), "publisherid", video.getPublisher().getId(),
                "cmsid", video.getContentId());
    }

    private void updateWatchedData(RecyclerView recyclerView) {
        Logger2.logDebug(TAG, "updateWatchedData");
        // Only rows carrying an Integer tag_position inside relatedItems count, and only
        // VideoCardItem rows get setWatched. Header, comment and ad rows are skipped.
        for (int i=0; i<recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            Object object = v.getTag(R.id.tag_position);
            if (object instanceof Integer) {
                int position = (int) object;
                if (position >= 0 && position < relatedItems.size()) {
                    ListItem item = relatedItems.get(position);
                    if(item instanceof VideoCardItem){
                        ((VideoCardItem) item).getVideo().setWatched(true);
                    }
                }
            }
        }
    }

    private void reportWatchedVideos() {
		List<Reportable> reportList = new ArrayList<>();
		// Collects the videos in videoList that are Reportable, not of report cType "0x40", and
		// watched. The list is then reported under reportId and uPack with serverTime.
		for (Serializable object : videoList) {
			if (object instanceof Reportable
					&& !"0x40".equals(((Reportable) object).getReportCType())
					&& ((Reportable) object).watched()) {
				reportList.add((Reportable) object);
			}
		}
		V3Reporter.reportList(reportId, uPack, reportList, serverTime, null, true);
	}

	private void updateCommentCount() {
		// commentCountView exists only in compact mode. A count of 0 or less hides it.
		if (commentCountView != null) {
			if (currentVideo != null && currentVideo.getCommentCount() > 0 ) {
				commentCountView.setText(currentVideo.getCommentCountText());
				commentCountView.setVisibility(VISIBLE);
			} else {
				commentCountView.setVisibility(GONE);
			}
		}
	}

    final void restoreFooter() {
        // Compact only: both overlays are removed from whatever parent holds them, then the footer
        // shows again.
        if (!standardMode) {
            if (topOverlay != null) {
                ViewGroup parent = (ViewGroup) topOverlay.getParent();
                if (parent != null) {
                    parent.removeView(topOverlay);
                }
            }
            if (bottomOverlay != null) {
                ViewGroup parent = (ViewGroup) bottomOverlay.getParent();
                if (parent != null) {
                    parent.removeView(bottomOverlay);
                }
            }

            footerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Finds video by content id in videoList and returns the entry before it, or null at the first
     * entry or when not found. With play true, an ad is skipped by recursing from it. Otherwise
     * the entry becomes current and is played and reported. Example: videoList of opened, A, ad, B
     * with B given returns A.
     */
    public final OVideo getPrevVideo(OVideo video, boolean play) {
        String contentId = video.getContentId();
        for (int i = 0; i < videoList.size(); i++) {
            OVideo objectItem = videoList.get(i);
            if (objectItem.getContentId().equals(contentId)) {
                int position = i - 1;
                // With play false nothing is switched, and an ad entry can be returned as is.
                if (position >= 0) {
                    if (play) {
                        objectItem = videoList.get(position);
                        String cType = objectItem.getCType();
                        if (cType.equals("0x40")) {
                            return getPrevVideo(objectItem, play);
                        }

                        currentVideo = objectItem;
                        selectVideoAt(position);
                        reportRelatedClick(position, objectItem);
                    }

                    objectItem = videoList.get(position);
                    return objectItem;
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getPrevVideo in the forward direction. With play true, a trailing ad makes the
     * recursion reach the end and return null.
     */
    public final OVideo getNextVideo(OVideo video, boolean play) {
        String contentId = video.getContentId();
        for (int i = 0; i < videoList.size(); i++) {
            OVideo objectItem = videoList.get(i);
            if (objectItem.getContentId().equals(contentId)) {
                int position = i + 1;
                if (position < videoList.size()) {
                    if (play) {
                        objectItem = videoList.get(position);
                        String cType = objectItem.getCType();
                        if (cType.equals("0x40")) {
                            return getNextVideo(objectItem, play);
                        }
                        currentVideo = objectItem;
                        selectVideoAt(position);
                        reportRelatedClick(position, objectItem);
                    }
                    // With play false this can be an ad entry.
                    return videoList.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Local like changes by comment id, shared by all instances. Missing keys read as 0, and
     * clearState empties it.
     */
    public static int getLikeDelta(String commentId) {
        Integer value = likeDeltas.get(commentId);
        return value == null ? 0 : value;
    }

    public static void putLikeDelta(String commentId, int value) {
        // Overwrites any earlier delta for the same comment id.
        likeDeltas.put(commentId, value);
    }
}
