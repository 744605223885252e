// Stands in for Fresco's Fresco entry point (com.facebook.fresco 2.x): the stand-in pipeline fetches no images.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class Fresco {
    private Fresco() {
    }

    /** Nothing to set up: SimpleDraweeView only keeps the URI it is given. */
    public static void initialize(Context context, ImagePipelineConfig config) {
    }
}
