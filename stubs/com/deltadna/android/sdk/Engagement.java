// Stand-in for the deltaDNA SDK's engagement: a decision point with params and the answer's JSON.
package com.deltadna.android.sdk;

import org.json.JSONObject;

public class Engagement<E extends Engagement<E>> extends Event<E>
{
    private JSONObject response;

    public Engagement(String decisionPoint)
    {
        super(decisionPoint);
    }

    void setResponse(JSONObject response)
    {
        this.response = response;
    }

    public boolean isSuccessful()
    {
        return response != null;
    }

    public JSONObject getJson()
    {
        return response;
    }

    public String getDecisionPoint()
    {
        return name;
    }
}
