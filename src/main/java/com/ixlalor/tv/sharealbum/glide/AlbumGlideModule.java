package com.ixlalor.tv.sharealbum.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

/**
 * Registers {@link AlbumUrlLoader} for GlideUrls, so the relative file-server urls GlideUtil builds
 * load from the routed domain with the file token. Declared in the manifest as "GlideModule".
 */
public class AlbumGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new AlbumUrlLoader.Factory());
    }
}
