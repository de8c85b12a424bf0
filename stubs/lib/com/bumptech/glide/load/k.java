// Stand-in for the image library's encoder type (an outside library no registry serves under this name):
// EncoderRegistry only stores and returns it, so no member is declared.
package com.bumptech.glide.load;

public interface k<T> {
}
