/*
 * Holds countries in an in-memory registry and updates it from REST responses, notifying listeners
 * through the hub given to the constructor. onSuccess handles request id 20 by passing the country
 * list to updateList on the app's country loader. It then reports API success for every request
 * id. compareItems decides what kind of change each incoming country represents.
 */
package com.torravio.f24.euro.net.loaders;

import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.CountriesResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCountriesResponse;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.helpers.AppHelper;

public class CountryLoader extends ItemRegistry
{
	
	public CountryLoader(ListenerHub notifier_)
	{
		setDataType(DATA_TYPES.COUNTRY_DTYPE); // This regsitry manages COUNTRY_DTYPE objects
		setNotifier(notifier_); // This regsitry will notify the app through the notificatier
		
		setParent(this);
		
	} // CountryLoader()
	
	
	@Override
	public Object getItem(int id)
	{
		return getCountry(id);
		
	} // getItem()
	
	
	@Override
	public ChangeType compareItems(Item oldItem, Item newItem, Object param)
	{
		CountryData objItem;
		
		try
		{
			objItem = (CountryData)newItem;
			// A failure while casting or completing the new item makes it count as NOTMODIFIED.
			objItem.complete(param);
		}
		catch (Exception e)
		{
			return ChangeType.NOTMODIFIED;
		}

		ChangeType changeType;
		// Only new countries are reported. An existing country is always NOTMODIFIED, so later
		// data for the same id never raises an UPDATED notice.
		if(oldItem == null)
		{
			changeType = ChangeType.ADDED;
		}
		else
		{
			changeType = ChangeType.NOTMODIFIED;
		}

		return changeType;
		
	} // compareItems()
	
	
	public CountryData getCountry(int id)
	{
		return (CountryData)super.getItem(id);
		
	} // getCountry()
	
	
	private void handleCountriesResponse(RestRequest request, CountriesResponse response)
	{
		if (null != response.countries && response.countries.list.size() > 0)
		{
			// The update goes through AppContext's country loader rather than this instance
			// directly. A missing or empty list changes nothing.
			AppContext.getInstance().getCountryLoader().updateList(createMessage(request), response.countries.list);
		}
		
	}
	
	
	@Override
	public void onSuccess(RestRequest request, Object result)
	{
		AppHelper.logDebug("********** API_RESPONSE_COMPETITIONS [SUCCESS] "+request);


		switch (request.requestId)
		{
			case 20:
				handleCountriesResponse(request, ((doCountriesResponse)result).result);
				break;


			default:
				break;
		}

		notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, createMessage(request));

	}
	
	
} // CountryLoader
