/*
 * Plays the game's audio through two MediaPlayer music slots in mMusic and SoundPool sound
 * effects, whose playing stream IDs are kept in mStreamId. initSounds must run before any other
 * call, because it creates the SoundPool and AudioManager and registers this object with the
 * native interface. Callers then use the Create, Play, Stop and Destroy methods with slot indices
 * or sample IDs. OnPause and OnResume adjust volumes, and termSounds frees everything.
 */
package com.solleza.android.motoxmayhem1lite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;

public class MotoXMayhemAudio {
	protected NativeInterfaceImpl m_NativeInterface;
	/**
	 * Holds the stream ID last started for each sound index, with -1 meaning none. There are 20
	 * slots, matching the pool's 20 streams, so a sound index must be below 20.
	 */
	protected int[]        mStreamId; 
	/**
	 * A null entry is a free slot for CreateStream.
	 */
	protected MediaPlayer[] mMusic;
	private Context mContext;
	private SoundPool mSoundPool;
	private AudioManager  mAudioManager;
	
	public MotoXMayhemAudio(){
		// Every slot starts at -1 so that termSounds and OnPause skip sounds that never played.
		mStreamId = new int[20];    
		mMusic    = new MediaPlayer[2];
		mMusic[0] = null;
		mMusic[1] = null;
		for(int i = 0; i < mStreamId.length; i++){
			mStreamId[i] = -1;
		}
	}
	
	public void CON(String string){
	}
	public void initSounds(Context theContext, NativeInterfaceImpl nativeInterface) 
	{
		m_NativeInterface = nativeInterface;
		m_NativeInterface.SetSound(this);
		mContext = theContext;
		// Sounds use the music stream, which the activity's volume keys control.
		mSoundPool =  new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
	}

	
	public void termSounds() 
	{
		// Each player is stopped, released and nulled before the pool is released.
		for(int i = 0; i < mMusic.length; i++){  
			if (mMusic[i] != null){
  			mMusic[i].stop();
  			mMusic[i].release();
    		mMusic[i] = null;
			}
		}
    	
    	for(int i = 0; i < mStreamId.length; i++){    		
			if (mStreamId[i] != -1){
				mSoundPool.stop(mStreamId[i]);
				mStreamId[i] = -1;
			}
    	}
    	
		// After this the pool can't load or play until initSounds runs again.
		mSoundPool.release();
	}
	public int GetResourceID(String filename)
	{
		// getIdentifier returns 0 when there is no raw resource with this name.
		int resID = mContext.getResources().getIdentifier(filename,  "raw",  "com.solleza.android.motoxmayhem1lite");
		return resID;
	}
	
	public int CreateStream(int resourceID)
	{
		int streamIndex = -1;
		try
    	{ 
			
  		// The first null slot is taken; if both slots are in use, -1 is returned and nothing is
  		// created.
  		for (int i = 0; i < mMusic.length; i++){
  				if(mMusic[i] == null){
    				streamIndex = i;
    				break;
  				}
  		}

  		if (streamIndex != -1){
  			mMusic[streamIndex] = MediaPlayer.create(mContext, resourceID);
  		}

    	}
    	catch (Exception e) 
    	{ 
    		e.printStackTrace(); 
    	}
 	 	return streamIndex;
	}
	
	public void DestroyStream(int streamIndex)
	{
  	// -1 from a failed CreateStream is ignored; the released slot becomes free.
  	if(streamIndex != -1){ 		
  		try
      {         
    	  mMusic[streamIndex].release();
    	  mMusic[streamIndex] = null;
      }
      catch (Exception e) 
      { 
     	  e.printStackTrace(); 
      }
  	}
	}
		
	public void StopStream(int streamIndex)
	{
  	if (streamIndex != -1){
  		try
        {         
      	  mMusic[streamIndex].stop();
      	  // A stopped player must be prepared again before PlayStream can start it.
      	  mMusic[streamIndex].prepare();
        }
        catch (Exception e) 
        { 
       	  e.printStackTrace(); 
        }
  	}		
	}
	
	public void PlayStream(int streamIndex, int streamLoop)
	{
		if (streamIndex != -1){
		  	try
	      { 
	  			mMusic[streamIndex].start();
	        // Looping is set after start, so a nonzero streamLoop makes the playing track repeat.
	        mMusic[streamIndex].setLooping(streamLoop != 0);
	      }
	      catch (Exception e) 
	      { 
	     	   e.printStackTrace(); 
	      }
		}
	}
	public void SetStreamVolume(int streamIndex, float vol)
	{
			// There is no -1 check or catch, so the index must name a live player.
			mMusic[streamIndex].setVolume(vol, vol);		
	}
	
	public int CreateSound(int resourceID)
	{ 
		int soundIndex = -1 ; 
		try
	  { 
			// The SoundPool sample ID returned here is the soundIndex the other sound methods
			// take.
			soundIndex = mSoundPool.load(mContext, resourceID, 1);
		}
	  catch (Exception e) 
	  { 
	  	e.printStackTrace(); 
	  } 				
		return soundIndex;
	}
	
	public void DestroySound(int soundIndex)
	{
  	try
    {         
    	mSoundPool.unload(soundIndex);
    }
    catch (Exception e) 
    { 
    	e.printStackTrace(); 
    }
	}		

	public void StopSound(int soundIndex)
	{
		try
    {         
			mSoundPool.stop(mStreamId[soundIndex]);
			mStreamId[soundIndex] = -1;
    }
    catch (Exception e) 
    { 
    	e.printStackTrace(); 
    }
	}
	
	public void PlaySound(int soundIndex, int looped)
	{
		try
    { 
			// The current STREAM_MUSIC volume index, scaled to SoundPool's 0..1 range, is the left
			// and right volume.
			float ivolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  		// A loop value of -1 repeats until stopped, and 0 plays once. For example, a volume index
  		// of 9 of 15 plays at 0.6; the stream ID is kept for StopSound and the setters.
  		mStreamId[soundIndex] = mSoundPool.play(soundIndex, ivolume, ivolume, 1, 
  				looped != 0 ? -1 : 0, 
  				1.0f);
    }
    catch (Exception e) 
    { 
  	  e.printStackTrace(); 
    }
		
	}
	
	public void SetSoundVolume(int soundIndex, float vol)
	{
		mSoundPool.setVolume(mStreamId[soundIndex], vol, vol);
	}
				
	public void SetSoundRate(int soundIndex, float rate)
	{
		mSoundPool.setRate(mStreamId[soundIndex], rate);
	}
	
	public void OnPause()
	{
  			// Mutes rather than stops, so playback keeps its position.
  			for(int i = 0; i < mStreamId.length; i++){
    			if (mStreamId[i] != -1){
    				mSoundPool.setVolume(mStreamId[i], 0, 0);
    			}
    		}
  			  			
    		for(int i = 0; i < mMusic.length; i++){  
    			if (mMusic[i] != null){
    				mMusic[i].setVolume(0, 0);
    			}
    		}
	}
	
	public void OnResume()
	{
  	// Music returns at a fixed half volume, not at its level before OnPause.
  	final float ivolume = 0.5f;
		for(int i = 0; i < mMusic.length; i++){  
  			if(mMusic[i] != null ){
  				mMusic[i].setVolume(ivolume, ivolume);
  			}
		}
	}
}
