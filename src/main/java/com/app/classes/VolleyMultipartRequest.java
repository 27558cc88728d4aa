/*
 * Assembles a multipart/form-data body in memory for a Volley request. getBody writes the text
 * parts, then the file parts, and then the closing delimiter. Each part opens with the boundary
 * after two hyphens, followed by its headers, a blank line, the content and a CRLF. The boundary
 * is fixed once per instance, and both getBody and getBodyContentType read it from the same field,
 * so the header and the body always agree. Subclasses supply their text parts by overriding
 * getParams and their files by overriding getByteData.
 */
package com.app.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Posts getParams() as text parts and getByteData() as file parts of one multipart/form-data
 * body. The listener receives the raw NetworkResponse, so the caller decodes it.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Set once when the request is built from the clock's milliseconds, so every part of one body
     * and its Content-Type header share one value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    /**
     * Must be non-null, since deliverResponse calls it without a check.
     */
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The value must match the boundary lines in the body without their two leading hyphens,
        // e.g. "--apiclient-X" in the body needs "boundary=apiclient-X" here.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Both streams write to memory, so the whole body, file bytes included, is held in one
        // byte array before Volley sends it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // Text parts first, then the files, then the closing boundary.
            Map<String, String> params = getParams();
            // A null or empty map adds no text parts; with no files either, the body is only the
            // closing delimiter line.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(dos, entry.getKey(), entry.getValue());
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    buildDataPart(dos, entry.getValue(), entry.getKey());
                }
            }

            // The closing delimiter adds two trailing hyphens, e.g. "--apiclient-X--", which marks
            // that no part follows.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, in which case the request is sent with a null body.
        return null;
    }

    /**
     * Files to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response headers, so Volley can cache the response by
        // what the server sent.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        // The name is written with writeBytes, which keeps only the low byte of each char, so a
        // non-ASCII name is not encoded the way the value is.
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // writeBytes keeps only the low byte of each char, so the value is encoded separately.
        dataOutputStream.write(parameterValue.getBytes(getParamsEncoding()));
        dataOutputStream.writeBytes(lineEnd);
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        // Same part opening as a text part, but the disposition also carries a filename and a
        // Content-Type header is added.
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        // The file bytes go in unchanged; the CRLF after them separates the content from the next
        // boundary line.
        dataOutputStream.write(dataFile.getContent());
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * One file part. Its Content-Type is guessed from the file name, e.g. "0_a.jpg" gives
     * "image/jpeg", and an unknown extension gives "application/octet-stream".
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
            this.type = URLConnection.guessContentTypeFromName(fileName);
            if (this.type == null)
                this.type = "application/octet-stream";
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
