package com.zentelio.miniworld.ad.internal;

/**
 * The user's ad settings: whether ads may be personalized.
 */
public class AdUserSet {
    public final boolean personalize;

    public AdUserSet(boolean personalize) {
        this.personalize = personalize;
    }
}
