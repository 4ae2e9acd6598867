package it.drabevan.toskel.components.views;

import android.widget.AbsListView;

/**
 * Implementazione di Scroll Listener per il caricamento di nuovi elementi in fondo ad una
 * ListView o ad una GridView.
 *
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    
	/**
	 * Default number of items from the end at which the next page is requested.
	 */
	private static final int VISIBLE_THRESHOLD_DEFAULT = 5;
	
	protected int visibleThreshold;
    private int currentPage = 0;
    private boolean loading = false;    
    private boolean stop = false;
    
    /**
     * Handed to onLoadMore; the loader must call one of these methods or no further page is ever
     * requested.
     */
    public interface FinishedLoadingCallback {
    	public void notifyFinishedLoading();
    	public void notifyEndElements();
    }
    
    private FinishedLoadingCallback cb = new FinishedLoadingCallback() {
		
		@Override
		public void notifyFinishedLoading() {
			loading = false;
		}
		
		@Override
		public void notifyEndElements() {
			// Reaching the end stops all further loading for this listener's lifetime.
			loading = false;
			stop = true;
		}
	};

    /**
     * Crea un nuovo Scroll Listener con la soglia di default di 5 elementi.
     */
    public EndlessScrollListener() {
    	this(VISIBLE_THRESHOLD_DEFAULT);
    }
    
    /**
     * Crea un nuovo Scroll Listener con una soglia di elementi da dover mantenere prima di caricarne altri
     * @param visibleThreshold numero elementi rimanenti prima di autocaricare
     */
    public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;            
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only when scrolling comes to rest, not during each scroll frame.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                // If it isnt currently loading, we check to see if we have breached
                 // the visibleThreshold and need to reload more data.
                // If we do need to reload some more data, we execute onLoadMore to fetch the data.
                if (!loading && !stop && (view.getLastVisiblePosition() >= view.getCount() - 1 - visibleThreshold)) {
                    // Pages start at 1 because the counter is incremented before the first call.
                    currentPage++;
                    // Set before calling out so that another idle event cannot start a second load
                    // of the same page.
                    loading = true;
                    onLoadMore(currentPage, 0, cb);
                }
            }                        
    }

    
    /**
     * The second argument is always passed as 0.
     */
    public abstract void onLoadMore(int page, int elementiDaCaricare, FinishedLoadingCallback cb);
}
