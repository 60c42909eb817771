// Stand-in for Glide (an AAR that needs androidx): with(..).load(..).into(view) loads at once on
// the calling thread, with no cache.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestBuilder with(Context context) {
        return new RequestBuilder();
    }
}
