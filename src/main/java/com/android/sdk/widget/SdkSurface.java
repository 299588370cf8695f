/*
 * Shows a stream of images received over TCP on a SurfaceView, and can save one received frame as
 * a time-stamped JPEG. When the surface is created, a receive thread connects to
 * serverIp:wan_port, sends a request and puts each received image into picMap under its sequence
 * number. A display thread meanwhile takes the lowest-numbered image, decodes it, draws it scaled
 * into the view and sleeps for an interval that shortens as the buffer grows. The threads share
 * picMap, showingPicSeq and enableThread, and surfaceDestroyed clears that flag to stop both. The
 * server address, port and phone number must be set before the receive thread connects, because it
 * reads them at each connect; capture only arms a flag that the receive thread acts on.
 */
package com.android.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.sdk.call.CallUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

public class SdkSurface extends SurfaceView implements SurfaceHolder.Callback
{
	// once the buffer runs empty, display waits until picMapSize > photoBufferLowLimit before resuming
	public static int photoBufferLowLimit=2;
	// above this buffer size the display interval shrinks to drain the buffer faster
	public static int photoBufferHighLimit=7;
	/**
	 * Tuning for getSleepTime, in milliseconds: the base interval applies between the low and high
	 * buffer limits, each frame below the low limit adds timeIncreaseBand, each frame above the
	 * high limit subtracts timeDecreaseBand, and the result is clamped to
	 * timeLowerBound..timeUpperBound.
	 */
	public static int baseIntervalTime = 80;
	public static int timeIncreaseBand = 150;
	public static int timeDecreaseBand = 20;
	public static int timeUpperBound = 950;
	public static int timeLowerBound = 30;
	SurfaceHolder holder;

	/**
	 * Sorted by sequence number, so firstKey is always the oldest buffered frame; a repeated
	 * sequence number replaces the earlier bytes. Synchronized because the receive thread puts
	 * while the display thread reads and removes.
	 */
	private SortedMap<Integer,byte[]> picMap = Collections.synchronizedSortedMap(new TreeMap<Integer,byte[]>());
	Bitmap ObbefenSurfaceViewMap;
	private boolean enableThread;
	/**
	 * Each thread compares itself with its field, so assigning fresh threads in a later
	 * surfaceCreated makes an earlier pair stop.
	 */
	private volatile Thread receiveThread;
	private volatile Thread displayThread;
	/**
	 * Sequence number of the frame last taken for display; the receive thread discards any frame
	 * whose number is not larger.
	 */
	private int showingPicSeq;
	String serverIp ;
	private int wan_port;
	private String VISITORABLUMDIRECTORY = "/sdcard/visitoralbum/dhome4";
	String phoneNumber;
	String password;
	/**
	 * Full display size read in the constructor, not the view size; draw() scales to getWidth()
	 * and getHeight() instead.
	 */
	public int screenWidth;
	public int screenHeight;
	private long startStoreTime;
	private String call_number = "";
	private static final String TAG = "Monitor_homegate";
	private boolean isSnapshot = false;
	
	public int getWan_port(){
		return wan_port;
		}
	public void setWan_port(int wan_port){
		this.wan_port = wan_port;
	}
	public void setServerIP(String serverIP){
		this.serverIp = serverIP;
	}
	public void setUserInfo(String phoneNumber, String password){
		this.phoneNumber = phoneNumber;
		this.password = password;
	}
	/**
	 * Returns false for a null or empty path without arming anything. "/sdcard/pics/" becomes
	 * "/sdcard/pics". True means a save is armed, not done: the receive thread saves the next
	 * complete frame.
	 */
	public boolean capture(String path){
		if(path == null||path.equals("")) return false;
		if (path.endsWith("/")) {
			VISITORABLUMDIRECTORY = path.substring(0, path.length() - 1);
		}else{
			VISITORABLUMDIRECTORY = path;
		}
		isSnapshot = true;
		CallUtils.logPrint(SdkSurface.class, "capture to"+VISITORABLUMDIRECTORY);
		return true;
	}
	
	public SdkSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);
		new DisplayMetrics();
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		CallUtils.logPrint(SdkSurface.class, "surfaceCreated");
		// Set before the threads start, since both loops exit as soon as they see it false.
		enableThread = true;
		startStoreTime = System.currentTimeMillis();
        receiveThread = new Thread(){
        	public void run(){
        		initReceivePhotoSocket();
        	}
        };
        receiveThread.start();
        displayThread = new Thread(){
        	boolean wait_for_jb=false;
        	public void run(){
        		while(enableThread && displayThread == this){
                	int picMapSize = picMap.size();
                	// wait_for_jb adds hysteresis: once the buffer is empty, display pauses until
                	// more than photoBufferLowLimit frames have arrived (3 with the default 2),
                	// then keeps playing even as the buffer falls back to 1 or 2.
                	if(picMapSize ==0 ){
                		wait_for_jb = true;
                	}else{ 
                		if(wait_for_jb==true&&picMapSize> photoBufferLowLimit ){
                			wait_for_jb=false;
                		}
                	}
                	// While waiting, the loop polls every 20 ms. After a clear, the next pass sees
                	// an empty map, so playback resumes only after the buffer refills past the low
                	// limit.
                	if((wait_for_jb==true)||picMapSize >= 25){
	                	try {
	                		// too far behind: drop everything buffered
	                		if(picMapSize>= 25){
	                			picMap.clear();
	                		}
							Thread.sleep(20);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
						continue;
                	}
                	try{        		       
                		// The interval comes from the buffer size before this frame is removed.
                		int sleeptime = getSleepTime(picMapSize);
                		showingPicSeq = picMap.firstKey();
                		CallUtils.logPrint(SdkSurface.class, "ready to show pic  seq="+showingPicSeq);
                		byte[] bmpshow = picMap.get(showingPicSeq);                		
                		BitmapFactory.Options    options    =    new    BitmapFactory.Options();
						options.inSampleSize = 1;
						Bitmap bmap = BitmapFactory.decodeByteArray(bmpshow, 0, bmpshow.length, options);				
						// A frame that fails to decode is still removed below, so it cannot stall
						// the queue.
						if (bmap != null){
							ObbefenSurfaceViewMap = bmap;
							draw();
						}
						picMap.remove(showingPicSeq);
						Thread.sleep(sleeptime);
						continue;
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
                }
        	}
        };
        displayThread.start();
	}
	/**
	 * Fits the current frame into the view, keeping its aspect ratio and centring it. A 640x480
	 * frame in a 1080x1920 view scales by min(1.6875, 4) = 1.6875 to 1080x810, drawn 555 pixels
	 * from the top.
	 */
	protected void draw(){
		// lockCanvas gives null while the surface is unavailable, and the frame is then not drawn.
		Canvas canvas = holder.lockCanvas();
		if(canvas != null)
		{
			Matrix mx = new Matrix();
			RectF rfs = new RectF(0,0,ObbefenSurfaceViewMap.getWidth(),ObbefenSurfaceViewMap.getHeight());
			RectF rfd = new RectF(0,0,this.getWidth(),this.getHeight());
			mx.setRectToRect(rfs, rfd, Matrix.ScaleToFit.CENTER);

			canvas.drawBitmap(ObbefenSurfaceViewMap, mx, null);
			holder.unlockCanvasAndPost(canvas);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Only signals the threads. The receive thread sees the flag after its current socket call
		// returns or times out.
		enableThread = false;
	}
	// big-endian 4 bytes to int
	public static int hBytesToInt(byte[] b) {
		// Each byte is read as unsigned (negatives get 256 added) and shifted in. For example,
		// {0,0,1,-1} gives ((0*256+0)*256+1)*256+255 = 511. A first byte of 128 or more overflows
		// to a negative int.
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (b[i] >= 0) {
				s = s + b[i];
			} else {
				s = s + 256 + b[i];
			}
			s = s * 256;
		}
		if (b[3] >= 0) {
			s = s + b[3];
		} else {
			s = s + 256 + b[3];
		}
		return s;
	}
	/**
	 * Loops because a single read may return fewer bytes than asked. Returns b.length once b is
	 * full, or -1 if the stream ends first; any partial bytes are then discarded.
	 */
	private static int readHeader(InputStream in, byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r == -1) return -1;
			n += r;
		}
		return n;
	}
	// Sends a 40-byte request (tag, phone number length at byte 12, phone number from byte 13),
	// then reads frames of 4-byte sequence, 4-byte length and image data until the thread is disabled.
	private void initReceivePhotoSocket(){
		// These persist across iterations; setting mysocket to null makes the next pass reconnect
		// and resend the request.
		Socket mysocket = null;
		InputStream mysocket_iS = null;
		OutputStream mysocket_oS = null;
		// Reused for every frame, which caps a frame at 100000 bytes; accepted frames are copied
		// out before the next read overwrites it.
		byte[] imagebuffer = new byte[100000];
		while(true)
		{
			try
			{
				byte[] piclengtharray = new byte[4];//pic length
				byte[] picSequencearray = new byte[4];//pic sequence
				int result = -1;
				if(mysocket==null)
				{
					mysocket = new Socket();
					// A silent server makes reads time out after 3 seconds. The exception drops
					// the connection, the loop reconnects, and enableThread is checked again.
					mysocket.setSoTimeout(3000);
					Log.d("Monitor_homegate", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(System.currentTimeMillis())) + "Picture socket connecting server.."+serverIp+":"+wan_port);
					mysocket.connect(new InetSocketAddress(serverIp, wan_port), 5*1000);
					CallUtils.logPrint(SdkSurface.class, "Picture socket connected..");
					final byte[] senddata = new byte[40];
					String tagString = "45484f4d4534";
					byte i =0;
					byte[] tagArray = tagString.getBytes();
					CallUtils.logPrint(SdkSurface.class, "tagArray.length="+tagArray.length);
					for(i =0;i< tagArray.length;i++){
						senddata[i] = tagArray[i];
					}
					
					byte[] phonenumArry = phoneNumber.getBytes();
					// The length is stored in one byte. A phone number longer than 27 bytes runs
					// past the 40-byte array, and that exception is caught below and the
					// connection retried.
					senddata[12] = (byte) phonenumArry.length;
					Log.d("Monitor_homegate", "phonenum="+phoneNumber);
					for(i =0;i<phonenumArry.length;i++){
						senddata[i+13] = phonenumArry[i];
					}
					
					mysocket_oS = mysocket.getOutputStream();
					if(mysocket_oS!=null){
						mysocket_oS.write(senddata);
						mysocket_oS.flush();
					}else {
						CallUtils.logPrint(SdkSurface.class, "output is null!!!");
					}
					
					mysocket_iS = mysocket.getInputStream();
				}
				if (mysocket_iS != null) 
				{
					// Each frame is a sequence number, then a length (both big-endian), then that
					// many image bytes.
					result = readHeader(mysocket_iS, picSequencearray);
					if (result != -1) {
						int picSequence = hBytesToInt(picSequencearray);
						result = readHeader(mysocket_iS, piclengtharray);
						if (result != -1) {
							if (result == 4) {
								int piclength = hBytesToInt(piclengtharray);
								CallUtils.logPrint(SdkSurface.class, "piclength is "+piclength);
								// A bad length leaves no way to find the next frame in the stream,
								// so the exception closes the socket and forces a fresh
								// connection.
								if (piclength < 0 || piclength > imagebuffer.length) {
									throw new IOException("picture length out of range: " + piclength);
								}
								int start = 0;
								Arrays.fill(imagebuffer, (byte) 0);
								do{
									// Repeats until piclength bytes have arrived or the stream
									// ends. With piclength 0, one zero-length read returns 0 and
									// the frame is ignored below.
									result = mysocket_iS.read(imagebuffer,start,piclength-start);
									if (result!=-1){
										start+=result;
									}
									
								}while((piclength-start)>0 && result!=-1);

								if (result != -1) {
									if(piclength>0&&enableThread){
										if(iSExternalStorageAvailable())
										{	
											// isSnapshot is checked and cleared under the lock, so
											// one capture saves one frame. If storage is not
											// mounted, the flag stays set and a later frame is
											// saved instead.
											synchronized (this) {
												if(isSnapshot){
													storePhotoData(imagebuffer, piclength);
													isSnapshot  = false;
												}
											}
										}
										// skip frames older than the one already shown
										if(showingPicSeq < picSequence )
			                			{
			                				// Copies exactly piclength bytes, because imagebuffer
			                				// is overwritten by the next frame.
			                				byte[] photobytes = new byte[piclength];
			                				System.arraycopy(imagebuffer, 0, photobytes, 0, piclength);
			                				picMap.put(picSequence, photobytes);
			                			}
										CallUtils.logPrint(SdkSurface.class, "picMap size="+picMap.size());
									}
								}else{
									CallUtils.logPrint(SdkSurface.class, "read(imagebuffer) result == -1");
									// The stream ended mid-frame, so the socket is closed and
									// nulled and the next pass reconnects. The header branches
									// below do the same.
									if(mysocket!=null) {
										try {
											mysocket.close();
										} catch (IOException ie) {
											ie.printStackTrace();
										}
										mysocket = null;
									}	
								}
								
							}
						} else 
						{
							CallUtils.logPrint(SdkSurface.class, "read(piclengtharray) result == -1");
							if(mysocket!=null) {
								try {
									mysocket.close();
								} catch (IOException ie) {
									ie.printStackTrace();
								}
								mysocket = null;
							}						
						}
					} else 
					{
						CallUtils.logPrint(SdkSurface.class, "read(picSequencearray) result == -1");
						if(mysocket!=null) {
							try {
								mysocket.close();
							} catch (IOException ie) {
								ie.printStackTrace();
							}
							mysocket = null;
						}
					}
				}
				
			} 
			catch (Exception e) {
				e.printStackTrace();
				CallUtils.logPrint(SdkSurface.class, System.currentTimeMillis()+"closeReceivePhotoSocket");
				// Any failure (timeout, connect error, bad length, short request buffer) closes
				// the streams and socket; the loop then reconnects unless it is told to stop.
				try {
					if(mysocket_oS!=null){
						mysocket_oS.close();
					}
					if(mysocket_iS!=null){
						mysocket_iS.close();
					}
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				if(mysocket!=null) {
					try {
						mysocket.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
					CallUtils.logPrint(SdkSurface.class, System.currentTimeMillis()+"Socket closed");
					mysocket = null;
				}	
			}
			// Checked after every pass: the thread exits when the surface is gone or a newer
			// receive thread has replaced it.
			if (!enableThread || receiveThread != Thread.currentThread()) {
				CallUtils.logPrint(SdkSurface.class, System.currentTimeMillis()+"closeReceivePhotoSocket");
				if(mysocket!=null) {
					try {
						mysocket.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
					CallUtils.logPrint(SdkSurface.class, System.currentTimeMillis()+"Socket closed");
				}
				return;
			}	
		}
	}
	/**
	 * With the defaults, size 1 gives 80+(2-1)*150 = 230 ms, sizes 2 to 7 give 80, size 8 gives
	 * 80-(8-7)*20 = 60, and size 10 gives 20, raised to the 30 floor.
	 */
	private int getSleepTime(int picMapSize){
		int sleeptime = baseIntervalTime;
		int increTime = baseIntervalTime + (photoBufferLowLimit - picMapSize) * timeIncreaseBand;
		int decreTime = baseIntervalTime - (picMapSize - photoBufferHighLimit) * timeDecreaseBand;
		if(picMapSize> photoBufferHighLimit){
			sleeptime = decreTime>timeLowerBound?decreTime:timeLowerBound;
		}else if(picMapSize <photoBufferLowLimit){
			sleeptime = increTime<timeUpperBound?increTime:timeUpperBound;
		}
		return sleeptime;
	}
	/**
	 * Only a mounted volume counts; read-only or absent storage returns false.
	 */
	public static boolean iSExternalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}else{
			return false;
		}
	}
	private void storePhotoData(byte[] imagebuffer,int length){
		CallUtils.logPrint(SdkSurface.class, "Monitor_homegatego into storePhotos");
		// One timestamp feeds both the file name and the stamped text, so they match. Two saves
		// within the same second get the same name, and the later file replaces the earlier one.
		long storePictureTime = System.currentTimeMillis();
        {	
			try{
	        	String dirname = VISITORABLUMDIRECTORY;
	        	String photoname = new StringBuilder().append(dirname).append("/")
	    				.append(DateFormat.format("yyyy-MM-dd", storePictureTime)).append("-")
	    				.append(DateFormat.format("kk_mm_ss", storePictureTime)).append(".jpg").toString();
	        	CallUtils.logPrint(SdkSurface.class, "photoname is : "+photoname);
		        File newdir = new File(dirname);
		        File newfile = new File(photoname);
				if(!newdir.exists()){
					// Creates any missing parent directories of the snapshot path.
					newdir.mkdirs();
				}
				BitmapFactory.Options    options    =    new    BitmapFactory.Options();
				options.inSampleSize = 1;		
				Bitmap bmap = BitmapFactory.decodeByteArray(imagebuffer, 0, length, options);
				Bitmap newBmap = createBitmap(bmap,DateFormat.format("yyyy-MM-dd", storePictureTime)+"-"+DateFormat.format("kk_mm_ss", storePictureTime));
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newfile));  
				// The stamped copy is re-encoded at quality 100; the received bytes themselves are
				// never written.
				newBmap.compress(Bitmap.CompressFormat.JPEG, 100,bos);
				 bos.flush();
			     bos.close();
			}catch (IOException ioe){
				// An I/O failure also disarms the snapshot, so a failing path is not retried on
				// every frame.
				iSExternalStorageAvailable();
				isSnapshot = false;
				ioe.printStackTrace();	
			}catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	// copies src and stamps str in its bottom-right corner
	private Bitmap createBitmap(Bitmap src, String str) {
		Time t =new Time(); 
		t.setToNow();
		int w = src.getWidth();
		int h = src.getHeight();
		// Draws onto a new ARGB_8888 bitmap of the same size, leaving src unchanged.
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTemp);
		
		Paint p = new Paint();
		p.setAntiAlias(true);//抗锯齿设置
		p.setTextAlign(Paint.Align.RIGHT);
		// Text size scales with width: a 640-pixel-wide frame gets 640/18 = 35 by integer
		// division.
		p.setTextSize(w/18);
		Typeface font = Typeface.create("宋体",Typeface.NORMAL);
		p.setColor(Color.BLUE);
		p.setTypeface(font);
		canvas.drawBitmap(src, 0, 0, p);
		// With right alignment, the text ends 10 pixels from the right edge, and its baseline sits
		// 10 pixels above the bottom.
		canvas.drawText(str, w-10, h-10, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}
}
