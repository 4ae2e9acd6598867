/*
 * Fetches events as JSON from a remote service, builds Evento objects and sorts them, and holds
 * small value types for comments and for category and municipality filters. getEventi assembles a
 * query string from tag, municipality and end-date filters, performs a GET through NetworkHelper
 * and checks the abort callback both during the request and per parsed event. Dates of comments
 * and the end-date filter share the plain formatting helpers in this class.
 */
package it.drabevan.toskel.data;

import android.annotation.SuppressLint;
import android.content.Context;

import it.drabevan.libs.midahelpers.NetworkHelper;
import it.drabevan.toskel.data.model.Evento;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsHelper {

	public static interface CustomAbortCallback {
		boolean hasAborted();
	}

	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static class CommentoEvento {
		public final String username;
		public final String commento;
		public final Calendar ts;

		public CommentoEvento(JSONObject resp) throws ParseException {
			this.username = resp.optString("user_name", "");
			this.commento = resp.optString("comment", "");
			Calendar tmp = new GregorianCalendar();
			// "Z" is rewritten as "+00:00", but parsing stops after the minutes, so the text after
			// them is not read. A missing submit_date gives "" and raises ParseException.
			tmp.setTime(df.parse(resp.optString("submit_date").replace("Z", "+00:00")));
			this.ts = tmp;
		}
	}

	/**
	 * Equality and hashing depend only on label, while toString shows nome, so two filters with
	 * the same label but different names are equal.
	 */
	public static class FiltroCategorie {
		public final String nome;
		public final String label;

		public FiltroCategorie(final String label, final String nome)
		{
			this.label = label;
			this.nome = nome;
		}
		
		@Override
		public String toString()
		{
			return this.nome;
		}
		
		@Override
		public int hashCode()
		{
			// A null label hashes to a fixed constant so that equal null-label filters share a
			// hash.
			return (this.label == null) ? 666 : this.label.hashCode(); 
		}
		
		@Override
		public boolean equals(Object o)
		{
			boolean res = false;
			if (o instanceof FiltroCategorie) {
				FiltroCategorie oC = (FiltroCategorie) o;
				res = (this.label == null) ? (oC.label == null) : this.label.equals(oC.label);
			} else {
				// Any other type falls back to Object identity.
				res = super.equals(o);
			}
			return res;
		}
	}

	public static class FiltroComuni {
		public final String comune;
		public final String ID;

		public FiltroComuni(final String comune, final String ID)
		{
			this.comune = comune;
			this.ID = ID;
		}
		
		@Override
		public int hashCode()
		{
			// Hash comes from comune alone and throws if comune is null.
			return this.comune.hashCode(); 
		}
		
		@Override
		public String toString() 
		{
			return this.comune;
		}
	
	}

	private static String forgeISODate(Calendar data)
	{
		// Calendar months start at 0, hence the +1; parts are not zero-padded, so month index 2
		// and day 5 give "-3-5".
		return new StringBuilder().append(data.get(Calendar.YEAR)).append("-").append(data.get(Calendar.MONTH) + 1).append("-").append(data.get(Calendar.DATE)).toString();
	}
	
	public static List<Evento> contents = null;
	public static long contentsTS = 0L;

	public static List<Evento> getEventi(Context ctx, CustomAbortCallback cb) 
	{
		return EventsHelper.getEventi(ctx, AppConfig.URL_EVENTI_BASE, AppConfig.URL_EVENTI, AppConfig.EVENTI_TAG_FILTER, new String[] {}, AppConfig.EVENTI_DATE_FILTER, cb);
	}

	@SuppressLint("DefaultLocale") 
	public static List<Evento> getEventi(
			Context ctx, 
			final String base_url, 
			final String url_call,
			final String[] tag, 
			final String[] comune, 
			final int end_date, 
			final CustomAbortCallback cb)
	{
		// Returns null if the callback aborts or anything in request or parsing throws; an event
		// that fails with ParseException is only skipped.
		List<Evento> results = new ArrayList<Evento>();
		try {
			String params = "format=json";
			// Each tag becomes its own event_category parameter. For tags {"a","b"} and comuni
			// {"1","2"} the result is
			// format=json&event_category=a&event_category=b&id_city_list=1%7C2, since the joining
			// "|" is URL-encoded.
			for (String filtro: tag) {
				params += "&event_category=" + filtro;
			}
			if (comune.length > 0) {
				params += "&id_city_list=" + URLEncoder.encode(StringUtils.join(comune, "|"));
			}
			// end_date is a number of days from today; -1 disables the filter
			if (end_date != -1) {
				Calendar dataMax = new GregorianCalendar();
				// For end_date 7, the cutoff is today plus 7 days.
				dataMax.add(Calendar.DATE, end_date);
				params += "&end_date=" + EventsHelper.forgeISODate(dataMax);
			}
			JSONArray json = new JSONArray(
					NetworkHelper.doStringNetworkRequest(
							url_call, 
							NetworkHelper.Method.GET, 
							params, 
							new NetworkHelper.NetworkAbortCallback() {
								
								@Override
								public boolean hasAborted() { return cb.hasAborted(); }
							}));
			for (int i = 0; i < json.length(); ++i) {
				if (cb.hasAborted()) return null;
				JSONObject obj = json.getJSONObject(i);
				try {
					results.add(new Evento(obj, base_url));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			Collections.sort(results, new Comparator<Evento>() {

				@Override
				public int compare(Evento lhs, Evento rhs) 
				{
					// Single-day events sort before multi-day ones; inside each group the order is
					// by start date, and equal start dates fall back to title order.
					return lhs.isMoreThanOneDay() 
							? (rhs.isMoreThanOneDay()
								? lhs.getDateStartCal().equals(rhs.getDateStartCal())
									? lhs.getTitle().compareTo(rhs.getTitle())
									: lhs.getDateStartCal().compareTo(rhs.getDateStartCal())	
								: 1	
							) : (rhs.isMoreThanOneDay()
									? -1	
									: lhs.getDateStartCal().equals(rhs.getDateStartCal())
										? lhs.getTitle().compareTo(rhs.getTitle())
										: lhs.getDateStartCal().compareTo(rhs.getDateStartCal())	
								);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			results = null;
		}
		return results;
	}

}
