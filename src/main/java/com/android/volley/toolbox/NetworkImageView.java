package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * ImageView that fetches its image through an ImageLoader at the view's laid-out size. A resource
 * id of 0 means no default or error image.
 */
public class NetworkImageView extends ImageView {
	int defaultImageResId;
	int errorImageResId;

	public NetworkImageView(Context context) {
		this(context, null);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String url;
	private ImageLoader imageLoader;

	/**
	 * Sets URL of the image that should be loaded into this view.
	 *
	 * @param url
	 *            the image URL
	 * @param imageLoader
	 *            the loader used to fetch the image
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// May be called before layout. If the view has no size yet, the load happens on the first
		// onLayout instead.
		this.url = url;
		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImageIfNeeded(false);
	}

	/**
	 * 0 (the field default) means no placeholder: the view is cleared instead.
	 */
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 *
	 * @param isLayoutPass
	 *            True if this was invoked from a layout pass, false otherwise.
	 */
	private void loadImageIfNeeded(final boolean isLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		ScaleType scaleType = getScaleType();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		boolean isFullyWrapContent = wrapWidth && wrapHeight;

		// Without a size and without full wrap_content there is nothing to
		// load yet.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests
		// and clear the currently loaded image.
		if (TextUtils.isEmpty(url)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			// Shows the default image, or no bitmap, so a stale image never stays on screen.
			setDefaultImageOrNull();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			// Same URL already bound: skip, so repeated layout passes do not start duplicate
			// requests.
			if (imageContainer.getRequestUrl().equals(url)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's fetching
				// a different URL.
				imageContainer.cancelRequest();
				setDefaultImageOrNull();
			}
		}

		// The pre-existing content of this view didn't match the current URL.
		// Load the new image
		// from the network.
		final int maxWidth = wrapWidth ? 0 : width;
		final int maxHeight = wrapHeight ? 0 : height;

		imageContainer = imageLoader.get(url, new ImageListener() {

			@Override
			public final void onErrorResponse(VolleyError error) {
				// Without an error resource the current drawable stays as it is.
				if (errorImageResId != 0) {
					setImageResource(errorImageResId);
				}
			}

			@Override
			public final void onResponse(final ImageContainer response,
					boolean isImmediate) {
				// If this was an immediate response that was delivered inside
				// of a layout
				// pass do not set the image immediately as it will trigger a
				// requestLayout
				// inside of a layout. Instead, defer setting the image by
				// posting back to
				// the main thread.
				if (isImmediate && isLayoutPass) {
					final ImageListener listener = this;
					post(new Runnable() {
						@Override
						public final void run() {
							// Re-enters with isImmediate false, so the second call sets the image.
							listener.onResponse(response, false);
						}
					});
					return;
				}

				// A response with no bitmap falls back to the default image when one is set.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					setImageResource(defaultImageResId);
				}
			}
		}, maxWidth, maxHeight, scaleType);
	}

	private void setDefaultImageOrNull() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNeeded(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the container makes the next layout after reattach start a fresh request.
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			imageContainer.cancelRequest();
			setImageBitmap(null);
			// out the image from the view.
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces a redraw so state-dependent drawables update.
		invalidate();
	}

	private ImageContainer imageContainer;
}
