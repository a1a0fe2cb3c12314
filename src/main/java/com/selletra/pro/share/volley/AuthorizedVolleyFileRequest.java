/*
 * Uploads one file with the multipart body built by VolleyFileRequestBase, sending only two
 * headers: the session identifier and the file type given to the constructor.
 */
package com.selletra.pro.share.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AuthorizedVolleyFileRequest extends VolleyFileRequestBase {
    String sessionGuid;
    Integer fileType;

    public AuthorizedVolleyFileRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                       Response.ErrorListener errorListener, File file, String sessionGuid,
                                       Integer fileType) {
        super(method, url, listener, errorListener, file);
        this.sessionGuid = sessionGuid;
        this.fileType = fileType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_guid", sessionGuid);
        // fileType must be non-null, because toString is called on it each time Volley builds the
        // headers.
        params.put("file_type", fileType.toString());
        return params;
    }

}
