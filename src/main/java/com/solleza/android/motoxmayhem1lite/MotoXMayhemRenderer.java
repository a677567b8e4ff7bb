/*
 * Runs an OpenGL ES renderer that drives a native game engine and serves that engine's input and
 * file requests. The constructor links this renderer to the native interface and starts
 * accelerometer updates. The first onSurfaceCreated creates the native system, onSurfaceChanged
 * sets a rotated 2D projection and reports the screen size, and each onDrawFrame runs one native
 * update, which SystemDestroy waits on. The file methods give native code integer handles. Names
 * prefixed "res:" map to drawable resources and names prefixed "and:" map to the app's external
 * files directory; read data goes back through IFileReadResult from one shared buffer.
 */
package com.solleza.android.motoxmayhem1lite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MotoXMayhemRenderer implements GLSurfaceView.Renderer, SensorEventListener {
	protected NativeInterfaceImpl m_NativeInterface;

	/**
	 * Ensures native creation runs once per renderer, even when the GL surface is recreated.
	 */
	protected boolean 			mNativeSystemCreated = false;

	/**
	 * These two fields hold swapped sizes: m_ScreenW takes the surface height and m_ScreenH the
	 * width, so native code gets landscape dimensions.
	 */
	protected float 			m_ScreenW;
	protected float 			m_ScreenH;

	protected GL10              gl;
	protected SensorManager     mSensorManager;
	protected MotoXMayhemLite   mContext;

	public long                 g_LastUpdateTime = 0;
	public long                 g_JavaTime = 0;

	/**
	 * True only while ISystemUpdate runs on the render thread; SystemDestroy polls it before
	 * tearing the native system down.
	 */
	public boolean              mInUpdate = false;

	public MotoXMayhemRenderer(MotoXMayhemLite context, NativeInterfaceImpl nativeInterface) {
		//
		// need this so native side can get a reference to this java object
		//
		m_NativeInterface = nativeInterface;
		m_NativeInterface.SetRenderer( this );

		mContext = context;

		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		// Sensor updates begin here and stop only when Cleanup unregisters every sensor held by
		// this listener.
		RegisterAccelerometer();
    }

	public boolean IsNativeCreated() {
		return mNativeSystemCreated;
	}
 	
	public void Cleanup() {
		UnregisterSensors();
	}

	void RegisterAccelerometer() {
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first listed accelerometer is used; with none present, no listener is
		// registered and native code gets no tilt input.
		if (!sensors.isEmpty()) {
			Sensor accelerometer = sensors.get(0);
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	void UnregisterSensors() {
		mSensorManager.unregisterListener(this); 
	}

	// class debugging prints; output is disabled.
	public void CON(final String message) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The raw x, y and z values are passed on unchanged, in device axes, not in the
			// rotated view's axes.
			m_NativeInterface.IInputAccelerometer(event.values[0], event.values[1], event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void RenderDebug(int posx, int posy, String str) {
	}
	
	public void onDrawFrame(GL10 gl)  {
	try {
		mInUpdate = true;

		m_NativeInterface.ISystemUpdate();
		
		mInUpdate = false;
    } catch (Exception e) {
    	CON(">>>>>>>>>>>>> EXCEPTION COUGHT >>>>>>>>>>>>>>>>>>>>>");
		e.printStackTrace();
    }
    }

	public void SystemDestroy()	{
		
		// wait up to about a second for a running update to finish
		int count = 0;
		// Up to 1000 sleeps of 1 ms, so about one second or more; the native system is destroyed
		// afterwards even if the update has not finished.
		while (mInUpdate == true && count < 1000) {
			try {
				Thread.sleep(1);
			}
			catch( Exception e ){}
			++count;
		}

		try {
			m_NativeInterface.ISystemDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SystemResume() {
		CON("LIFECYCLE >ISystemStop()");
		// Stopping before starting means native code restarts from a stopped state, whether or not
		// it was already running.
		m_NativeInterface.ISystemStop();
		CON("LIFECYCLE <ISystemStop()");

		CON("LIFECYCLE >ISystemStart()");
		m_NativeInterface.ISystemStart();
		CON("LIFECYCLE <ISystemStart()");
	}
	
	public void onSurfaceCreated(GL10 glInstance, EGLConfig config) {
	CON("LIFECYCLE >onSurfaceCreated()");
	try {
		
		gl = glInstance;
  		
		// Later surface recreations skip this block but still reach SurfaceCreatedCB below.
		if (!mNativeSystemCreated) {
			CON("LIFECYCLE >Create Native()");

	        DisplayMetrics metrics = new DisplayMetrics();
	        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // Swapped on purpose to match onSurfaceChanged: a 480x800 display gives m_ScreenW 800
	        // and m_ScreenH 480.
	        m_ScreenH = metrics.widthPixels;
	        m_ScreenW = metrics.heightPixels;

        	// The flag is set before ISystemCreate, so creation is not retried on a later surface
        	// if that call throws.
        	mNativeSystemCreated = true;

            // The size is reported before ISystemCreate so the native side has it during creation.
            m_NativeInterface.ISetInfo(m_ScreenW, m_ScreenH);

            m_NativeInterface.ISystemCreate();

            m_NativeInterface.ISetupKeyTable();

			// raise the priority of the render thread
  			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

			CON("LIFECYCLE <Create Native()");
		}
		
		// Runs on every surface creation, not only the first.
		mContext.SurfaceCreatedCB();
    } catch (Exception e) {
    	CON(">>>>>>>>>>>>> EXCEPTION COUGHT >>>>>>>>>>>>>>>>>>>>>");
		e.printStackTrace();
    }
	CON("LIFECYCLE <onSurfaceCreated()");
	}

	//---------------------------------------------------------------------------------------------
	public void onSurfaceChanged(GL10 glInstance, int w, int h) {

		gl = glInstance;		
    	gl.glViewport(0, 0, w, h);
    	
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	// gluOrtho2D(left=w, right=0, bottom=h, top=0) works in pixel units, mirrors x so that x=w
    	// is the left edge, and makes y grow downward.
    	GLU.gluOrtho2D(gl, w, 0, h, 0);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();

        // Same swap as at creation: w=480, h=800 reports ISetInfo(800, 480).
        m_ScreenH = w;
        m_ScreenW = h;

		m_NativeInterface.ISetInfo(m_ScreenW, m_ScreenH);

		// rotate the view by 90 degrees around the screen center
        glInstance.glTranslatef( m_ScreenH / 2, m_ScreenW / 2, 0 );
        // Translating to the centre (w/2, h/2), rotating 90 degrees about z, then translating back
        // by (-h/2, -w/2) gives native drawing a space h wide and w tall.
        glInstance.glRotatef( 90, 0, 0, 1 );
        glInstance.glTranslatef( -m_ScreenW / 2, -m_ScreenH / 2, 0 );
    }

	public String GetFullFileName(String a_fileName) {
	    String returnFilename = null;
	    // Example: "and:save.dat" becomes the external storage path plus
	    // "/Android/data/com.solleza.android.motoxmayhem1lite/files/save.dat".
	    int colonPos = a_fileName.indexOf(":");  // get position of ':'
        if (colonPos != -1) { // when there is no colon then it returns -1.
        	String prefix = a_fileName.substring(0, colonPos);
            if (prefix.equals("and")) {
		        String filename = Environment.getExternalStorageDirectory().getAbsolutePath();
		        filename += "/Android/data/com.solleza.android.motoxmayhem1lite/files/";
	            String fname = a_fileName.substring(colonPos + 1);
	            returnFilename = filename + fname;
            }
            // A colon with any prefix other than "and", such as "res:", returns null, just as a
            // name with no colon does.
            return returnFilename;
        }
        return null;
	}
	
	public int GetResourceID(String a_ResourceFileName) {
	    // getIdentifier returns 0 when no drawable has that name, and every caller treats 0 as
	    // "not found".
	    int resID = mContext.getResources().getIdentifier(a_ResourceFileName, "drawable", "com.solleza.android.motoxmayhem1lite");
	    return resID;
	}

	// return true if it is a resource.
	public boolean IsResource(String a_fileName) {
		boolean ret = false;
	    int colonPos = a_fileName.indexOf(":"); // get position of ':'
        if (colonPos != -1) {
        	String prefix = a_fileName.substring(0, colonPos);
            // Only the exact text before the first colon counts, so "RES:" or "resx:" is treated
            // as a plain file.
            if (prefix.equals("res")) {
            	ret = true;
            }
        }
        // else NO COLON FOUND IN FILENAME
	    return ret;
	}

	public String GetResourceName(String a_fileName) {
	    String returnFilename = null;
	    int colonPos = a_fileName.indexOf(":");  // get position of ':'
        if (colonPos != -1) { // when there is no colon then it returns -1.
        	String prefix = a_fileName.substring(0, colonPos);
            if (prefix.equals("res")) {
        	    int dotPos = a_fileName.lastIndexOf(".");  // get last dot in the filename
    	        // The last dot cuts the extension: "res:bike.png" gives "bike", and "res:a.b.png"
    	        // gives "a.b".
    	        String filename = a_fileName.substring(colonPos+1,dotPos);
    	        return filename;
            }
        	return null;
        }
        return null;
	}
	
	public int IFileExists(String a_FileName) {
		int ret = 0;
		// Returns 1 or 0 instead of a boolean; resources count as present when a drawable ID
		// resolves.
		if (IsResource(a_FileName)) {
			String resourceName = GetResourceName(a_FileName);
			int resourceID = GetResourceID(resourceName);
			if (resourceID != 0) {
				ret = 1;				
			}
		}
	    else {
			String fullFilename = GetFullFileName(a_FileName);
			File file = new File(fullFilename);
			if (file.exists()) {
				ret = 1;				
			}
	    }
		return ret;
	}

	/**
	 * One open handle. In the shown code exactly one stream is set: InputStream for resources,
	 * RandomAccessFile for read-mode files, OutputStream for write or append.
	 */
	class FileInfo {
		
		public FileInfo(String a_filename, String mode, int a_ResourceID, InputStream inputStream, OutputStream outputStream, RandomAccessFile randomAccessFile) {
			m_Filename = a_filename;
			m_Mode = mode;
			m_ResourceID = a_ResourceID;
			m_InputStream = inputStream;
			m_OutputStream = outputStream;
			m_RandomAccessFile = randomAccessFile;
		}
	
		public String m_Filename;
		public String m_Mode;
		public int m_ResourceID;
		public InputStream m_InputStream;
		public OutputStream m_OutputStream;
		public RandomAccessFile m_RandomAccessFile;
	}

	/**
	 * Fixed slot table that maps handles to FileInfo. Slot 0 is never handed out because
	 * m_NextFree starts at 1, which lets callers use 0 as "open failed".
	 */
	class FileInfoManager {
		
		public int Add(FileInfo fileinfo) {
			if (m_NextFree >= c_MaxNum) {
				CON("Exception: FileInfoManager: no free space in FileInfo array");
		    	throw new RuntimeException("FileInfoManager: no free space in FileInfo array");
			}

			int ret = m_NextFree;
			m_Last = m_NextFree; // save the last added
			m_Info[m_NextFree] = fileinfo;
			m_Num++;
			// Scans forward past occupied slots: with 1 to 3 used and 2 just refilled, m_NextFree
			// moves from 2 past 3 to 4.
			do {
				m_NextFree++;	
			} while (m_NextFree < c_MaxNum && m_Info[m_NextFree] != null);
			return ret;
		}
	
		public FileInfo Remove(int id ) {

			if (m_Info[id] == null) {
				CON("exception: FileInfoManager: no free space in FileInfo array");
		    	throw new RuntimeException("FileInfoManager: bad index");
			}
			
			// The lowest freed slot is reused first: removing 2 while m_NextFree is 4 sets it to
			// 2.
			if (id < m_NextFree) {
				m_NextFree = id;
			}
			
			FileInfo ret = m_Info[id];
			m_Info[id] = null;
	
			m_Num--;			
			return ret;
		}
	
		public FileInfo Get(int id) {
			if (m_Info[id] == null) {
				CON("Exception: FileInfoManager: bad index");
		    	throw new RuntimeException("FileInfoManager: bad index");
			}
			return m_Info[id];
		}
		
		public int GetNextFree() {
			return m_NextFree;
		}
	
		/**
		 * Slots 1 to 99 are usable, so at most 99 handles can be open; the 100th Add throws.
		 */
		int c_MaxNum = 100;  // maximum number of open handles
		FileInfo [] m_Info = new FileInfo[c_MaxNum];
		/**
		 * Starts at 1, counting the reserved slot 0.
		 */
		int m_Num = 1;  // current number of filenames
		int m_Last = 0; // last added filename
		int m_NextFree = 1;  					// will always contain the next free space in the array
	}

	FileInfoManager m_FileInfoManager = new FileInfoManager();

	int readMaxCount = 100*1024;
	/**
	 * Shared 100 KB buffer. IFileRead uses it as its chunk size and IFileGetString uses it as its
	 * line buffer; native code receives its contents through IFileReadResult during the call.
	 */
	byte [] readBuf = new byte[readMaxCount];

	int FileOpenResource(String a_fileName, String mode) {
		
		String resourceName = GetResourceName(a_fileName);
		int resourceID = GetResourceID(resourceName);
		if (resourceID == 0) {
			CON("FileOpenResource() error: resource not found: " + a_fileName);
			return 0;			
		}

		// Resources are read-only, and any mode other than "r" or "rb" fails with handle 0.
		if (!mode.equals("rb") && !mode.equals("r")) {
			CON("FileOpenResource() error: bad mode: " + mode + " file: " + a_fileName);
			return 0;			
		}
		
		InputStream inputStream = null;
		try	{
			inputStream = mContext.getResources().openRawResource(resourceID);
		}
		catch(Exception e) {
			CON("FileOpenResource() error: cant open resource: " + a_fileName);
			return 0;			
		}

		FileInfo fileinfo = new FileInfo(a_fileName, mode, resourceID, inputStream, null, null);
		// A handle of 1 or more is returned; failures above return 0.
		int ret = m_FileInfoManager.Add(fileinfo);
		return ret;
	}

	public int IFileOpen(String a_fileName, String mode) {
        OutputStream outputStream = null;
        RandomAccessFile randomAccessFile = null;

		int ret = 0;  // zero means failed to open the file

		if (IsResource(a_fileName)) {
			ret = FileOpenResource(a_fileName, mode);			
		}
		else {
			String fullFilename = GetFullFileName(a_fileName);

			try {
			    if (mode.equals("rb") || mode.equals("r")) {
			    	// Read modes use RandomAccessFile, which is what allows IFileSeek to work on
			    	// these handles.
			    	randomAccessFile = new RandomAccessFile(fullFilename, "r");
			    }
			    else if (mode.equals("wb")) {

		    		File file = new File(fullFilename);
		    		// Missing parent directories are created so a new save path under the files
		    		// directory can be written.
		    		if (!file.getParentFile().exists()) {
		    		    file.getParentFile().mkdirs();
		    		}
		    		// "wb" deletes any existing file, so the handle always starts from an empty
		    		// file.
		    		if (file.exists()) {
		    			file.delete();
		    		}
		    		file.createNewFile();
		    		outputStream = new FileOutputStream(file, false);
			    		
			    }
			    else if (mode.equals("ab")) {
			    	File file = new File(fullFilename);
			    	
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
				    	
			    	// "ab" keeps existing contents, and the stream opened with append=true writes
			    	// at the end.
			    	if (!file.exists()) {
			    		file.createNewFile();
			    	}
		    		
				    outputStream = new FileOutputStream(file, true);
			    }
			    else {
			    	CON("IFileOpen() error: bad mode: " + mode + " file: " + a_fileName);
		    		return ret;
			    }
			}
			catch (Exception e) {
		    	// Any failure, such as a missing file for "r", returns 0 and registers nothing.
		    	return ret;
			}

			if (randomAccessFile != null || outputStream != null) {
	    		FileInfo fileinfo = new FileInfo(a_fileName, mode, 0, null, outputStream, randomAccessFile);
	    		ret = m_FileInfoManager.Add(fileinfo);
			}
		}
		return ret;
	}
	

	public int IFileGetSize(String a_fileName) {
		int ret = 0;
		if (IsResource(a_fileName)) {
			String resourceName = GetResourceName(a_fileName);
			int resourceID = GetResourceID(resourceName);
			AssetFileDescriptor asset = null;
			try	{
				asset = mContext.getResources().openRawResourceFd(resourceID);
			}
			catch(Exception e) {
				CON("IFileOpen() error: cant open resourceFD: " + a_fileName);
				e.printStackTrace();
				return 0;			
			}
			// The length comes from the resource's file descriptor and is narrowed from long to
			// int.
			ret = (int)asset.getLength();
			try {
				asset.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			String fullFilename = GetFullFileName(a_fileName);

			ret = 0;
			try {
				File file = new File(fullFilename);
				// File.length gives 0 for a missing file, so a missing file and an empty one both
				// report 0.
				ret = (int)file.length();				
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}

	public void IFileDelete(String a_fileName) {
		String fullFilename = GetFullFileName(a_fileName);

		try {
			File f = new File(fullFilename);
			if (!f.exists()) {
				// Each check throws into the method's own catch below, so a failed delete is
				// silent and the caller gets no result.
				throw new IllegalArgumentException("Delete: no such file or directory: " + fullFilename);
			}
			if (!f.canWrite()) {
				throw new IllegalArgumentException("Delete: write protected: " + fullFilename);
			}

			if (f.isDirectory()) {
				String[] files = f.list();
				// Directories are deleted only when they are empty.
				if (files.length > 0) {
					throw new IllegalArgumentException("Delete: directory not empty: " + fullFilename);
				}
			}

			boolean success = f.delete();
			if (!success) {
				throw new IllegalArgumentException("Delete: deletion failed: " + fullFilename);
			}
		}
		catch (Exception e) {
		}
	}


	public void IFileClose(int index) {
		if (index == 0) {
			// a handle of 0 means that the file failed to open
			// do nothing
			return;
		}
		
		// Remove throws a RuntimeException for a handle that is already closed or was never
		// opened, and nothing here catches it.
		FileInfo fileinfo = m_FileInfoManager.Remove(index);

		try {
			if (fileinfo.m_InputStream != null) {
				fileinfo.m_InputStream.close();
			}
			if (fileinfo.m_OutputStream != null) {
				fileinfo.m_OutputStream.close();
			}
			if (fileinfo.m_RandomAccessFile != null) {
				fileinfo.m_RandomAccessFile.close();
			}
		}
		catch( IOException ioe )
		{
			CON("IFileClose() error: i/o exception");
		}
		// Clearing the references makes a FileInfo still held elsewhere unusable for reads or
		// writes.
		fileinfo.m_InputStream = null;
		fileinfo.m_OutputStream = null;
		fileinfo.m_RandomAccessFile = null;
	}


	// return the number of bytes read.
	public int IFileRead(int maxNumToRead, int index) {
		FileInfo fileinfo;
		try {
			fileinfo = m_FileInfoManager.Get(index);
		} catch (RuntimeException e) {
			CON("exception: m_FileInfoManager.Get() failed");
	    	return 0;
		}

		// Reads in chunks of at most readMaxCount: maxNumToRead 250000 gives reads of 102400,
		// 102400 and 45200, each passed to native code in turn.
		int numToRead = maxNumToRead;
		int numRead = 0 ;
		int total = 0;
		do {
			try {
				numToRead = maxNumToRead - total;
				if (numToRead > readMaxCount) {
					numToRead = readMaxCount;
				}
				if (fileinfo.m_InputStream != null) {
					numRead = fileinfo.m_InputStream.read( readBuf, 0, numToRead );
				}
				else if (fileinfo.m_RandomAccessFile != null) {
					numRead = fileinfo.m_RandomAccessFile.read( readBuf, 0, numToRead );
				}
				else {
                    CON("IFileRead() error: input stream is null");
                    break;
                }

                // A return of -1 (end of data) or 0 ends the loop early, and total then holds the
                // bytes actually delivered.
                if (numRead <=0) {
				    CON("IFileRead() error: read zero bytes");
				    break;
				}
                // Each chunk is delivered separately, so native code must append the results in
                // order.
                m_NativeInterface.IFileReadResult( readBuf, numRead );
                total += numRead;
			}
			catch( IOException ioe ) {
				CON("IFileRead() exception: IFileRead read failed");
				break;
			}
		} while (maxNumToRead > total);
		return total;
	}


	// return number of bytes read, including the terminating \0
	public int IFileGetString(int index) {
		FileInfo fileinfo;
		try {
			fileinfo = m_FileInfoManager.Get(index);
		} catch (RuntimeException e) {
			CON("exception: m_FileInfoManager.Get() failed");
	    	return 0;
		}
        int numRead = 0;
		try {
			if (fileinfo.m_InputStream != null) {
				// Resource streams are read until available() reaches 0; returning 0 there tells
				// the caller there are no more lines.
				if (fileinfo.m_InputStream.available() == 0) {
					// no more data to be read
					return 0;
				}
				else {
					while (fileinfo.m_InputStream.available() > 0) {
						int tmp = fileinfo.m_InputStream.read();
						if (tmp == -1) {
							// end of file
							break;
						}
						// Ends a line on "\r\n", a lone "\r" or "\n", and never stores the
						// terminator: "ab\r\ncd" yields "ab" and then "cd".
						if (tmp == 0x0D) {
							// mark(1) lets the one byte read after "\r" be pushed back when it is
							// not "\n".
							fileinfo.m_InputStream.mark(1);
							tmp = fileinfo.m_InputStream.read();
							if (tmp == 0x0A)	{
								// it was a \r\n
							}
							else {
								// it was just a \r
								fileinfo.m_InputStream.reset(); // rewound back one character
							}
							break;  // all done reading . 0x0d = \r
						}
						if (tmp == 0x0A) {  // 0x0a = \n
							break;  // all done reading
						}
						readBuf[numRead++] = (byte) tmp;
					}
					// The NUL is counted, so an empty line returns 1, which is distinct from 0 for
					// end of data.
					readBuf[numRead] = '\0';
					numRead++; 
				}
			}
			else if (fileinfo.m_RandomAccessFile != null) {
				if (fileinfo.m_RandomAccessFile.getFilePointer() >=	fileinfo.m_RandomAccessFile.length()) {
					// no more data to be read
					return 0;
				}
				else {
					while (fileinfo.m_RandomAccessFile.length()	- fileinfo.m_RandomAccessFile.getFilePointer() > 0) {
						int tmp = fileinfo.m_RandomAccessFile.read();
						if (tmp == -1) {
							// end of file
							break;
						}
						if (tmp == 0x0D) {
							// The file uses a saved position and seek in place of mark/reset to
							// push back the byte after "\r".
							long curr = fileinfo.m_RandomAccessFile.getFilePointer();
							tmp = fileinfo.m_RandomAccessFile.read();
							if (tmp == 0x0A)	{
								// it was a \r\n
							}
							else {
								// it was just a \r
								fileinfo.m_RandomAccessFile.seek(curr); // rewound back one character
							}
							break;  // all done reading . 0x0d = \r
						}
						if (tmp == 0x0A) {  // 0x0a = \n
							break;  // all done reading
						}
						readBuf[numRead++] = (byte) tmp;
					}
					readBuf[numRead] = '\0';
					numRead++; 
				}
			}
        } catch (Exception e) {
            CON("exception: IFileGetString reading failed");
        	// A read error returns 0, the same as end of data, so a caller's read loop stops.
        	numRead = 0; // force user to get out of loop
        }
        if (numRead > 0) {
        	// IFileReadResult receives the line and its NUL only when something was read.
        	m_NativeInterface.IFileReadResult( readBuf, numRead );
        }
        return numRead;
	}

	public int IFileWrite(byte[] userData, int index) {
		int ret;
		FileInfo fileinfo;
		try {
			fileinfo = m_FileInfoManager.Get(index);
		} catch (RuntimeException e) {
			CON("IFileWrite() exception: m_FileInfoManager.Get() failed");
	    	return 0;
		}
		ret = 0;
	    if (fileinfo.m_OutputStream != null) {
	    	try {
				// The whole array is written in one call, so the result is either its full length
				// or 0.
				fileinfo.m_OutputStream.write(userData);
				ret = userData.length;
			} catch (IOException e) {
				CON("IFileWrite() exception: write failed");
				ret = 0;
			}
	    }
	    else {
	    	CON("IFileWrite() error: output stream is null");
	    	ret = 0;
	    }
	    return ret;
	}


	/**
	 * Returns 0 on success and 1 on failure, the opposite of the other file methods, which use 0
	 * for failure.
	 */
	public int IFileSeek(int offset, int whence, int index) {
		int ret;
		
		FileInfo fileinfo;
		try {
			fileinfo = m_FileInfoManager.Get(index);
		} catch (RuntimeException e) {
			CON("IFileSeek() exception: m_FileInfoManager.Get() failed");
	    	return 1;
		}

	    // Only read-mode file handles have a RandomAccessFile; resource, write and append handles
	    // always return 1.
	    if (fileinfo.m_RandomAccessFile != null) {
	    	ret = 0;
	    	try {
	    		// whence 0, 1 and 2 follow the C SEEK_SET, SEEK_CUR and SEEK_END order: offset 0
	    		// with whence 2 moves to end of file.
	    		if (whence == 0) { // from start of file
	    			fileinfo.m_RandomAccessFile.seek(offset);
	    		}
	    		else if (whence == 1) { // from current position
	    			fileinfo.m_RandomAccessFile.seek(fileinfo.m_RandomAccessFile.getFilePointer()+offset);
	    		}
	    		else if (whence == 2) { // from end of file
	    			fileinfo.m_RandomAccessFile.seek(fileinfo.m_RandomAccessFile.length()+offset);
	    		}
	    		else {
	    			ret = 1;
	    			assert(false);
	    		}
	    	 
	    	} catch (IOException e) {
	    		ret = 1;
	    		CON("IFileSeek() exception: seek failed");
	    	}
	    }
	    else {
	    	CON("IFileSeek() error: m_RandomAccessFile is null");
	    	ret = 1;
	    	assert(false);
	    }
	    return ret;
	}

}
