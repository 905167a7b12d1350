package me.quanerex.goddess.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.quanerex.goddess.util.Logger;

/**
 * Singleton that wraps one LocationClient, caches the last location in memory and in
 * SharedPreferences, and fans each result out to the registered listeners.
 */
public class GPS implements BDLocationListener{
    public static String EVENT_GPS_UPDATE="me.quanerex.goddess.util.EVENT_GPS_UPDATE";

    private static GPS _inst = null;
    private String TAG = "me.quanerex.goddess.GPS";

    private String _cached_loc_key = "cached_location";
    private String _cached_loc_filename = "android.os.Parcelable.cached_loc_filename";

    private boolean _req_token = true;
    /**
     * Starts at construction time, so a location loaded from the cache in init() counts as fresh
     * for the first 30 seconds.
     */
    private long _last_update_ts =  System.currentTimeMillis() / 1000; // timestamp of last update gps
    private int location_refresh_interval = 1;
    /**
     * In milliseconds, while the "within 3 seconds" window checked in onReceiveLocation is
     * measured in whole seconds.
     */
    private int gps_timeout = 3000;
    private int location_req_min_interval = 30; // in seconds
    private BDLocation _last_loc = null;
    private SharedPreferences _prf = null;
    /**
     * Both the context and the client stay null until init() runs; requestLocation logs an error
     * instead of locating while _lc is null.
     */
    private Context _cxt = null;
    private LocationClient _lc = null;

    /**
     * Duplicates and nulls are kept out by addListener, so each listener is notified at most once
     * per result.
     */
    private ArrayList<MyLocationListener> _listener_list = new ArrayList<MyLocationListener>();

    private Logger log = Logger.getLogger();
    private long _req_ts_start = System.currentTimeMillis() / 1000; // timestamp of initiated gps request
    private boolean _is_fast = false;

    public static class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location){

        }
    }

    /**
     * Message 0 asks the client for another fix, and message 1 fires after gps_timeout to deliver
     * the best result so far.
     */
    private Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:{
                    log.i("requestLocation");
                    _lc.requestLocation();
                    break;
                }
                // Falls through to the end of the switch, which is harmless because no case
                // follows.
                case 1:{// GSP locate time out, return best result
                    onReceiveLocation(_last_loc);
                }
            }
        }
    };

    private GPS(){
    }

    /**
     * Lazy creation is not synchronized, so the first call should come from a single thread.
     */
    public static GPS getInstance(){
        if (_inst == null){
            _inst = new GPS();
        }

        return _inst;
    }

    public void init(Context cxt){
        _cxt = cxt;
        _lc = new LocationClient(_cxt); // TODO Check service conflict
        // Mode 0 opens a preferences file that is private to the app.
        _prf = _cxt.getSharedPreferences(_cached_loc_filename,0);

        /* Get previous location if no last loc in memory */

        String cached_location_str = _prf.getString(_cached_loc_key, "");
        // Compares references rather than contents, so it only skips the parse when the default
        // literal itself is returned; an unreadable cached string is caught below and leaves
        // _last_loc null.
        if (cached_location_str != ""){
            Gson gson = new Gson();
            try{
                _last_loc = gson.fromJson(cached_location_str, BDLocation.class);
            }catch (Exception e){
                _last_loc = null;
            }
        }

        _lc.registerLocationListener(this);
        // Setting options stops a running client, so this has to come after the listener is
        // registered and before any start().
        setOptions(LocationClientOption.LocationMode.Hight_Accuracy, location_refresh_interval);
     }

    /* Modify Client Options */
    private void setOptions(LocationClientOption.LocationMode mode, int span){
        if (_lc == null){return;} // call setOption before init
        if (_lc.isStarted()){_lc.stop();}
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(mode);
        option.setIsNeedAddress(true); // return address description
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(true);
        option.setCoorType("bd09ll"); // TODO Find out more about this parameter
        option.setScanSpan(span);
        _lc.setLocOption(option);
    }

    /* Stop location service */
    public void stopLocation(MyLocationListener myListener){
        // Only remove the listener, the client is left running
        removeListener(myListener);
    }

    /**
     * If the last location is under 30 seconds old it is handed straight back to this listener
     * only; otherwise a request starts, unless one is already in flight (_req_token false), and
     * the result reaches every listener.
     */
    public void requestLocation(MyLocationListener myListener){

        addListener(myListener);

        long current = System.currentTimeMillis() / 1000;
        if (current - _last_update_ts < location_req_min_interval
                && _last_loc != null){ // reuse last loc if it is recent enough
            myListener.onReceiveLocation(_last_loc); // return last result
        }else if(_lc == null){ // not initailized
            log.e("remember to call init() first");
        }else{ // Initiate locate service if 1. No previous loc / 2. Last loc is old
            if (!_lc.isStarted()){
                _lc.start();
            }

            if (_req_token){
                _req_ts_start = System.currentTimeMillis() / 1000;
                _req_token = false;
                // Always fast when no mode is specified
                _is_fast = true;

                // Start request location wait for onReceivedLocation()
                _lc.requestLocation();

                log.i("Start new gps request");
            }
        }
    }

    /**
     * Same as requestLocation(listener), but the caller chooses fast or slow mode, and slow mode
     * is dropped when the GPS provider is off.
     */
    public void requestLocation(MyLocationListener myListener, boolean isfast){

        addListener(myListener);

        long current = System.currentTimeMillis() / 1000;
        if (current - _last_update_ts < location_req_min_interval
                && _last_loc != null){ // reuse last loc if it is recent enough
            myListener.onReceiveLocation(_last_loc); // return last result
        }else if(_lc == null){ // not initailized
            log.e("remember to call init() first");
        }else{ // Initiate locate service if 1. No previous loc / 2. Last loc is old
            if (!_lc.isStarted()){
                _lc.start();
            }

            if (_req_token){
                // Use the mode the caller specified
                _is_fast = isfast;

                if (!is_gps_open()){
                    _is_fast = true; // use fast if gsp not opened
                }
                _req_ts_start = System.currentTimeMillis() / 1000;
                _req_token = false;



                // Start request location wait for onReceivedLocation()
                _lc.requestLocation();

                log.i("Start new gps request");
            }
        }
    }


    /**
     * Called both by the client and by the timeout message, which passes the stored _last_loc.
     */
    @Override
    public void onReceiveLocation(BDLocation location){

        log.i("onReceiveLocation");

        // Any newer result cancels the pending timeout, so only one fallback delivery can happen
        // per retry round.
        h.removeMessages(1);
        /* In slow mode, keep requesting during the first 3s of a request while there is no GPS fix.
         * If no new result arrives before the timeout, return the best result so far.
         */
        if (!_is_fast){
            long current = System.currentTimeMillis() / 1000;
            if (location != null){
                // In slow mode, any result other than type 61 inside the first 3 seconds issues a
                // new request, and is stored as the best so far only if it is a network result
                // (161) or nothing is stored yet. For example, a request started
                // at t=100 keeps retrying until t=103, then the next result is accepted.
                if (location.getLocType() != 61
                        && current - _req_ts_start <= 3){
                    if (_last_loc == null || location.getLocType() == 161){
                        _last_loc = location;
                    }
                    h.sendEmptyMessage(0);
                    h.sendEmptyMessageDelayed(1, gps_timeout);
                    return;

                }
            }else{
                if (current - _req_ts_start <= 3){
                    h.sendEmptyMessage(0);
                    h.sendEmptyMessageDelayed(1, gps_timeout);
                return;

                }
            }
        }

        // Clears the in-flight token so that the next requestLocation can start a new request.
        _lc.stop(); // TODO check if multithreading causes duplicated stop.
        _req_token = true;

        if (location != null){
            // Process result
            int ecode = location.getLocType();
            log.i("gps ecode: " + ecode);
            _last_update_ts = System.currentTimeMillis() / 1000;

            // A first result is stored whatever its type, including the types the switch below
            // ignores.
            if (_last_loc == null){ // No previous result
                _last_loc = location;
            }else{ // Combine last loc with new loc
                switch (ecode){
                    case 161:
                        _last_loc = location;
                        break;
                    case 62:
                    case 63:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                        log.i("Invalid result, ignored");
                        break;
                    // Only the position, satellite count and type are copied, so the address
                    // fields stay those of the earlier result.
                    case 61:
                        _last_loc.setLatitude(location.getLatitude());
                        _last_loc.setLongitude(location.getLongitude());

                        _last_loc.setSatelliteNumber(location.getSatelliteNumber());
                        _last_loc.setLocType(location.getLocType());
                       break;

                    default: // Server / other error, keep last loc
                        log.i("Server error");
                        break;
                }
            }
        }else{ // Invalid loc, ignore
            log.i("LOCATION IS NULL");
        }

        /* Make sure _last_loc is valid (not null) before updating loc */
        if (_last_loc != null){
            // cache _last_loc then return _last_loc
            Gson gson = new Gson();
            String cached_loc_str = gson.toJson(_last_loc);
            // Listeners are notified only on this path, so no callback happens while both the
            // stored and the new location are null.
            if (cached_loc_str != "" && cached_loc_str != null) {
                // commit() writes synchronously on the calling thread.
                _prf.edit().putString(_cached_loc_key, cached_loc_str).commit();

                ArrayList<MyLocationListener> listeners = new ArrayList<MyLocationListener>(_listener_list);
                for (int i=0;i<listeners.size();i++){
                    listeners.get(i).onReceiveLocation(_last_loc);
                }
            }
        }
    }

    /**
     * Uses equals(), so listeners that compare equal are treated as the same one.
     */
    private void addListener(MyLocationListener lis){
        if (lis != null){
            for (int i=0;i<_listener_list.size();i++){
                if (lis.equals(_listener_list.get(i))){
                    return;
                }
            }
            _listener_list.add(lis);
        }
    }

    private void removeListener(MyLocationListener lis){
        if (lis != null){
            for (int i=0;i<_listener_list.size();i++){
                if (lis.equals(_listener_list.get(i))){
                    // Removes only the first match, which is enough because addListener never
                    // stores duplicates.
                    _listener_list.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Uses _cxt, so this must only run after init().
     */
    private boolean is_gps_open(){
        LocationManager lm = (LocationManager) _cxt.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
