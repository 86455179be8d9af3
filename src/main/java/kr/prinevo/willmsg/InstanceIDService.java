/*
 * Saves each refreshed push registration token under "regid" and sets "tokenChange" to "y".
 * MainActivity's bridge later reads that flag in setSeq and starts tokenAsync once a member id is
 * known.
 */
package kr.prinevo.willmsg;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.prinevo.willmsg.util.SharedPreferenceUtil;

public class InstanceIDService extends FirebaseInstanceIdService {
	
	private SharedPreferenceUtil spu;
	private static final String TAG = "IIDService";
	
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		
		spu = new SharedPreferenceUtil();
		
		Log.d(TAG, "Refreshed token: " + refreshedToken);
		// Both values are written through SharedPreferenceUtil with this service as context, and
		// the logs below read them back to confirm the write.
		spu.setSharedString(InstanceIDService.this, "regid", refreshedToken);
		spu.setSharedString(InstanceIDService.this, "tokenChange", "y");

		Log.d(TAG, "Refreshed regid: " + spu.getSharedString(InstanceIDService.this, "regid", ""));
	    Log.d(TAG, "Refreshed tokenChange: " + spu.getSharedString(InstanceIDService.this, "tokenChange", ""));
	}

}
