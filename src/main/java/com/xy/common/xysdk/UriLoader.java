/*
 * Base for loaders bound to one ContentResolver and Uri: subclasses open the data, name its class
 * and close it.
 */
package com.xy.common.xysdk;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 按 Uri 从 ContentResolver 打开数据的加载器基类。
 */
public abstract class UriLoader<T> {
    public final ContentResolver contentResolver;
    public final Uri uri;

    public UriLoader(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    /**
     * Receives the uri and resolver again as parameters, and throws FileNotFoundException when the
     * content cannot be opened.
     */
    public abstract T openResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    public abstract Class<T> getDataClass();

    public abstract void closeResource(T data) throws IOException;
}
