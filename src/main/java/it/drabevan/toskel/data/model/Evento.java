/*
 * Event record built from one JSON object. The constructor strips HTML from the description and
 * derives a category from the tags. It turns contact fields sent as the text "null" into empty
 * strings and parses the start and end with EventsHelper.df. Coordinates equal to zero become NaN,
 * which hasGeo and getGeo treat as missing. getUrl joins the base URL given at construction to the
 * relative url field.
 */
package it.drabevan.toskel.data.model;

import android.annotation.SuppressLint;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.EventsHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Evento implements Serializable {
	private static final long serialVersionUID = 5981586994821159330L;

	/**
	 * Static, so every Evento returns the same value from getIconR.
	 */
	public static int iconR;
	
	private String BASE_URL;
	
	private long id;
	private String title;
	private String detail;
	private String tags;
	private String categoria;
	private String indirizzo;
	private String citta;
	private String provincia;
	private String luogo;
	private String price;
	private String web;
	private String email;
	private String phone;
	private String url;
	private String image_url;

	private Double lat;
	private Double lon;
	private Calendar dt_start;
	private Calendar dt_end;

	public Evento(){}
	
	/**
	 * Uses AppConfig.URL_EVENTI_BASE as the prefix for getUrl.
	 */
	public Evento(JSONObject jo) throws ParseException {
		this(jo,AppConfig.URL_EVENTI_BASE);
	}
	
	@SuppressLint("DefaultLocale")
	public Evento(JSONObject jo,String BASEURL) throws ParseException {
		id = jo.optLong("id");
		BASE_URL= BASEURL;
		
		title = jo.optString("title");
		// Only the text content is kept. For example, "<p>Ingresso <b>libero</b></p>" becomes
		// "Ingresso libero".
		detail = Jsoup.parse(jo.optString("description")).text();
		tags = jo.optString("tags");
		// The category is the first comma-separated tag with its first letter capitalised, e.g.
		// "concerti, musica" gives "Concerti"; an empty first tag gives an empty category.
		categoria = tags.split(",")[0].trim();
		if (!categoria.isEmpty())
			categoria = categoria.substring(0, 1).toUpperCase()+categoria.substring(1);
		price = jo.optString("price");
		web = jo.optString("internet_site");
		// optString returns a JSON null as the text "null", so such values are mapped to empty
		// here and for phone and email.
		if (web.equals("null"))
			web = "";
		// Dots are removed, so "055.123.456" becomes "055123456".
		phone = jo.optString("telephone").replace(".","");
		if (phone.equals("null"))
			phone = "";
		email = jo.optString("email");
		if (email.equals("null"))
			email = "";

		// optDouble gives NaN when the key is missing, and zero is treated as missing too. A point
		// on the equator or meridian therefore counts as having no position.
		lat = jo.optDouble("latitude");
		if (lat==0)
			lat= Double.NaN;
		lon = jo.optDouble("longitude");
		if (lon==0)
			lon= Double.NaN;
				
		indirizzo= jo.optString("address");
		citta= jo.optString("city_name");
		provincia= jo.optString("province_code");
		luogo = jo.optString("place");
		url= jo.optString("url");
		image_url = jo.optString("image_url");

		
		Calendar cal = new GregorianCalendar();
		// Start and end each get their own Calendar, so changing one through its getter never
		// moves the other.
		cal.setTime(EventsHelper.df.parse(jo.optString("start")));
		dt_start = cal;
		
		Calendar cal2 = new GregorianCalendar();
		cal2.setTime(EventsHelper.df.parse(jo.optString("end")));
		dt_end = cal2;
		
	}
	

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
	
	public String getLuogo() {
		return luogo;
	}
	
	public String getIndirizzo() {
		return indirizzo;
	}
	
	public String getCitta() {
		return citta;
	}
	
	public String getProvincia() {
		return provincia;
	}
	
	public String getTag() {
		return tags;
	}
	
	public String getCategoria() {
		return categoria;
	}

	public boolean isMoreThanOneDay() {
		// Strictly longer than 86,400,000 ms. An event from 10:00 one day to 10:00 the next is
		// exactly one day and returns false.
		return dt_end.getTimeInMillis()-dt_start.getTimeInMillis()>1000 * 60 * 60 * 24;
	}
	
	public String getPrice() {
		return price;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWeb() {
		return web;
	}
	
	public int getIconR() {
		return iconR;
	}

	public boolean hasGeo(){
		return !Double.isNaN(lat) && !Double.isNaN(lon);
	}
	
	public LatLng getGeo() {
		return hasGeo()? new LatLng(lat, lon) : null;
	}

	public String getImageUrl() {
		return image_url;
	}
	
	public String getBigImageUrl() {
		// A "_detail_box." URL is returned as is. A "_box." URL is rewritten, so "a_box.jpg"
		// becomes "a_detail_box.jpg". Any other URL gives null.
		return image_url.contains("_detail_box.")? image_url : image_url.contains("_box.")? image_url.replace("_box.", "_detail_box.") : null;
	}
	
	public String getUrl() {
		// Plain concatenation: no separator is added between base and url.
		return BASE_URL+url;
	}
	
	public Calendar getDateStartCal() {
		return dt_start;
	}
	
	public Calendar getDateEndCal() {
		return dt_end;
	}
	
}
