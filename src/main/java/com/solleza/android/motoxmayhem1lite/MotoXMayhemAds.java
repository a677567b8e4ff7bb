/*
 * Manages one AdMob banner in the game's RelativeLayout and reports its state to callers as 0 or
 * 1. Public calls record the wanted position or visibility, then post the work to the UI thread.
 * There the view is created on first display, later moved and shown or hidden, and removed by
 * destroy. AdListener callbacks record whether an ad has loaded and whether the user opened it,
 * and a loaded ad is made visible only if display was asked for. Pause stops loading and hides the
 * view; resume requests again and shows it when m_AdVisible is set.
 */
package com.solleza.android.motoxmayhem1lite;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MotoXMayhemAds implements AdListener
{
	private MotoXMayhemLite m_MainActivity;
	private RelativeLayout  m_MainLayout;
	private float           m_ScreenW;
	private float           m_ScreenH;
	private boolean         m_AdVisible;
	private AdPosition      m_AdPosition;
	private boolean         m_AdClicked;
	private AdView          m_AdMobAdView;
	private Boolean         m_AdMobAdVisible;
	private Boolean         m_AdMobAdReady;
	
	public  enum AdPosition 
	{
		
	    TOP_LEFT,
	    TOP_CENTER,
	    TOP_RIGHT,
		CENTER;
		
		/**
		 * Maps an index to a position in declaration order, so 0 gives TOP_LEFT and 3 gives
		 * CENTER. Any value outside 0 to 3, such as -1 or 4, falls back to TOP_CENTER.
		 */
		public static AdPosition valueOf(int position)
	    {
	    	AdPosition[] adPositions = AdPosition.values();
	    	if((position >= 0) && (position < adPositions.length))
	    	{
	    		return adPositions[position];
	    	}
	    	else
	    	{
	    		// default to TOP_CENTER
	    		return TOP_CENTER;
	    	}
	    }
	};
	
	public MotoXMayhemAds(MotoXMayhemLite mainActivity, RelativeLayout mainLayout)
	{
		m_MainActivity   = mainActivity;
		m_MainLayout     = mainLayout;
		m_AdVisible      = false;
		m_AdPosition     = AdPosition.TOP_CENTER; 
		m_AdClicked      = false;
		m_AdMobAdView    = null;
		m_AdMobAdVisible = false;
		m_AdMobAdReady   = false;
	}
	
	public void destroy()
	{
		// clean up ad view
		destroyAdMobAd();
	}
	
	public void displayAd(int adPosition)
	{
		// The position is stored on the calling thread before the task is posted, so the task sees
		// it when displayAdMobAd runs.
		m_AdPosition = AdPosition.valueOf(adPosition);
		
		m_MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{
	    		m_AdVisible = true;
	    		displayAdMobAd();
	    	}
	    });
	}
	
	public void hideAd()
	{
		m_MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{
	    		m_AdVisible = false;
	    		hideAdMobAd();
	    	}
	    });
	}
	
	public void onAppPause()
	{
		m_MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{
	    		stopAdMobAdRequests();
	    		hideAdMobAd();
	    	}
	    });
	}
	
	public void onAppResume()
	{
		m_MainActivity.runOnUiThread(new Runnable() 
	    {
	    	public void run() 
	    	{
	    		// onAppPause stopped loading and took the listener off; a new request sets it again.
	    		startAdMobAdRequests();
	    		if(m_AdVisible)
	    		{
	    			displayAdMobAd();
	    		}
	    	}
	    });
	}
	
	/**
	 * Stays 1 after the ad opened a screen or left the app, until resetAdClicked is called.
	 */
	public int wasAdClicked()
	{
		return (m_AdClicked) ? 1 : 0;
	}
	
	public void resetAdClicked()
	{
		m_AdClicked = false;
	}
	
	public int isAdVisible()
	{
		return (m_AdVisible) ? 1 : 0;
	}
	
	/**
	 * This call also has a side effect: when no ad has loaded, it marks the AdMob view hidden and
	 * makes it invisible. The view then stays hidden, even through onReceiveAd, until
	 * displayAdMobAd sets the flag again.
	 */
	public int isAdReady()
	{
		int adReady = ((m_AdMobAdReady) ? 1 : 0);
		if(!m_AdMobAdReady)
		{
			m_AdMobAdVisible = false;
			if(m_AdMobAdView != null)
			{
				m_AdMobAdView.setVisibility(View.INVISIBLE);
			}
		}
		return adReady;
	}
	
	public int getAdWidth()
	{
		// Stays 0 unless a view exists and an ad has loaded; otherwise it is the view's laid-out
		// width in pixels.
		int adWidth = 0;
		if(m_AdMobAdView != null)
		{
			if(m_AdMobAdReady)
			{
				adWidth = m_AdMobAdView.getWidth();
			}
		}
		return adWidth;
	}
	
	public int getAdHeight()
	{
		int adHeight = 0;
		if(m_AdMobAdView != null)
		{
			if(m_AdMobAdReady)
			{
				adHeight = m_AdMobAdView.getHeight();      
			}
		}
		return adHeight;
	}
	
	public void CON(String message)
    {
    }
	
	// ad mob interfaces
	private RelativeLayout.LayoutParams getLayoutParams(AdPosition adPosition)
	{
		// Wrap-content params aligned to the position: the TOP_ values pin to the top edge and
		// then to the left, the horizontal center or the right, while CENTER centers both ways.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch(adPosition)
		{
		case TOP_LEFT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case TOP_CENTER:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case TOP_RIGHT:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case CENTER:
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		default:
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		}
		return lp;
	}
	
	private void updateAdPosition()
	{
		RelativeLayout.LayoutParams lp = getLayoutParams(m_AdPosition);
		m_AdMobAdView.setLayoutParams(lp);
	    // Visibility follows m_AdMobAdVisible, so an ad that loads while display is off stays
	    // invisible.
	    m_AdMobAdView.setVisibility(((m_AdMobAdVisible) ? View.VISIBLE : View.INVISIBLE));
	}
	
	private void displayAdMobAd()
	{
		CON("displayAdMobAd ");
		
		m_AdMobAdVisible = true;
		// The first call creates the view and sends a request, and the view is positioned again
		// only when onReceiveAd fires. Later calls reposition and show the existing view at once.
		if(m_AdMobAdView == null)
		{
	    	createAdMobAd();
    		startAdMobAdRequests();
	    }
	    else
	    {
	    	updateAdPosition();
	    }
	}
	
	private void startAdMobAdRequests() 
	{
	    if (m_AdMobAdView != null) 
	    {
	      	CON("requestAdMobAd - sending new ad request.");
	      		
	      	AdRequest request = new AdRequest();
	      	m_AdMobAdView.loadAd(request);
	      	m_AdMobAdView.setAdListener(this);
	    }	
	    else
	    {
	    	CON("requestAdMobAd - adMobView does not exist, can's send ad request.");
	    }
	}
    	
	private void stopAdMobAdRequests() 
	{
	    if (m_AdMobAdView != null) 
	    {
	      m_AdMobAdView.stopLoading();
	      m_AdMobAdView.setAdListener(null);
	    }	
	}
	
	private void createAdMobAd()
	{
		CON("createAdMobAd - creating adMobView");
	   	
		// Any existing view is removed and destroyed first, so the layout holds one ad view at
		// most.
		if(m_AdMobAdView != null)
	    {
	    	destroyAdMobAd();
	    }
	    	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    m_MainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    float width  = metrics.widthPixels;
	    float height = metrics.heightPixels;
	    
	    AdSize adSize = AdSize.BANNER;
	    // For example, a 1280x800 or 800x1280 display gets IAB_LEADERBOARD, while 1024x600 fails
	    // both tests and keeps BANNER.
	    if(((width >= 1280) && (height >= 800)) || ((width >= 800) && (height >= 1280)))
	    {
	    	adSize = AdSize.IAB_LEADERBOARD;
	    }
	    
	    m_AdMobAdView = new AdView(m_MainActivity, adSize, "YOUR_ADMOB_PUBLISHER_ID");
	    RelativeLayout.LayoutParams lp = getLayoutParams(m_AdPosition);
	    m_MainLayout.addView(m_AdMobAdView, lp);
    }
    
	private void hideAdMobAd()
	{
		CON("hideAdMobAd");
		
		if(m_AdMobAdView != null)
		{	
			CON("hideAdExecute - hiding ad");
			m_AdMobAdVisible = false;
			m_AdMobAdView.setVisibility(View.INVISIBLE);
	    }	
	}
	
	private void destroyAdMobAd()
    {
    	CON("destroyAdView");
    	
    	if(m_AdMobAdView != null)
    	{
	        m_AdMobAdVisible = (m_AdMobAdView.getVisibility() == View.VISIBLE);
	    	m_MainLayout.removeView(m_AdMobAdView);
	    	m_AdMobAdView.destroy();
	        m_AdMobAdView = null;
	        m_AdMobAdVisible = false;
	    }
    }
   	
    @Override
	public void onDismissScreen(Ad ad) 
    {
    	CON("admob - onPresentScreen");
	}
    
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) 
	{
		// A failed load marks the ad not ready, so the next isAdReady call hides the view.
		m_AdMobAdReady = false;
	}
	
	@Override
	public void onLeaveApplication(Ad ad) 
	{
		CON("admob - onLeaveApplication");
		// Leaving the app and opening a full-screen page both count as a click for wasAdClicked.
		m_AdClicked = true;
	}
	
	@Override
	public void onPresentScreen(Ad ad) 
	{
		CON("admob - onPresentScreen");
		m_AdClicked = true;
	}
	
	@Override
	public void onReceiveAd(Ad ad) 
	{	
		// Now that an ad has loaded, apply the stored position and the wanted visibility.
		m_AdMobAdReady = true;
		updateAdPosition();
	}
}
