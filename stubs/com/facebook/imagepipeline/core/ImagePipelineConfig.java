// Stands in for Fresco's ImagePipelineConfig and its Builder (com.facebook.fresco 2.x).
package com.facebook.imagepipeline.core;

public final class ImagePipelineConfig {
    private ImagePipelineConfig() {
    }

    public static final class Builder {
        public ImagePipelineConfig build() {
            return new ImagePipelineConfig();
        }
    }
}
