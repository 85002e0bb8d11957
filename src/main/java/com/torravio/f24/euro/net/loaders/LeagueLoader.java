package com.torravio.f24.euro.net.loaders;

import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.LeagueData;

/**
 * Registry of LeagueData keyed by id. Unlike the other loaders, it registers no request listener.
 */
public class LeagueLoader extends ItemRegistry
{
	
	public LeagueLoader(ListenerHub notifier_)
	{
		setDataType(DATA_TYPES.LEAGUE_DTYPES); // This registry manages LEAGUE_DTYPES objects
		setNotifier(notifier_); // This registry will notify the app through the notificatier
		
	} // LeagueLoader()
	
	
	@Override
	public Object getItem(int id)
	{
		return getLeague(id);
		
	} // getItem()
	
	
	public LeagueData getLeague(int id)
	{
		return (LeagueData)super.getItem(id);
		
	} // getLeague()
	
} // LeagueLoader
