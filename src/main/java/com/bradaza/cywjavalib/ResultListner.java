package com.bradaza.cywjavalib;

/**
 * Receives the result of a PerformSelectorInBackground download: the saved image path.
 */
public interface ResultListner {
	void onResultsSucceeded(String result);
}
