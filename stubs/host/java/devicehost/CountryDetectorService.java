package devicehost;

import android.content.Context;
import android.location.Country;
import android.location.ICountryDetector;
import android.location.ICountryListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the device's country detector service ("country_detector"). Like the device's
 * detector it always answers a country: the network's, else the SIM's, else the locale's.
 * Listeners are accepted; the country never changes here, so none is called.
 */
final class CountryDetectorService extends ICountryDetector.Stub {
    private final Context mContext;

    CountryDetectorService(Context context) {
        mContext = context;
    }

    @Override
    public Country detectCountry() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm.getNetworkCountryIso();
        if (!TextUtils.isEmpty(iso)) {
            return new Country(iso, Country.COUNTRY_SOURCE_NETWORK);
        }
        iso = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(iso)) {
            return new Country(iso, Country.COUNTRY_SOURCE_SIM);
        }
        // Unlike the device's detector, no location-based country is tried between the network's
        // and the SIM's.
        return new Country(Locale.getDefault().getCountry(), Country.COUNTRY_SOURCE_LOCALE);
    }

    @Override
    public void addCountryListener(ICountryListener listener) {
    }

    @Override
    public void removeCountryListener(ICountryListener listener) {
    }
}
