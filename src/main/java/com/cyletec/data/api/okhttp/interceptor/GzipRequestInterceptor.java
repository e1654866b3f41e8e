/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies on the fly. intercept wraps the
 * body in GzipRequestBody and sets the Content-Encoding header. The compression itself runs later,
 * when OkHttp calls writeTo to stream the body.
 */
package com.cyletec.data.api.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
    private static class GzipRequestBody extends RequestBody {
        private final RequestBody delegate;

        private GzipRequestBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        // The compressed length is not known in advance
        @Override
        public long contentLength() {
            // Returning -1 makes OkHttp send the body without a Content-Length, using chunked
            // transfer on HTTP/1.1.
            return -1;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
            delegate.writeTo(gzipSink);
            // Closing the gzip sink writes the gzip trailer; without it the receiver gets a
            // truncated stream.
            gzipSink.close();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request clonedRequest;
        Request originalRequest = chain.request();
        RequestBody originalRequestBody = originalRequest.body();
        // Requests without a body, or that already carry a Content-Encoding, pass through
        // untouched so nothing is compressed twice.
        if (originalRequestBody == null || originalRequest.header("Content-Encoding") != null) {
            clonedRequest = originalRequest;
        } else {
            clonedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), new GzipRequestBody(originalRequestBody))
                    .build();
        }
        return chain.proceed(clonedRequest);
    }
}
