package com.xy.common.xysdk;

import android.support.annotation.RestrictTo;

/**
 * 仅限本库组内部使用的标记接口。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LibraryGroupMarker {
}
