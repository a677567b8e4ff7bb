/*
 * Shows a local HTML page in a full-screen WebView with an exit button over a RelativeLayout, and
 * reports back to the native interface. LoadHtmlPage builds the WebView and button and starts
 * loading, SetVisible adds them to or removes them from the layout, and DestroyHtmlPage hides and
 * releases them. The OnMainThread variants post these calls to the UI thread and pass their
 * argument through a field that the posted task reads when it runs. Page finish, load errors and
 * exit-button clicks are forwarded to the native interface.
 */
package com.solleza.android.motoxmayhem1lite;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;

public class MoreGamesWebView extends WebViewClient implements View.OnClickListener
{
	private WebView             mWebView;
	private ImageButton         mButton; 
	private RelativeLayout      mMainLayout;
	private MotoXMayhemLite     mContext;
	
	private NativeInterfaceImpl m_NativeInterface;
	
	private boolean     mVisible     = false;
	private boolean     mVisibleTemp = false;
	
    private String mHtmlUrl;
	
	MoreGamesWebView(MotoXMayhemLite context, RelativeLayout RelLayout, NativeInterfaceImpl nativeInterface)
	{
		mContext         = context;
		mMainLayout      = RelLayout;
		m_NativeInterface = nativeInterface;
		mWebView         = null;
	}
	
	/**
	 * Builds the views but does not add them to the layout, since SetVisible(true) does that. It
	 * returns true even when loading later fails, because failures arrive through onReceivedError
	 * instead.
	 */
	public boolean LoadHtmlPage(String htmlAddress)
	{
		mButton = new ImageButton(mContext);
		mButton.setImageResource(R.drawable.menu_moregames_webview_exit_right);
		mButton.setPadding(0, 0, 0, 0);
		mButton.setBackgroundDrawable(null);
		
		mWebView = new WebView(mContext);
		mWebView.setWebViewClient(this);
		
		
		boolean froyo = false;
		
		if((m_NativeInterface.IGetExternalStorageAvailable(1)) == 1) 
		{
			froyo = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
			
			if(froyo)
			{
				String path     = mContext.getExternalFilesDir(null).getAbsolutePath();
				String fullPath = "file:///" + path + "/" + htmlAddress;
				mWebView.loadUrl(fullPath);
			}	 
			else
			{
				String path     = Environment.getExternalStorageDirectory().getAbsolutePath();
				String fullPath = "file:///" + path + "/Android" + "/data" + "/com.solleza.android.motoxmayhem1lite/files/" + htmlAddress;
				mWebView.loadUrl(fullPath);
			}
		}
		else
		{
			String path     = mContext.getFilesDir().getAbsolutePath();
			String fullPath = "file:///" + path + "/" + htmlAddress;
			mWebView.loadUrl(fullPath);
		}

		return true;
	}
       
    public void DestroyHtmlPage()
    {
    	// Hiding first takes both views out of the layout before the WebView is destroyed.
    	SetVisible(false);
    	
		if(mWebView != null)
		{
			mWebView.destroy();
		}
						
		mButton = null;
		mWebView = null;
    }
		
	public void SetVisible(boolean visible)
	{
		if(mWebView != null)
		{
			// A show request while already visible changes nothing. Calling remove on views not in
			// the layout has no effect.
			if((!mVisible) && (visible))
			{
		        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		        mMainLayout.addView(mWebView, wlp);
		        
		        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        blp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        mMainLayout.addView(mButton, blp);
		        
		        // The button listens for clicks only while it is in the layout, and hiding clears
		        // the listener again.
		        mButton.setOnClickListener(this);
			}
			else if (!visible)
			{
				mButton.setOnClickListener(null);
				
				mMainLayout.removeView(mWebView);
				mMainLayout.removeView(mButton);
			}
			
			mVisible = visible;
		}	
	}
	
	public void LoadHtmlPageOnMainThread(String htmlUrl)
	{
		mHtmlUrl = htmlUrl;
		mContext.runOnUiThread(new Runnable() 
	    {
			@Override
	    	public void run() 
	    	{
				LoadHtmlPage(mHtmlUrl);
	    	}
	    });
	}
	
	public void DestroyHtmlPageOnMainThread()
	{
		mContext.runOnUiThread(new Runnable() 
	    {
			@Override
	    	public void run() 
	    	{
				DestroyHtmlPage();
	    	}
	    });
	}
	
	public void SetVisibleOnMainThread(boolean visible)
	{
		mVisibleTemp = visible;
		mContext.runOnUiThread(new Runnable() 
	    {
			@Override
	    	public void run() 
	    	{
				SetVisible(mVisibleTemp);
	    	}
	    });
	}

	@Override
	public void onClick(View view) 
	{
		m_NativeInterface.IOnMoreGamesWebViewBackButton();
	}
	
	@Override 
	public void onPageFinished(WebView view, String url)
	{
		m_NativeInterface.IOnMoreGamesWebViewLoadFinish();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		m_NativeInterface.IOnMoreGamesWebViewLoadFailed();
	}
}
