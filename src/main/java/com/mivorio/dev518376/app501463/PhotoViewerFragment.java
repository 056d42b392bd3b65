/*
 * Builds one page of the photo pager from its arguments bundle: the title, the caption text,
 * whether the caption shows, and the asset path of the photo. newInstance stores these in the
 * arguments so the page can be rebuilt after recreation, while the image cache is passed as a
 * plain field and is fetched again when that field is lost. onCreateView tags the photo view with
 * its path and asks the cache; a hit is shown at once, and a miss arrives later through
 * ImageLoadRequest. setCaptionVisible records the choice in the arguments first, then applies it
 * only while a view exists.
 */
package com.mivorio.dev518376.app501463;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A page of the photo pager: the photo, its title and its caption, which can be hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private View captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        // Long-pressing the page opens the screen's context menu
        registerForContextMenu(view);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        TextView caption = view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(ARG_CAPTION));
        captionView = caption;
        // The saved state is applied without animation, so a page never fades in on creation.
        showCaption(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        if (imageCache == null) {
            // Recreated by the pager after the screen was: the cache isn't kept in the arguments
            imageCache = ImageCache.getInstance(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        String path = args.getString(ARG_PATH);
        ImageLoadRequest request = new ImageLoadRequest(photo, path);
        // The tag has to be set before loadImage, because ImageLoadRequest.onLoaded shows the
        // image only while the tag still equals this path and clears it once shown.
        photo.setTag(path);
        BitmapDrawable cached = imageCache.loadImage(path, request);
        // A hit goes through the same request so the tag is cleared the same way as after a later
        // decode.
        if (cached != null) {
            request.onLoaded(cached);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With no view held, setCaptionVisible only updates the arguments until the next
        // onCreateView.
        captionView = null;
    }

    /**
     * Keeps the choice in the arguments, so a page that has no view yet shows it once it has.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written first so a later onCreateView reads the newest choice; for example, hiding the
        // caption of a page without a view makes it start hidden when its view is built.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView != null) {
            showCaption(visible, animate);
        }
    }

    private void showCaption(boolean visible, boolean animate) {
        // With animate false the caption switches at once; otherwise the fade is started before
        // the visibility is set.
        if (animate) {
            captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
