package app.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target for an ImageView that hands the loaded bitmap to onBitmapLoaded instead of setting
 * it on the view, so the subclass decides how to show it.
 */
public abstract class BitmapTarget extends BitmapImageViewTarget {

    public BitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        onBitmapLoaded(resource);
    }

    protected abstract void onBitmapLoaded(Bitmap bitmap);
}
