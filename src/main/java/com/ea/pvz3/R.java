package com.ea.pvz3;

public final class R {
    private R() {}
}
