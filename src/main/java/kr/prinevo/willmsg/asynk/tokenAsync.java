/*
 * Posts the stored regid and member_id values as form fields to the registration endpoint on a
 * background thread. On a success status it writes "n" under "tokenChange". The caller passes a
 * Context as the first execute argument, used only to read and write those shared values. Network
 * errors are printed and leave "tokenChange" unchanged, and the task returns an empty string in
 * every case.
 */
package kr.prinevo.willmsg.asynk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import kr.prinevo.willmsg.util.SharedPreferenceUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class tokenAsync extends AsyncTask<Context, String, String> {

    private SharedPreferenceUtil spu;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Context... contexts) {
        // Only the first Context is used; calling execute with no argument throws here.
        Context con = contexts[0];
        spu = new SharedPreferenceUtil();

        Log.d("willmsg", "tokenAsync start");

        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder().add("regid", spu.getSharedString(con, "regid", "")).add("member_id", spu.getSharedString(con, "member_id",""))
                .build();

        Request request = new Request.Builder() .url("http://app.example/register.do")
                .post(requestBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            response.close();

            // Only a status from 200 to 299 counts as success; any other status leaves
            // "tokenChange" as it was.
            if (response.isSuccessful()) {
                spu.setSharedString(con, "tokenChange", "n");
            }

            Log.d("willmsg", "tokenAsync end");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
