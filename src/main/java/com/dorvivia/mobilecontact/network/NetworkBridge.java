/*
 * Receives each NetworkMgr result: a success flag, the request's TR_ID and the JSON body, which
 * may be null.
 */
package com.dorvivia.mobilecontact.network;

import org.json.JSONObject;

public interface NetworkBridge
{
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject result);
}
