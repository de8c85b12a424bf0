/*
 * Keeps an ordered list of data-class and Encoder pairs and looks up an encoder for a requested
 * class. The first entry whose class equals, or is a supertype of, the requested class wins, so
 * earlier registrations take priority. Both methods lock on the registry.
 */
package com.xy.common.xysdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 编码器注册类，以确定传入Encoder可以编码的数据类型。
 */
public class EncoderRegistry {
  public final List<Entry<?>> entries = new ArrayList<>();

  @Nullable
  @SuppressWarnings("unchecked")
  public synchronized <Z> Encoder<Z> getEncoder(
      @NonNull Class<Z> dataClass) {
    int size = entries.size();
    for (int i = 0; i < size; i++) {
      Entry<?> entry = entries.get(i);
      // For example, an entry for Object matches every request and hides all entries added after
      // it.
      if (entry.handles(dataClass)) {
        return (Encoder<Z>) entry.encoder;
      }
    }

    return null;
  }

  public synchronized <Z> void add(
      @NonNull Class<Z> dataClass,
      @NonNull Encoder<Z> encoder) {
    entries.add(new Entry<>(dataClass, encoder));
  }

  public static final class Entry<T> {
    public final Class<T> dataClass;
    public final Encoder<T> encoder;

    public Entry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    public boolean handles(@NonNull Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
