// Stand-in for Fast Android Networking's ANRequest and its POST / multipart builders, written from
// the app's callers: the request is really sent with OkHttp (the client the caller set, else a
// default one) and the listener gets the parsed JSON reply or an ANError.
// Threads: a JSON POST (XJson.post blocks until its listener runs) is answered on OkHttp's own
// call thread, so it never needs the main looper; an upload (its callers touch views) is answered
// on the main looper, as the library does.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static OkHttpClient defaultClient;

    private final String url;
    private final OkHttpClient client;
    private final String userAgent;
    private final RequestBody body;
    private final boolean replyOnMainThread;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, OkHttpClient client, String userAgent, RequestBody body, boolean replyOnMainThread) {
        this.url = url;
        this.client = client != null ? client : defaultClient();
        this.userAgent = userAgent;
        this.body = body;
        this.replyOnMainThread = replyOnMainThread;
    }

    private static synchronized OkHttpClient defaultClient() {
        if (defaultClient == null) defaultClient = new OkHttpClient();
        return defaultClient;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Reply() {
            public void ok(Response response, JSONObject json) { listener.onResponse(json); }
            public void fail(ANError error) { listener.onError(error); }
        });
    }

    public void getAsOkHttpResponseAndJSONObject(final OkHttpResponseAndJSONObjectRequestListener listener) {
        execute(new Reply() {
            public void ok(Response response, JSONObject json) { listener.onResponse(response, json); }
            public void fail(ANError error) { listener.onError(error); }
        });
    }

    private interface Reply {
        void ok(Response response, JSONObject json);

        void fail(ANError error);
    }

    private void execute(final Reply reply) {
        final Call call;
        try {
            RequestBody sent = uploadProgressListener == null ? body : new ProgressBody(body, uploadProgressListener);
            Request.Builder request = new Request.Builder().url(url).post(sent);
            if (userAgent != null) request.header("User-Agent", userAgent);
            call = client.newCall(request.build());
        } catch (IllegalArgumentException e) {
            deliverError(reply, new ANError(0, "connectionError", e));
            return;
        }
        AndroidNetworking.track(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                AndroidNetworking.untrack(c);
                deliverError(reply, new ANError(0, c.isCanceled() ? "requestCancelledError" : "connectionError", e));
            }

            @Override
            public void onResponse(Call c, final Response response) {
                AndroidNetworking.untrack(c);
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(reply, new ANError(response.code(), c.isCanceled() ? "requestCancelledError" : "connectionError", e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // The reply text is dropped here, so the caller gets no error body, while the
                    // library's ANError for a server error also carries the body the server sent.
                    deliverError(reply, new ANError(response.code(), "responseFromServerError", null));
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    deliverError(reply, new ANError(response.code(), "parseError", e));
                    return;
                }
                deliver(new Runnable() {
                    public void run() { reply.ok(response, json); }
                });
            }
        });
    }

    private void deliverError(final Reply reply, final ANError error) {
        deliver(new Runnable() {
            public void run() { reply.fail(error); }
        });
    }

    private void deliver(Runnable runnable) {
        if (replyOnMainThread) new Handler(Looper.getMainLooper()).post(runnable);
        else runnable.run();
    }

    /** Counts the bytes written out and reports them to the upload listener (main looper). */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody delegate, UploadProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final Handler main = new Handler(Looper.getMainLooper());
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long now = written;
                    main.post(new Runnable() {
                        public void run() { listener.onProgress(now, total); }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    /** AndroidNetworking.post(url): a POST with a JSON body. */
    public static class PostRequestBuilder {
        private final String url;
        private OkHttpClient client;
        private String userAgent;
        private String json = "{}";

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            if (body != null) json = body.toString();
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            // The priority is ignored in this stub, while the library uses it to order requests
            // waiting in its executor.
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return this;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ANRequest build() {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return new ANRequest(url, client, userAgent, body, false);
        }
    }

    /** AndroidNetworking.upload(url): a multipart/form-data POST of files. */
    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private OkHttpClient client;
        private boolean empty = true;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                parts.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
                empty = false;
            }
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            // The priority is ignored here too, unlike the library, which queues requests by
            // priority.
            return this;
        }

        public MultiPartBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            // OkHttp refuses a multipart body without parts; an upload of no file sends an empty one.
            RequestBody body = empty ? RequestBody.create(null, new byte[0]) : parts.build();
            return new ANRequest(url, client, null, body, true);
        }
    }
}
