package it.drabevan.toskel.components.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import it.drabevan.toskel.data.model.PubblicazioneLite;

import java.util.ArrayList;
import java.util.List;

// la lista che viene gestita da questo adapter prevede la rimozione e l'aggiunta di elementi dalla lista.
public abstract class PubbListAdapter implements ListAdapter{
	private final Context ctx;
	private final List<PubblicazioneLite> contents;
	private final int[] layoutR;
	private List<DataSetObserver> observer;
	
	/**
	 * Costruttore dell'adapter per la lista generica
	 * @param ctx il contesto
	 * @param contents la lista di pubblicazioni da visualizzare
	 * @param layoutR - layout delle elementi (una/più righe - se si passa un solo elemento, sara' utilizzato dalla prima all'ultima pubblicazione, mentre con >1 elemento viene usato in ordine ciclico)
	 */
	public PubbListAdapter(Context ctx,List<PubblicazioneLite> contents,int[] layoutR){
		this.ctx = ctx;
		this.contents = contents;
		this.layoutR = layoutR;
		observer = new ArrayList<DataSetObserver>();
	}

	public abstract void setView(View v,PubblicazioneLite p);
	public abstract void initView(View v,int layoutType);
	
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after add or remove; hasStableIds returns false to
		// match.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position cycles through the layouts; with three layouts, position 4 gets type 1. An
		// empty layout array makes this divide by zero.
		return (position % layoutR.length);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A recycled view has already been through initView, so only setView runs on it.
		if(convertView != null){
			v = convertView;
		}else{
			v = LayoutInflater.from(ctx).inflate(layoutR[getItemViewType(position)], null);
			initView(v,getItemViewType(position));
		}
		setView(v, (PubblicazioneLite) getItem(position));
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return layoutR.length;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return (contents.size() == 0);
	}
	
	public void add(PubblicazioneLite item){
		contents.add(item);
		notifySetChange();
	}
	
	public void addAll(List<PubblicazioneLite> items){
		contents.addAll(items);
		notifySetChange();
	}
	
	public void remove(PubblicazioneLite item){
		// Removes the first element equal to item; if none matches, the list is unchanged but
		// observers are still notified.
		contents.remove(item);
		notifySetChange();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		observer.add(dataSetObserver);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
		observer.remove(dataSetObserver);
	}
	
	private void notifySetChange(){
		// Observers are told only about changes made through add, addAll and remove; edits made
		// directly to the list passed in are not reported.
		for(DataSetObserver obs:observer){
			obs.onChanged();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
