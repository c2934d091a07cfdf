/*
 * Defines the contract every H5 request type meets so it can be built from JSON, routed by action
 * code and answered.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IH5Request extends Serializable {
    String ACTIVE_CALLBACK = "naEvent";

    void parse(JSONObject request) throws JSONException ;

    int getAction();

    String getCallback();

    String getActionId();
}
