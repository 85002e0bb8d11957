/*
 * Shows the prediction section of a match in either input mode or summary mode. Summary mode is
 * chosen at creation when a prediction for the match is already stored or the match has started.
 * It is also set later by showSummaryOnce or confirmPrediction, which set the renderer's
 * showResult flag. Clicks send a prediction request, and confirmPrediction records it locally and
 * asks for fresh predictions.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.View;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.net.AppContext;

class PredictionPage extends ItemList {

	MatchData match;
	MatchPredictionsFactory prediction;
	
	public PredictionPage(MatchData match) {
		super();
		
		this.match = match;
		
		if (AppContext.getInstance().getPredictionStore().hasMatch(this.match.id) || this.match.isStarted()) {
			setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_prediction_summary), 0);
			prediction = new MatchPredictionsFactory(true);
		} else {
			setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_prediction), 0);
			prediction = new MatchPredictionsFactory(false);
		}
		this.setRowStyle(prediction);
		
	}
	
	/*
	 * UI Actions
	 */
	
	public void onPredictionClicked(View v) {
		// Once the match has a stored prediction or has started, clicks are ignored; each button
		// id maps to one outcome code sent to the dispatcher.
		synchronized (match) {
			if (AppContext.getInstance().getPredictionStore().hasMatch(match.id) || match.isStarted())
				return;
			if (v.getId() == R.id.predictionH)
				AppContext.getInstance().getRequestDispatcher().addPrediction(match.id, "h");
			if (v.getId() == R.id.predictionX)
				AppContext.getInstance().getRequestDispatcher().addPrediction(match.id, "d");
			if (v.getId() == R.id.predictionG)
				AppContext.getInstance().getRequestDispatcher().addPrediction(match.id, "g");
		}
	}
	
	public void refreshPrediction(boolean pullDownRequest) {
		synchronized (match) {
			// A pull-down always reloads the row; other refreshes stop once the match has started.
			if (pullDownRequest) {
				replaceItem(match);
			} else if (!match.isStarted()) {
				replaceItem(match);
			}
		}
	}
	
	public boolean showSummaryOnce() {
		// Only the first call switches to summary mode and returns true; the row is re-added only
		// when the match has no predictions yet.
		if (!prediction.showResult) {
			if (match.predictions==null) replaceItem(match);
			setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_prediction_summary), 0);
			prediction.showResult = true;
			return true;
		}
		return false;
	}
	
	public void confirmPrediction() {
		synchronized (match) {
			setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_prediction_summary), 0);
			prediction.showResult = true;
			AppContext.getInstance().getPredictionStore().addPrediction(match.id, match.start_date);
			AppContext.getInstance().getRequestDispatcher().loadPredictions(match.id);
		}
	}
	
}
