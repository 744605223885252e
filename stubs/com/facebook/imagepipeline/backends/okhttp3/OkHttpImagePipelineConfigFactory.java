// Stands in for Fresco's OkHttpImagePipelineConfigFactory (com.facebook.fresco:imagepipeline-okhttp3 2.x).
package com.facebook.imagepipeline.backends.okhttp3;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public final class OkHttpImagePipelineConfigFactory {
    private OkHttpImagePipelineConfigFactory() {
    }

    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {
        // Both arguments are ignored, whereas Fresco would fetch images through this OkHttpClient.
        return new ImagePipelineConfig.Builder();
    }
}
