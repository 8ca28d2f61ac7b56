package com.fenbetia;

import android.content.Context;

/** Holds the Android context the library works in. */
final class ContextProvider {
    private final Context context;

    ContextProvider(Context context) {
        this.context = context;
    }

    /**
     * Static accessor; a null provider throws NullPointerException.
     */
    static Context getContext(ContextProvider provider) {
        return provider.context;
    }
}
