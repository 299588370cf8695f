/*
 * Receives a loaded bitmap along with the URL it was loaded from.
 */
package framework.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    public void imageLoaded(Bitmap img_ssq, String url);
}
