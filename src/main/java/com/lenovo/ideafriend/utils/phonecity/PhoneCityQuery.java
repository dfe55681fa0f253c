package com.lenovo.ideafriend.utils.phonecity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shows the city of a number in a TextView, looked up off the UI thread. The view keeps the number
 * it is asked for as its tag, so an answer that comes after the view was given another number is
 * dropped.
 */
public class PhoneCityQuery {

    public static void queryAsync(final String number, final TextView view, final String unknownStr) {
        if (view == null) {
            return;
        }
        // The tag is set before the lookup starts, so a later call for the same view overrides
        // this one.
        view.setTag(number);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NumLocationManager.getInstance().query(view.getContext(), number, false);
            }

            @Override
            protected void onPostExecute(String city) {
                // TextUtils.equals also matches two null numbers.
                if (!TextUtils.equals((String) view.getTag(), number)) {
                    return;
                }
                // A null, empty or whitespace-only city shows unknownStr.
                view.setText(TextUtils.isEmpty(city) || TextUtils.isEmpty(city.trim()) ? unknownStr : city);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
