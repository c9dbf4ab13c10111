/*
 * Singleton that hooks one Toolbar and its title TextView at a time to the fragment being shown.
 * attach finds the title view inside the toolbar and passes it to attachWithTitle, which releases
 * the earlier toolbar, hands the title to a BaseFragment, and then sets up the guess-you-like
 * button, hides the back control, or wires a back control. The fragment's tag, its top-level
 * status and the app's package name decide which. Static helpers choose back icons and title
 * styling from the same package-name check. Click listeners drop rapid taps and pass the rest to
 * VideoSDKManager.
 */
package com.cmcm.osvideo.sdk;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.sdk.constant.GuessYouLikeFragmentType;
import com.cmcm.osvideo.sdk.fragments.AlbumDetailListFragment;
import com.cmcm.osvideo.sdk.fragments.BaseFragment;
import com.cmcm.osvideo.sdk.utilities.ClickThrottle;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.videome.R;

public class ToolbarManager
{
    /**
     * Title view and toolbar currently attached; both are null before the first attach and after a
     * matching detach.
     */
    private TextView titleView;
    private Toolbar toolbar;

    public static ToolbarManager getInstance()
    {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null)
        {
            synchronized (ToolbarManager.class)
            {
                if (instance == null)
                {
                    instance = new ToolbarManager();
                }
            }
        }

        return instance;
    }

    private static ToolbarManager instance;

    private ToolbarManager()
    {
        this.toolbar = null;
    }

    public final void detach(Toolbar toolbar) {
        // Clears state only when given the toolbar that is attached now, so detaching an old
        // toolbar leaves the current one alone; a null argument never matches because of the first
        // check.
        if (this.toolbar != null && this.toolbar == toolbar) {
            this.toolbar = null;
            this.titleView = null;
        }
    }

    public final void attachWithTitle(Fragment fragment, Toolbar toolbar, TextView titleView)
    {
        // Passing the stored toolbar makes detach's identity check always match, so the previous
        // views are always released first.
        detach(this.toolbar);
        this.toolbar = toolbar;
        // The built-in title is cleared so that only the custom title view shows text.
        this.toolbar.setTitle(null);
        this.titleView = titleView;
        if (this.titleView != null) {
            // Caps the title at screen width minus 98dp in pixels; for instance, if 98dp comes to
            // 294px on a 1080px-wide screen, the cap is 786px.
            this.titleView.setMaxWidth(ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(98.0F));
        }
        if ((fragment instanceof BaseFragment))
        {
            // A BaseFragment fills in its own title; this is skipped when the toolbar has no title
            // view.
            if (this.titleView != null) {
                ((BaseFragment) fragment).setupToolBarTitle(this.titleView);
            }
        }
        // fragment and toolbar must both be non-null, since getTag and setTitle are called on
        // them. The FOLLOW fragment gets the guess-you-like button and no navigation setup at all.
        if ("FOLLOW".equals(fragment.getTag()))
        {
            this.toolbar.findViewById(R.id.toolbar_guess_you_like).setVisibility(View.VISIBLE);
            this.toolbar.findViewById(R.id.toolbar_guess_you_like).setOnClickListener(new GuessYouLikeClickListener());
        }
        else
        {
            // Top-level fragments get no back icon. When the app's package differs from the
            // hard-coded name, the whole toolbar is hidden as well.
            if (VideoSDKManager.isTopLevelFragment(fragment))
            {
                this.toolbar.setNavigationIcon(null);
                if (!"com.cmcm.videome".equals(this.toolbar.getContext().getPackageName()))
                {
                    this.toolbar.setVisibility(View.GONE);
                }
            }
            else
            {
                // If the layout supplies a toolbar_back view, that view becomes the back button.
                // Otherwise the toolbar's own navigation icon is used.
                ImageView navImageView = (ImageView) this.toolbar.findViewById(R.id.toolbar_back);
                if (navImageView == null)
                {
                    // AlbumDetailListFragment keeps whatever navigation icon it already has, but
                    // it still gets the back click handler.
                    if (!(fragment instanceof AlbumDetailListFragment))
                    {
                        this.toolbar.setNavigationIcon(R.drawable.ic_back_dark);
                    }
                    this.toolbar.setNavigationOnClickListener(new NavigationClickListener());
                }
                else
                {
                    // Clears the built-in icon so that only the custom back view shows.
                    toolbar.setNavigationIcon(null);
                    navImageView.setVisibility(View.VISIBLE);
                    navImageView.setOnClickListener(new BackViewClickListener());
                }
            }
        }
    }

    public final void attach(Fragment fragment, Toolbar toolbar) {
        // If the toolbar has no toolbar_title child, attachWithTitle receives null and skips all
        // title handling.
        attachWithTitle(fragment, toolbar, (TextView) toolbar.findViewById(R.id.toolbar_title));
    }

    /**
     * Chooses one of four back icons: dark or light, each with an _sdk variant used when the app's
     * package differs from the hard-coded name. For example, dark=true in another app gives
     * ic_back_dark_sdk.
     */
    public static int getNavigationIconRes(boolean dark)
    {
        if (dark)
        {
            if (!"com.cmcm.videome".equals(VideoSDKManager.getApplication().getPackageName())) {
                return R.drawable.ic_back_dark_sdk;
            }
            return R.drawable.ic_back_dark;
        }
        if (!"com.cmcm.videome".equals(VideoSDKManager.getApplication().getPackageName())) {
            return R.drawable.ic_back_light_sdk;
        }
        return R.drawable.ic_back_light;
    }

    /**
     * VideoSDKManager.getApplication() must be non-null here because its package name is read.
     */
    public static void styleTitle(TextView titleView)
    {
        // Only hosts other than that package get the 15sp size and colour.
        if (!"com.cmcm.videome".equals(VideoSDKManager.getApplication().getPackageName()))
        {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            titleView.setTextColor(-12434878);
        }
    }

    /**
     * This listener and the two below ignore any tap that ClickThrottle reports as rapid, so a
     * quick double tap acts only once.
     */
    private static final class GuessYouLikeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if(!ClickThrottle.isRapidTap()) {
                VideoSDKManager.getInstance().showGuessYouLike(GuessYouLikeFragmentType.GUESS_YOU_LIKE);
            }
        }
    }

    /**
     * Set on the toolbar's own navigation icon; BackViewClickListener does the same job for the
     * custom toolbar_back view.
     */
    private static final class NavigationClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (!ClickThrottle.isRapidTap()) {
                VideoSDKManager.getInstance().handleBackPress();
            }
        }
    }

    private static final class BackViewClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (!ClickThrottle.isRapidTap()) {
                VideoSDKManager.getInstance().handleBackPress();
            }
        }
    }
}
