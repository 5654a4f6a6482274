// Stand-in for android-gif-drawable's GifImageView (the library decodes GIFs natively, which can't run here): its source becomes a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable source = getDrawable();
        if (source != null && !(source instanceof GifDrawable)) {
            setImageDrawable(new GifDrawable(source));
        }
    }
}
