/*
 * Groups the match detail pages under one node, keeping the prediction page as the first child and
 * passing every prediction action straight to it.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.View;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.ui.odds.OddsListBuilder;

class MatchDetailsPresenter extends GroupNode {

	volatile MatchData  		match;
	volatile PredictionPage 	predictionPage;
		
	public MatchDetailsPresenter(MatchData match) {
		super();
		
		this.match = match;
		predictionPage = new PredictionPage(match);
		addChild(predictionPage);
	}
	
	public boolean showSummaryOnce() {
		return predictionPage.showSummaryOnce();
	}
	
	public void confirmPrediction() {
		predictionPage.confirmPrediction();
	}
	
	public void onPredictionClicked(View v) {
		predictionPage.onPredictionClicked(v);
	}
	
	public void refreshPrediction(boolean pullDownRequest) {
		predictionPage.refreshPrediction(pullDownRequest);
	}
	
	/**
	 * Clearing and re-adding keeps the prediction page ahead of the odds list, so after this call
	 * the node holds exactly those two children.
	 */
	public void replaceWithPage(OddsListBuilder collection) {
		this.clearChildren();
		addChild(predictionPage);
		addChild(collection);
	}
	
}
