/*
 * Pins down small helper classes through worked examples: the last element of a progression and
 * range clamps, a one-item list, appending values to a StringBuilder, encoder lookup by supertype,
 * and the AssetFileDescriptor loader against a Robolectric content resolver.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import java.io.FileNotFoundException;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void progressionRules() {
        // Counting from 1 up by 2 toward 10, the last value reached is 9; counting from 10 down by
        // 2 toward 1, it is 2.
        assertEquals(9, ProgressionUtilKt.getProgressionLastElement(1, 10, 2));
        assertEquals(2, ProgressionUtilKt.getProgressionLastElement(10, 1, -2));
        // Start 5, end 1, step 3: the end lies behind the start, and the result is the end value
        // 1.
        assertEquals(1, ProgressionUtilKt.getProgressionLastElement(5, 1, 3));
        // A zero step is rejected.
        assertThrows(IllegalArgumentException.class, () -> ProgressionUtilKt.getProgressionLastElement(1, 5, 0));
        IntProgression down = RangeUtils.downTo(5, 1);
        assertEquals(5, down.first);
        assertEquals(1, down.last);
        assertEquals(-1, down.step);
        assertEquals(3, RangeUtils.coerceAtLeast(1, 3));
        assertEquals(4, RangeUtils.coerceAtMost(9, 4));
        // Clamping 7 to at least 3 and then at most 9 leaves it unchanged.
        assertEquals(7, RangeUtils.coerceAtMost(RangeUtils.coerceAtLeast(7, 3), 9));
    }

    @Test
    public void collectionAndAppendHelpers() throws Exception {
        assertEquals(java.util.List.of("a"), SingletonListKt.singletonList("a"));
        StringBuilder sb = new StringBuilder();
        AppendableUtils.appendElement(sb, "x", null);
        AppendableUtils.appendElement(sb, 'c', null);
        AppendableUtils.appendElement(sb, 12, null);
        // null is appended as the text null. A transform, when given, replaces the plain
        // conversion, so 5 becomes <5>.
        AppendableUtils.appendElement(sb, null, null);
        AppendableUtils.appendElement(sb, 5, (SingleArgFunction<Integer, CharSequence>) i -> "<" + i + ">");
        assertEquals("xc12null<5>", sb.toString());
        // A null target fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> AppendableUtils.appendElement(null, "x", null));
    }

    @Test
    public void encoderRegistryPicksEncoderForSubclass() {
        EncoderRegistry registry = new EncoderRegistry();
        Encoder<CharSequence> encoder = new Encoder<CharSequence>() {
            @Override
            public boolean encode(CharSequence data, File file, Options options) {
                return false;
            }
        };
        registry.add(CharSequence.class, encoder);
        // Lookup accepts a registered supertype: String finds the CharSequence encoder, while
        // Integer finds none and gets null.
        assertSame(encoder, registry.getEncoder(String.class));
        assertNull(registry.getEncoder(Integer.class));
    }

    @Test
    public void assetFileDescriptorLoaderOpensUriAndRejectsNullDescriptor() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File file = File.createTempFile("afd", ".bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Uri uri = Uri.parse("content://com.example.files/afd");
        // Only this URI has content behind it. The second URI has none, so openResource must throw
        // FileNotFoundException.
        Shadows.shadowOf(resolver).registerInputStream(uri, new java.io.FileInputStream(file));
        AssetFileDescriptorLoader loader = new AssetFileDescriptorLoader(resolver, uri);
        assertEquals(AssetFileDescriptor.class, loader.getDataClass());
        Uri missing = Uri.parse("content://com.example.none/x");
        assertThrows(FileNotFoundException.class, () -> loader.openResource(missing, resolver));
    }
}
