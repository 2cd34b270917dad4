// Stand-in for Fast Android Networking's JSONObjectRequestListener: reply parsed as a JSONObject.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
