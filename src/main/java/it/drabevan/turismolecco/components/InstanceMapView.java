/*
 * Map view for this app. When the class loads, it sets the base view's static fonts and marker
 * drawables. When the base view asks for online tiles, it picks one of three hosted tile sets from
 * its bundle arguments.
 */
package it.drabevan.turismolecco.components;

import android.content.Context;

import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileJsonTileLayer;

import it.drabevan.libs.midamapbox.MapBoxHelper;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class InstanceMapView extends MidaMapView {

	static {
        bubble_font_title = App.ralewayRegular;
        bubble_font_snippet = App.ralewayLight;
        marker_itiR = R.drawable.marker_poi;
        marker_poiR = R.drawable.marker_iti;
        marker_start_track = R.drawable.marker_path_start;
        marker_cluster = R.drawable.marker_cluster_p;
	}

	public InstanceMapView(Context context) {
		super(context);
	}

	@Override
	protected ITileLayer initOnlineTiles() {
		ITileLayer onlineTilesSource;
		// The aerial flag takes precedence. Otherwise a publication whose map isn't installed
		// locally gets a separate tile set. Everything else, including a bundle with no pubbID,
		// falls back to the default set.
		if (bundle.getBoolean("aerialMap", false)) {
			onlineTilesSource = tileLayer("moma.jp82lgjf");
		} else if (bundle.containsKey("pubbID") && !LocalStorage.isMapInstalled(bundle.getString("pubbID"))) {
			onlineTilesSource = tileLayer("moma.k3df400o");
		} else {
			onlineTilesSource = tileLayer("moma.jdk8hl7e");
		}	
		return onlineTilesSource;
	}

	/**
	 * Tile set of the tile host, described by its TileJSON
	 */
	private static ITileLayer tileLayer(String mapId) {
		// Example: id abc gives TILES_URL + /v4/abc.json.
		return new TileJsonTileLayer(mapId, MapBoxHelper.TILES_URL + "/v4/" + mapId + ".json", false);
	}
}
