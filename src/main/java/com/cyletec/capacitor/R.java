package com.cyletec.capacitor;

public final class R {
    private R() {
    }
}
