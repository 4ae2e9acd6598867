package it.drabevan.libs.midahelpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps one process-wide location fix and fans every change out to the registered listeners; all
 * state is static and shared.
 */
public class LocationHelper
{
	private static Location actualLocation = null;
	private static ArrayList<LocationUpdates> locUpdateCallbacks = new ArrayList<LocationUpdates>();
	private static final int LOCATION_REFRESH_TIMEOUT = 1 * 1000 * 60;
	private static final int LOCATION_EXPIRE_TIMEOUT = 10 * 1000 * 60; // forget old location each 10 minutes
	private static final int LOCATION_MIN_TIME_REFRESH = 1 * 1000 * 60; // 1 minutes
	private static final int LOCATION_MIN_DISTANCE_REFRESH = 100; // meters
	public static float LOC_ACC_THRESH = Float.MAX_VALUE;

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
 	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
 	  */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }
	    
	    // Positive means the new reading is newer; the refresh timeout is 60000 ms, so a reading
	    // over one minute newer or older settles the choice on age alone.
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // A much newer fix always wins, a much older one always loses
	    if (timeDelta > LOCATION_REFRESH_TIMEOUT)
	    	return true;
	    if (timeDelta < -LOCATION_REFRESH_TIMEOUT)
	    	return false;

	    // Accuracy is a radius in meters, so a negative delta means a tighter fix; the cast
	    // truncates, e.g. 12.5 - 10.0 gives 2.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    // More accurate, or newer from the same provider and not much less accurate
	    return accuracyDelta < 0 ||
	    	   (
	    	       timeDelta > 0 &&
	    	       accuracyDelta < 200 &&
	    	       isSameProvider(location.getProvider(), currentBestLocation.getProvider())
	    	   );
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same; one null and one named provider do not.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	public static boolean isLocationExpired(Location loc)
	{
		// A null location is never expired; otherwise it expires once it is older than 600000 ms
		// (10 minutes).
		return loc != null && loc.getTime() + LOCATION_EXPIRE_TIMEOUT < System.currentTimeMillis();
	}
	
	public static void updateLocation(Location newLoc)
	{
		// A null reading never replaces the fix; it only drops one that has expired, and listeners
		// are still notified.
		if (newLoc == null) {
			if (isLocationExpired(actualLocation)) {
				actualLocation = null;
			}
		} else {
			if (isBetterLocation(newLoc, actualLocation))
				actualLocation = newLoc;
		}
		
		// Listeners run while the list lock is held, so a callback that registers or unregisters
		// from another thread will wait for the loop to finish; the loop walks a copy, so one that
		// does so from its own callback does not disturb it.
		synchronized (locUpdateCallbacks) {
			for (LocationUpdates lu : new ArrayList<LocationUpdates>(locUpdateCallbacks))
				lu.onUpdateLocation(actualLocation);
		}
	}

	public static boolean isLocationFixed() {
		return getLastLocation() != null;
	}
	
	/**
	 * Reading the fix can clear it, so two calls can differ if the fix expires between them.
	 */
	public static Location getLastLocation() {
		if (isLocationExpired(actualLocation)) {
			actualLocation = null;
		}
		
		return actualLocation;
	}
	
	public static void resetLocation()
	{
		// Setting the time to 0 makes the fix expired, so the null update clears it and notifies
		// listeners with null.
		if (actualLocation != null) // expire the current location, then update with a NULL one
		{
			actualLocation.setTime(0);
			updateLocation(null);
		}
	}

	public static void registerLocationUpdate(LocationUpdates lu) {
		registerLocationUpdate(lu, null);
	}
	
	/**
	 * Location requests start only when a context is given and this is the first listener; a
	 * duplicate listener is ignored and gets no immediate callback.
	 */
	public static void registerLocationUpdate(LocationUpdates lu, Context ctx)
	{
		synchronized (locUpdateCallbacks) {
			if (ctx != null && locUpdateCallbacks.size() == 0)
				startLocationRequests(ctx);
			
			if (!locUpdateCallbacks.contains(lu))
			{
				locUpdateCallbacks.add(lu);
				// A new listener at once receives the current fix, possibly null.
				lu.onUpdateLocation(getLastLocation());
			}
		}
	}

	public static void unregisterLocationUpdate(LocationUpdates lu)	{
		unregisterLocationUpdate(lu, null);
	}
	
	public static void unregisterLocationUpdate(LocationUpdates lu, Context ctx)
	{
		synchronized (locUpdateCallbacks) {
			locUpdateCallbacks.remove(lu);
			
			// Updates stop only when a context is given and no listeners remain.
			if (ctx != null && locUpdateCallbacks.size() == 0)
				stopLocationRequests(ctx);
		}
	}
	
	public interface LocationUpdates
	{
		public void onUpdateLocation(Location newLoc);
	}
	
	public static void startSingleLocationRequest(Context ctx)
	{
		LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		// GPS is asked only when enabled, but the network provider is always asked.
		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
			locMan.requestSingleUpdate(LocationManager.GPS_PROVIDER, locList, ctx.getMainLooper());
		
		locMan.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locList, ctx.getMainLooper());
	}
	
	public static boolean startLocationRequests(Context ctx) {
		return startLocationRequests(ctx, true, LOCATION_MIN_TIME_REFRESH, LOCATION_MIN_DISTANCE_REFRESH);
	}
	
	public static boolean startLiteLocationRequests(Context ctx) {
		return startLocationRequests(ctx, false, LOCATION_MIN_TIME_REFRESH, LOCATION_MIN_DISTANCE_REFRESH);
	}
	
	/**
	 * Returns true in every case that does not throw; the shared listener feeds every result into
	 * updateLocation.
	 */
	public static boolean startLocationRequests(Context ctx, boolean GPS, int minTime, int minDistance)
	{
		LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		if (GPS && locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locList);
		
		locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locList);
		
		return true;
	}
	
	public static void stopLocationRequests(Context ctx)
	{
		LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		locMan.removeUpdates(locList);
	}
	
	public static LocationListener locList = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onLocationChanged(Location location)
		{
			updateLocation(location);
		}
	};
	
	public static boolean areProvidersEnabled(Context ctx) {
		return areProvidersEnabled((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
	}
	
	public static boolean areProvidersEnabled(LocationManager locMan) {
		return locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || isGPSEnabled(locMan);  
	}
	
	public static boolean isGPSAvailable(Context ctx) {
		return isGPSAvailable((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
	}
	
	public static boolean isGPSAvailable(LocationManager locMan) {
		// Available means the device has a GPS provider, even if the user has turned it off.
		return locMan.getProvider(LocationManager.GPS_PROVIDER) != null;
	}
	
	public static boolean isGPSEnabled(Context ctx) {
		return isGPSEnabled((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
	}
	
	public static boolean isGPSEnabled(LocationManager locMan) {
		return locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
