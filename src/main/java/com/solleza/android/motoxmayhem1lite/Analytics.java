/*
 * Wraps Flurry session and event logging around one current AnalyticsEvent. CreateNewEvent or
 * RecordEndEvent replaces that event, SetTimedEvent and AddParam fill it, and RecordEvent logs it.
 * Until an event has been created, SetTimedEvent, AddParam and RecordEvent do nothing.
 */
package com.solleza.android.motoxmayhem1lite;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class Analytics 
{
	private static final String        FLURRY_API_KEY   = "YOUR_FLURRY_API_KEY";
	
	private Context                    m_Context;
	private AnalyticsEvent             m_AnalyticsEvent;
	
	
	public Analytics(Context context)
	{
		m_Context = context;
	}
	
	public void RecordSessionStart()
	{
        FlurryAgent.onStartSession(m_Context, FLURRY_API_KEY);
	}
	
	public void RecordSessionEnd()
	{
        FlurryAgent.onEndSession(m_Context);
	}
	 
	public void CreateNewEvent(String eventName)
	{
		m_AnalyticsEvent = new AnalyticsEvent(eventName);
	}
	
	public void SetTimedEvent(Boolean timed)
	{
		if(m_AnalyticsEvent != null)
		{
			m_AnalyticsEvent.SetTimedEvent(timed);
		}
	}
	
	public void AddParam(String paramName, String paramValue)
	{
		if(m_AnalyticsEvent != null)
		{
			m_AnalyticsEvent.AddParam(paramName, paramValue);
		}
	}
	
	public void RecordEvent()
	{
		if(m_AnalyticsEvent != null)
		{
			m_AnalyticsEvent.RecordEvent();
		}
	}
	
	/**
	 * Replaces the current event with a fresh one of this name and ends the Flurry timed event
	 * under that name, so later AddParam calls go to this new, empty event.
	 */
	public void RecordEndEvent(String eventName)
	{
		m_AnalyticsEvent = new AnalyticsEvent(eventName);
		m_AnalyticsEvent.RecordEndEvent();
	}
}
