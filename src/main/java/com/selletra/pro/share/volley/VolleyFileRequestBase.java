/*
 * Builds a Volley request whose body is a single multipart/form-data part holding one file, and
 * hands the raw NetworkResponse back to the listener without decoding it. getBody writes the
 * opening boundary, a Content-Disposition line naming the part "attachment", a blank line, all the
 * file bytes and the closing boundary. getBodyContentType reports the same boundary field, so the
 * two stay in step. Subclasses add the headers.
 */
package com.selletra.pro.share.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class VolleyFileRequestBase extends Request<NetworkResponse> {

    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    /**
     * Fixed once per request object from the time in milliseconds; getBody and getBodyContentType
     * both read it, so it must not change between those calls.
     */
    private String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> listener;
    private File file;


    public VolleyFileRequestBase(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener, File file) {
        super(method, url, errorListener);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // POST File
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The filename sent is the file's absolute path on the device, not just its base name.
            dos.writeBytes("Content-Disposition: form-data; name=\"attachment\";"
                    + "filename=\"" + file.getAbsolutePath() + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            // The whole file is read into memory and then copied into bos, so the body is held in
            // memory at about the file's size plus the framing lines.
            try (FileInputStream fis = new FileInputStream(file)) {
                dos.write(IOUtils.toByteArray(fis));
            }
            dos.writeBytes(lineEnd);
            // send multipart form data necesssary after file
            // data...
            dos.writeBytes(twoHyphens + boundary + twoHyphens
                    + lineEnd);
        } catch (IOException e) {
            // On a read error no body is returned; the request fails instead.
            e.printStackTrace();
            throw new AuthFailureError("Could not build request body", e);
        }
        // DataOutputStream writes straight through to the ByteArrayOutputStream, so no flush is
        // needed before taking the bytes.
        return bos.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        Response<NetworkResponse> result;
        try {
            // The body is not parsed; success wraps the raw response with a cache entry that
            // parseCacheHeaders derives from its headers, and any exception there becomes a
            // ParseError.
            result = Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        // The boundary must match the one written in getBody, or the server cannot split the
        // parts.
        return "multipart/form-data;boundary=" + boundary;
    }

}
