/*
 * Builds a Volley request whose body is multipart/form-data. The body holds text parts from
 * getParams(), then file parts from getByteData(), which subclasses override, then a closing
 * delimiter. The boundary field is read by both getBodyContentType() and getBody(), so the header
 * always names the delimiter the body uses. The response is not decoded. It reaches the listener
 * whole, with a cache entry built from its headers.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Sends getParams() as text parts and getByteData() as file parts in one multipart/form-data
 * body; the raw NetworkResponse is handed to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request instance from the current time, for example "apiclient-" followed by
     * the millisecond count. Both the Content-Type header and every delimiter in the body read
     * this one value, so the two always agree.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name; overridden by callers, none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null result means the request has no file parts, and getBody() then skips that loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The header names the same boundary that getBody() writes, and the receiver splits the
        // body on it.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's own getParams() returns null unless a subclass overrides it, which is why
            // the result is checked for null first.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a Content-Disposition naming the field,
                    // a blank line, the value, and CRLF, all UTF-8 encoded; for example, key "a"
                    // and value "1" give "--boundary", then name="a", a blank line, "1".
                    bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart dataPart = entry.getValue();
                    // The header of a file part adds a filename and a Content-Type, and ends with
                    // a blank line. The raw bytes follow as they are, with no encoding, and a CRLF
                    // closes the part.
                    bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + dataPart.getFileName() + "\"\r\nContent-Type: " + dataPart.getType()
                            + "\r\n\r\n").getBytes("UTF-8"));
                    bos.write(dataPart.getContent());
                    bos.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter ends in "--". It is written even when both maps are null, so
            // an empty request has this single line as its body.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Whatever was written before an IOException is still returned.
        return bos.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The status, headers and data are passed on unchanged; only the cache entry is derived,
        // from the response headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name and bytes, sent as application/octet-stream.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        /**
         * Nothing changes this value after construction, so every file part goes out as
         * application/octet-stream.
         */
        private String type = "application/octet-stream";

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
