/*
 * Creates and recycles the legend's row views: view type 2 gets a row holder showing a position's
 * description and colour, and every other type gets a header holder that inflates a static layout.
 * The holder is kept as the view's tag, so a recycled view reuses it, and bindItem runs on every
 * call to fill in the current item.
 */
package com.torravio.f24.euro.ui.competition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

public class LegendViewFactory implements ViewFactory {

	@Override
	public View createView(BaseItemAdapter adapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object receivedItem) {
		RowRenderer holder = null;
		View view = convertView;
		int type = adapter.getItemViewType(position);
		
		// view type 2 is a legend row, anything else is the legend header
		if(view != null){
			// A recycled view whose tag is a holder of the other type fails this cast; the catch
			// drops the view so a new one is inflated.
			try {
				if(type == 2)
					holder = (LegendHeaderHolder.LegendRowHolder) view.getTag();
				else
					holder = (LegendHeaderHolder) view.getTag();
					
			} catch (Exception e) {
				view = null;
				
				if(type == 2)
					holder = new LegendHeaderHolder.LegendRowHolder();
				else
					holder = new LegendHeaderHolder();
			}
		}
		
		if(view == null){	
			if(type == 2)
				holder = new LegendHeaderHolder.LegendRowHolder();
			else
				holder = new LegendHeaderHolder();
			// bindView looks up the subviews once and must run before bindItem, which writes to
			// them; the tag lets later calls reuse the holder.
			view = holder.inflateView(inflater);
			holder.bindView(view, adapter);
			view.setTag(holder);
		}
		
		if(holder != null){
			// Runs for both new and recycled views; a recycled view whose tag is null gets a null
			// holder here and is returned unbound.
			holder.bindItem(adapter, receivedItem, position);
		}
	
		return view;
	}
	
	private static class LegendHeaderHolder implements RowRenderer{
		
		@Override
		public void bindItem(BaseItemAdapter adapter, Object receivedItem, int position) {
		
		}
		
		@Override
		public View inflateView(LayoutInflater inflater) {
			return inflater.inflate(R.layout.competition_table_legend_header, null);
		}
		
		@Override
		public void bindView(View view, BaseItemAdapter adapter) {
	
		}
		
		private static class LegendRowHolder implements RowRenderer{
			TextView positionView, descriptionView;		
			
			@Override
			public View inflateView(LayoutInflater inflater) {
				return inflater.inflate(R.layout.competition_table_legend, null);
			}
			
			@Override
			public void bindView(View view, BaseItemAdapter adapter) {
				positionView = (TextView) view.findViewById(R.id.tablePositionId);
				descriptionView = (TextView) view.findViewById(R.id.tablePositionDescription);
			}
			
			@Override
			public void bindItem(BaseItemAdapter adapter, Object receivedItem, int position) {
				// Only LegendItem objects may reach a type 2 row; anything else throws
				// ClassCastException.
				LegendItem item = (LegendItem) receivedItem;
					
				descriptionView.setText(item.name);
				// positionView receives only the colour; its text is never set here.
				AppHelper.setViewBackground(positionView, item.color, R.color.greyishTwo, false);
			}
			
		}

	}
	
	
	
}
