/*
 * Appends one element to an Appendable. It uses the given transform when there is one, and
 * otherwise picks an append overload by the element's type.
 */
package com.xy.common.xysdk;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppendableUtils extends StringExtensionsBase {
    public static final <T> void appendElement(@NotNull Appendable appendable, T element,
            @Nullable SingleArgFunction<? super T, ? extends CharSequence> transform) throws IOException {
        NullChecks.checkParameterNotNull(appendable, "$this$appendElement");
        if (transform != null) {
            appendable.append(transform.invoke(element));
        } else {
            // A null element also takes this branch and is passed as a null CharSequence, which
            // Appendable writes as the text null; a Character goes in as a char, and anything else
            // through String.valueOf.
            if (element != null ? element instanceof CharSequence : true) {
                appendable.append((CharSequence) element);
            } else if (element instanceof Character) {
                appendable.append(((Character) element).charValue());
            } else {
                appendable.append(String.valueOf(element));
            }
        }

    }
}
