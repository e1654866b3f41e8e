package com.cyletec.capacitor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** JWTs as an app's own identity service would hand them to the SDK. */
public final class TestJwt {

    private TestJwt() {
    }

    /** A JWT of three base64url parts whose payload names the user in "sub". */
    public static String of(String sub) {
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(("{\"sub\":\"" + sub + "\"}").getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(("signed by the app for " + sub).getBytes(StandardCharsets.UTF_8));
    }
}
