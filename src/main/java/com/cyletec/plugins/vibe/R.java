package com.cyletec.plugins.vibe;

public final class R {
    private R() {}
}
