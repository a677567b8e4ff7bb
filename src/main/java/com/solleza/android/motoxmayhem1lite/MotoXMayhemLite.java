/*
 * Hosts the game. onCreate builds a GameGLSurfaceView inside an AbsoluteLayout, wires it to a
 * NativeInterfaceImpl, the MotoXMayhemRenderer and MotoXMayhemAudio, and adds a hidden banner ad.
 * While the activity is started, a timer asks the GL view to render every 32 ms. Lifecycle
 * callbacks forward pause, resume, stop and destroy to the GL view, the audio and the native code.
 * The public ad methods post their work to the UI thread, and location fixes are attached to ad
 * requests. m_Finish marks a real exit, which changes how onResume and onDestroy behave.
 */
package com.solleza.android.motoxmayhem1lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;
import com.solleza.android.opengl.GameGLSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class MotoXMayhemLite extends Activity implements LocationListener  {
	
	/**
	 * Where createAd places a new banner; NUM_POSITIONS is a count, not a place.
	 */
	public enum AdPosition {
		TOP_LEFT,
		CENTER,

		NUM_POSITIONS
	}
	
	private MotoXMayhemRenderer m_Renderer;
	private MotoXMayhemAudio m_SoundManager;
	private NativeInterfaceImpl m_NativeInterface;
	private GameGLSurfaceView  m_GLView;
	private AbsoluteLayout     m_Layout;
	private AdView             m_AdView;
	/**
	 * The screen size in pixels, read once in onCreate and used to center the banner.
	 */
	private float              m_ScreenW;
	private float              m_ScreenH;
	private Timer              m_Timer;
 	private LocationManager    m_LocationManager;
	private Activity           m_Activity;
	private String             m_LocationBestProvider;
	private Location           m_Location;
	/**
	 * Counts fixes since the last resume; after three the listener is removed.
	 */
	private int                m_NumLocationUpdates;
	
	private Handler mHandler;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Holds the licensing error code's name, or null after a plain allow or deny; onCreateDialog
	 * picks its wording from it.
	 */
	private String                 mLicensingError;
	private static final String    BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[]    SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Set by Back, SetWantToExit or RequestFinish; onResume and onDestroy read it.
	 */
	private boolean                m_Finish = false;
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// With no error code the license was denied outright; otherwise verification failed, and
		// the message also asks for a network connection. Neither dialog can be cancelled, and
		// both buttons finish the activity.
		if (mLicensingError == null)
		{
			return new AlertDialog.Builder(this).setTitle("Application Not Licensed").setCancelable(false).setMessage("Unable to verify application license. Please purchase the application from the Android Market").setPositiveButton("Buy App", new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface dialog, int which) 
				{
					// Opens this package's store page before finishing.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));             																				
					startActivity(marketIntent);																									
					finish();																													
				}
			}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					finish();
				}
			}).create();
		}
		else
		{
			return new AlertDialog.Builder(this).setTitle("License Verification Failed").setCancelable(false).setMessage("Unable to verify application license. If you already purchased the application please enable network connection, otherwise purchase it from the Android Market").setPositiveButton("Buy App", new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));             																				
					startActivity(marketIntent);																									
					finish();																													
				}
			}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					finish();
				}
			}).create();
		}
	}
	
	public void toast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
		
	/**
	 * License callbacks may arrive off the UI thread, so the result is posted through the Handler
	 * made in onCreate.
	 */
	private void displayResult(final String result) {
		mHandler.post(new Runnable() {
			public void run() {
				CON(result);
			}
		});
	}
	
	/**
	 * A logging hook around the lifecycle callbacks; its body is empty, so the calls do nothing.
	 */
	public void CON(String string){
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() 
		{		
			if (isFinishing()) 
			{
				// Don't update UI if Activity is finishing.
				return;
			}			
			displayResult("allow");
		}

		public void dontAllow() 
		{			
			if (isFinishing()) 
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			displayResult("dont allow");
		}

		public void applicationError(ApplicationErrorCode errorCode) 
		{
			// The error name is stored before dontAllow so that onCreateDialog can tell a failed
			// check from a denial.
			mLicensingError = errorCode.name();
			dontAllow();
		}
	}
	
	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	/**
	 * Inverts each byte, writes it in signed decimal and drops the first character. For an ASCII
	 * byte, ~b is negative, so the minus sign is what is dropped: 'A' (65) becomes -66 and then
	 * "66", and byte 0 becomes "-1" and then "1".
	 */
	public static String getHexStringMangled(byte[] b) throws Exception 
	{
		String result = "";
		for (int i=0; i < b.length; i++) 
		{
			byte mangledUserIDbyte = (byte)~b[i];
			result += Integer.toString( mangledUserIDbyte ).substring( 1 );
		}
		return result;		
	}
	
	/**
	 * Falls back to a string built from the ANDROID_ID setting when there is no telephony ID.
	 * Returns "0" if anything throws.
	 */
	public  String GetDeviceID(){
		String result = "";
		try
		{
			TelephonyManager  mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      String userID = null;

      if (mTelephonyMgr != null) 
      {
      	userID = mTelephonyMgr.getDeviceId();
			}
      if(userID == null)
      {
      	userID = "BADOLD" + "_" +android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
      }	
      // getBytes uses the platform's default charset, so the mangled string depends on it.
      byte[] b = userID.getBytes();
			String userIDhex = getHexStringMangled(b);
			result += userIDhex;
		}
    catch(Exception e)
    {
    	result = "0";
    }
    return result;
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    		CON("LIFECYCLE >ONCREATE()");
        super.onCreate(savedInstanceState);
                
      
        //*************** GET LOCATION 
        m_Location = null;
        m_NumLocationUpdates = 0;
        m_LocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // No criteria are set, and false lets a disabled provider be chosen. The last known
        // location may be null, in which case requestAd sends none.
        m_LocationBestProvider = m_LocationManager.getBestProvider(criteria, false);
        m_Location = m_LocationManager.getLastKnownLocation(m_LocationBestProvider);
                   
        
        //******************LICENSE STUFF******************************
        
        m_Activity = this;
		
        mLicensingError = null;
        // Construct the LicenseCheckerCallback. The library calls this when done.
		mHandler = new Handler();
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        	
				DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_ScreenW = dm.widthPixels;
        m_ScreenH = dm.heightPixels;
				setTitle("Moto X Mayhem");
        m_GLView = new GameGLSurfaceView(this);
        m_Layout = new AbsoluteLayout(this);       
        // The renderer and the audio take the native interface, which in turn takes the GL view,
        // so this construction order is needed.
        m_NativeInterface = new NativeInterfaceImpl(this, m_GLView);
        m_Renderer = new MotoXMayhemRenderer(this, m_NativeInterface);
        m_SoundManager = new MotoXMayhemAudio();
       
        m_Layout.addView(m_GLView);
        m_GLView.setAbstractRender(m_Renderer);
        m_GLView.setNativeInterface(m_NativeInterface);
        setContentView(m_Layout);
        
        // Registers the audio with the native interface so native code can drive sounds.
        m_SoundManager.initSounds(this, m_NativeInterface);
        // The volume keys then change the music stream that both music and effects use.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        
        m_Timer = null;
        m_AdView = null;
        
        // The first banner sits at the top left, hidden until a display method shows it.
        createAd(AdPosition.TOP_LEFT);
        
        CON("LIFECYCLE <ONCREATE()");
    }
    
    /**
     * Returns 1 once the banner has loaded an ad and 0 otherwise; an unloaded banner is also
     * hidden here.
     */
    public int isAdReady()
    {
    	int ret  = 0;
    	
    	if(m_AdView != null)
    	{
    		if(m_AdView.isReady())
    		{
    			ret = 1;
    		}
    		else
    		{
    			m_AdView.setVisibility(View.INVISIBLE);
    		}
    	}
 
    	return ret;
    }
    
    public void displayAdCenter()
    {
    	// May be called from the game's threads; the view changes must run on the UI thread, so
    	// the work is posted there.
    	runOnUiThread(new Runnable() 
		{    		
			public void run() 
			{
				displayAdCenterExecute();
			}	
		});
    }    
    
    public void displayAdUpperLeft()
    {
    	runOnUiThread(new Runnable() 
		{    		
			public void run() 
			{
				displayAdUpperLeftExecute();
			}	
		});
    }
    
    public void refreshAd()
    {
    	runOnUiThread(new Runnable() 
		{    		
			public void run() 
			{
				refreshAdExecute();
			}	
		});
    }
    
    public void hideAd()
    {
    	runOnUiThread(new Runnable() 
		{    		
			public void run() 
			{
				hideAdExecute();
			}	
		});
    }
    
    private void displayAdCenterExecute()
    {
    	if (m_AdView != null)
		  {
    		// Centers the banner using its current size. For example, on a 480x800 screen with a
    		// 320x50 banner, x = 240 - 160 = 80 and y = 400 - 25 = 375.
    		int newX = (int) (m_ScreenW/2.0f) - (m_AdView.getWidth()/2);
    		int newY = (int) (m_ScreenH/2.0f) - (m_AdView.getHeight()/2);
    		// Re-adding the banner with new LayoutParams moves it to the new x and y.
    		m_Layout.removeView(m_AdView);
    		m_Layout.addView(m_AdView, new AbsoluteLayout.LayoutParams(
    				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, newX, newY));
		  } 
    	else
    	{
    		// With no banner, a centered one is created; it is then made visible below.
    		createAd(AdPosition.CENTER);
    	}
	
    	m_AdView.setVisibility(View.VISIBLE);
    }
    
    private void displayAdUpperLeftExecute()
    {
    	if (m_AdView != null)
		  {
    		int newX = 0;
    		int newY = 0;
    		m_Layout.removeView(m_AdView);
    		m_Layout.addView(m_AdView, new AbsoluteLayout.LayoutParams(
    				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, newX, newY));
		  } 
    	else
    	{
    		createAd(AdPosition.TOP_LEFT);
    	}
	
    	m_AdView.setVisibility(View.VISIBLE);
    }    
    
    private void requestAd()
    {
    	if (m_AdView != null)
		  {
    		// Initiate a generic request to load it with an ad
    		AdRequest request = new AdRequest();
    		// The last fix from onLocationChanged, or the last known location from onCreate, goes
    		// with the request when there is one.
    		if(m_Location != null)
    		{
    			request.setLocation(m_Location); 
    		}
    		m_AdView.loadAd(request);
    	}
    }
    
    private void createAd(AdPosition position)
    {
    	// Each call makes a standard banner, adds it to the layout, starts loading it, and leaves
    	// it invisible until a display method shows it.
    	m_AdView = new AdView(m_Activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    	 
    	int x = 0;
    	int y = 0;
    	
    	if(AdPosition.CENTER == position)
    	{
    		x = (int) (m_ScreenW/2.0f) - (m_AdView.getWidth()/2);
    		y = (int) (m_ScreenH/2.0f) - (m_AdView.getHeight()/2);
    	}
    	else if(AdPosition.TOP_LEFT == position)
    	{
    		x = 0;
    		y = 0;
    	}
    	
    	m_Layout.addView(m_AdView, new AbsoluteLayout.LayoutParams(
    			AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
    	// The ad loads while the banner is still hidden.
    	requestAd();
    	m_AdView.setVisibility(View.INVISIBLE);
    }
    
    private void refreshAdExecute()
    {
    	requestAd();
    }
    
    private void hideAdExecute()
    {
    	if (m_AdView != null)
		  {
			  m_AdView.setVisibility(View.INVISIBLE);
		  } 
    }
   
    
    /**
     * The banner is removed from the layout before it is destroyed. Nulling it makes the other
     * null checks skip it.
     */
    private void destroyAdView()
    {
    	if (m_AdView != null)
		  {
    		m_Layout.removeView(m_AdView);
    		m_AdView.destroy();
			  m_AdView = null;
		  }      	
    }
    
   
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
		  super.onConfigurationChanged(newConfig);
    }
    
    public void SurfaceCreatedCB()
    {
    	//Wait till the surface has been is created to set the rendermode to RENDERMODE_WHEN_DIRTY
    	m_GLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	// onResume sets m_NeedResume when not exiting; the resume is queued so that it runs on the
    	// GL thread.
    	if (m_NeedResume)
    	{
    		m_GLView.queueEvent(new Runnable() {
    			public void run() {
    				m_Renderer.SystemResume();
    			}
    		});
    	}
    }
    @Override
    protected void onStart(){
    		CON("LIFECYCLE >ONSTART()");
        super.onStart();
        
      // A new Timer is made on each start, because onStop cancels the old one and a cancelled
      // Timer can't schedule tasks.
      m_Timer = new Timer();
      // After a 1000 ms delay, a frame is requested every 32 ms, about 31 a second; under
      // RENDERMODE_WHEN_DIRTY these requests drive drawing.
      m_Timer.schedule(new TimerTask() {
   			@Override
   			public void run() {   				
   				m_GLView.requestRender();
   			}   			
   		}, 1000, 32);
      
      CON("LIFECYCLE <ONSTART()");
    }
    
    @Override
    protected void onStop()
    {
    		CON("LIFECYCLE >ONSTOP()");
    		super.onStop();
        // Render requests stop before the native stop call.
        m_Timer.cancel();
        m_Timer = null;
        m_NativeInterface.ISystemStop();
        CON("LIFECYCLE <ONSTOP()");
    }
    
    boolean              m_NeedResume  = false;
    @Override
	protected void onPause() {
    	  CON("LIFECYCLE >ONPAUSE()");
		super.onPause();	
		// Location updates stop while paused, and the count restarts so the next resume listens
		// for three more fixes.
		m_LocationManager.removeUpdates(this);
		m_NumLocationUpdates = 0;
		m_GLView.onPause();
		// Sound is muted only once the renderer reports that its native side exists.
		if(null != m_Renderer && m_Renderer.IsNativeCreated())
		{			
			m_SoundManager.OnPause();
		}
		CON("LIFECYCLE <ONPAUSE()");
	}   
 
    @Override
	protected void onResume() {	
    	  CON("LIFECYCLE >ONRESUME()");
    	  // The flag is set before the GL view resumes, so SurfaceCreatedCB sees it when the
    	  // surface is created again.
    	  if(!m_Finish && m_Renderer != null)
    	  {
    	  	m_NeedResume = true;
				}
        super.onResume();        
        // Asks for fixes no more often than every 2000 ms or 1 m of movement.
        m_LocationManager.requestLocationUpdates(m_LocationBestProvider, 2000L, 1.0f, this);
        m_GLView.onResume();
				if(!m_Finish && m_Renderer != null)
				{        
					CON("LIFECYCLE >m_SoundManager.OnResume()");
      		m_SoundManager.OnResume();      	  
      		CON("LIFECYCLE <m_SoundManager.OnResume()");

				}
      
      // If an exit was requested, a resume finishes at once.
      if(m_Finish)
      {
      	finish();
      }

      CON("LIFECYCLE <ONRESUME()");
	}
    
    /**
     * Marks a real exit, so that onDestroy queues native teardown and kills the process.
     */
    public void SetWantToExit(){
			m_Finish = true;
			finish();
		}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret = true;
    	// Volume keys go to the system, Back is left for onKeyUp, and every other key is passed to
    	// native code. Returning true marks the key as handled.
    	if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || 
					KeyEvent.KEYCODE_VOLUME_UP == keyCode) 
			{
			  ret = super.onKeyDown(keyCode, event);
			}    	
    	else if (KeyEvent.KEYCODE_BACK != keyCode) 
    	{
    	  m_NativeInterface.IInputKeyDown(keyCode);
    	}
    	return ret;
    }  
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	boolean ret = true;
    	if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || 
    			KeyEvent.KEYCODE_VOLUME_UP == keyCode) 
			{
			  ret = super.onKeyDown(keyCode, event);
			} 
    	else if (KeyEvent.KEYCODE_BACK == keyCode) 
    	{
	  		// Releasing Back is a real exit, the same as RequestFinish.
	  		m_Finish = true;
				finish();
			}
    	else 
			{
    		m_NativeInterface.IInputKeyUp(keyCode);
			}
  		return ret;
    }
   
    @Override
    protected void onDestroy(){
    	  CON("LIFECYCLE >ONDESTROY()");
        // The banner is destroyed before the activity's own teardown, and Cleanup then runs on
        // either path.
        destroyAdView();
        super.onDestroy();
        m_Renderer.Cleanup();
         
        
        // Only on a real exit, the native teardown is queued on the GL thread and given 500 ms
        // before the sounds are freed and the process is killed; otherwise the sounds are freed
        // at once.
        if(m_Finish)
        {
        	m_GLView.queueEvent(new Runnable() {
						public void run() {
							m_Renderer.SystemDestroy();
						}
					});
        	try {
						Thread.sleep(500);
					} catch (Exception e) {}
        	
        
        	m_SoundManager.termSounds();
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
        	m_SoundManager.termSounds();
        }
        
        CON("LIFECYCLE <ONDESTROY()");
     
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

    }
		
	/**
	 * Each fix is stored and a new ad is requested with it.
	 */
	public void onLocationChanged(Location location) 
	{		
		m_Location = location;
		m_NumLocationUpdates++;
		// Counts 1 and 2 keep listening; on the third fix updates are removed.
		if (2 < m_NumLocationUpdates)
		{
			m_LocationManager.removeUpdates(this);
		}		
		refreshAdExecute();
	}

	public void onProviderDisabled(String provider) 
	{
	}

	public void onProviderEnabled(String provider) 
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	/**
	 * Marks a real exit and finishes, so onResume and onDestroy take their exit paths.
	 */
	public void RequestFinish() {
		m_Finish = true;
		finish();	
	}
}
