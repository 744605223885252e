// Stands in for Fresco's SimpleDraweeView (com.facebook.fresco 2.x): an ImageView that keeps its image URI.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    private Uri imageUri;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // No image is fetched or drawn, so the view stays blank.
        imageUri = uri;
    }

    public void setImageURI(String uriString) {
        setImageURI(Uri.parse(uriString));
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
