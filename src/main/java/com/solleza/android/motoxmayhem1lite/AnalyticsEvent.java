/*
 * Holds one named event with optional string parameters and a timed flag, and sends it to Flurry.
 * Parameters collect in a map created on the first AddParam, and a repeated parameter name
 * overwrites its earlier value.
 */
package com.solleza.android.motoxmayhem1lite;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent 
{
	private String                    m_Name;
	private Map<String, String>       m_EventParams;
	private Boolean                   m_Timed;
	
	public AnalyticsEvent()
	{
		m_Name        = null;
		m_EventParams = null;
		m_Timed       = false;
	}
	
	public AnalyticsEvent(String eventName)
	{
		m_Name        = eventName;
		m_EventParams = null;
		m_Timed       = false;
		CON("##### AnalyticsEvent: "+ m_Name);
	}
	
	public void SetTimedEvent(Boolean timed)
	{
		m_Timed = timed;
	}
	
	public void AddParam(String paramName, String paramValue)
	{
		CON("   ## AnalticsEvent::AddParamparamName: " + paramName + "  paramValue: " + paramValue);
		if(m_EventParams == null)
		{
			m_EventParams = new HashMap<String, String>(); 	
		}
		m_EventParams.put(paramName, paramValue);
	}
	
	public void RecordEvent()
	{
		// Picks the Flurry logEvent overload from what was set: parameters and timed, parameters
		// only, timed only, or the name alone. For example, a timed event with no parameters calls
		// logEvent(name, true).
		if((m_EventParams != null) && (m_Timed))
		{
			FlurryAgent.logEvent(m_Name, m_EventParams, m_Timed);
		}
		else if(m_EventParams != null)
		{
			FlurryAgent.logEvent(m_Name, m_EventParams);
		}
		else if(m_Timed)
		{
			FlurryAgent.logEvent(m_Name, m_Timed);
		}
		else
		{
			FlurryAgent.logEvent(m_Name);
		}
	}
	
	public void RecordEndEvent()
	{
		if(m_Name != null)
		{
			FlurryAgent.endTimedEvent(m_Name);
		}
		else
		{
			CON("AnalyticsEvent::RecordEndEvent - event name is null!");
		}
	}
	
	/**
	 * The body is empty, so every message passed here is dropped.
	 */
	public void CON(String message)
	{
	} 
}
