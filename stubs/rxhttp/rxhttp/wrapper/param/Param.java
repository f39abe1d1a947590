/* Stand-in for RxHttp's Param (RxHttp is not served here): one request being put together (method,
 * url, headers, parameters and file parts) and turned into an OkHttp Request. GET puts the
 * parameters in the query, a JSON post sends them as one JSON object through the converter set in
 * RxHttpPlugins, a form post as a form (multipart when a file part was added). */
package rxhttp.wrapper.param;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.Okio;
import rxhttp.RxHttpPlugins;

public abstract class Param<P extends Param<P>> {

    enum Method { GET, POST_JSON, POST_FORM }

    private static final class Part {
        final Context context;
        final String key;
        final Uri uri;

        Part(Context context, String key, Uri uri) {
            this.context = context;
            this.key = key;
            this.uri = uri;
        }
    }

    private static final class Impl extends Param<Impl> {
        Impl(Method method, String url) {
            super(method, url);
        }
    }

    private final Method method;
    private String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private boolean assemblyEnabled = true;

    private Param(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    static Param<?> create(Method method, String url) {
        return new Impl(method, url);
    }

    @SuppressWarnings("unchecked")
    private P self() {
        return (P) this;
    }

    public P addHeader(String key, String value) {
        headers.add(key, value);
        return self();
    }

    public P add(String key, Object value) {
        params.put(key, value);
        return self();
    }

    public P addAll(Map<String, ?> map) {
        params.putAll(map);
        return self();
    }

    /** A file part for a form post, read when the request is built (a file:// Uri or one the
     * ContentResolver of {@code context} can open). */
    public P addPart(Context context, String key, Uri uri) {
        parts.add(new Part(context, key, uri));
        return self();
    }

    public P setAssemblyEnabled(boolean enabled) {
        assemblyEnabled = enabled;
        return self();
    }

    public boolean isAssemblyEnabled() {
        return assemblyEnabled;
    }

    public String getUrl() {
        return url;
    }

    public P setUrl(String url) {
        this.url = url;
        return self();
    }

    public Request buildRequest() throws IOException {
        Request.Builder builder = new Request.Builder().headers(headers.build());
        if (method == Method.GET) {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                httpUrl.addQueryParameter(entry.getKey(), value == null ? null : String.valueOf(value));
            }
            return builder.url(httpUrl.build()).get().build();
        }
        RequestBody body;
        if (method == Method.POST_JSON) {
            body = RxHttpPlugins.getConverter().convert(params);
        } else if (parts.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (Part part : parts) {
                multipart.addFormDataPart(part.key, part.uri.getLastPathSegment(), partBody(part));
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }

    /**
     * Reads the whole file into memory while the request is being built, so a Uri that cannot be
     * opened makes buildRequest throw an IOException. RxHttp's own Uri part body opens the stream
     * only when the body is written.
     */
    private static RequestBody partBody(Part part) throws IOException {
        String type = null;
        InputStream in;
        if (ContentResolver.SCHEME_FILE.equals(part.uri.getScheme())) {
            in = new FileInputStream(new File(part.uri.getPath()));
        } else {
            ContentResolver resolver = part.context.getContentResolver();
            type = resolver.getType(part.uri);
            in = resolver.openInputStream(part.uri);
            if (in == null) {
                throw new IOException("Cannot open " + part.uri);
            }
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(part.uri.getLastPathSegment());
        }
        Buffer buffer = new Buffer();
        try {
            buffer.writeAll(Okio.source(in));
        } finally {
            in.close();
        }
        return RequestBody.create(buffer.readByteArray(),
                MediaType.get(type == null ? "application/octet-stream" : type));
    }
}
