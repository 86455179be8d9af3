/*
 * Stand-in for Firebase's RemoteMessage: Firebase Cloud Messaging can't be reached here.
 * Its data are the extras of the Intent that started FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data = new HashMap<String, String>();

	RemoteMessage(Bundle extras) {
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				data.put(key, value == null ? null : value.toString());
			}
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}
