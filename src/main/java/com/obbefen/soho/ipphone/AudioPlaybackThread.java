/*
 * Plays 16-bit mono PCM audio on the voice call stream from a worker thread fed by a queue. doInit
 * must run first, because it builds the streaming AudioTrack and the queue. start() comes after
 * that, since run() begins with play(). doWrite copies each buffer onto the queue and interrupts
 * the thread to wake it, and run() drains the queue in arrival order. doQuit ends the loop and
 * releases the track and the queue.
 */
package com.obbefen.soho.ipphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.android.sdk.call.CallUtils;

import java.util.Vector;

public class AudioPlaybackThread extends Thread{
	 final String TAG = "AudioPlaybackThread";

     AudioTrack m_out_trk;
     int m_out_buf_size;
     short [] m_out_buffer;
     Boolean isstop;
     
     /**
      * FIFO of copied sample buffers, shared by callers of doWrite and the playback thread.
      */
     Vector<short []> queue;
     int sampleRate = 8000; 
     boolean playbackOpened = false;

     public AudioPlaybackThread(){
    	 
     }
     
     public synchronized void doQuit()
     {    
     	
    	 CallUtils.logPrint(AudioPlaybackThread.class,"doQuit()---Enter");
 		 
 		
 		// Does nothing unless doInit opened playback, so a second call has no effect.
 		if(playbackOpened){      
	              playbackOpened = false;        	      
	              isstop = true;
	              // Wakes run() out of join() so that it sees isstop and leaves its loop.
	              interrupt();
	              
	             CallUtils.logPrint(AudioPlaybackThread.class, "doQuit()---stop thread");          
	        	 try {
	      		   m_out_trk.flush();   
	               m_out_trk.stop();   
	               m_out_trk.release();        
	               m_out_trk = null;
	           
	 		      }
	 		   catch (IllegalStateException e)
	             {
	 		       e.printStackTrace();
	               CallUtils.logPrint(AudioPlaybackThread.class,"doQuit()---IllegalStateException");
	             }
	 		   queue.clear();
	 		   queue = null;
         }
 		
 		
 		CallUtils.logPrint(AudioPlaybackThread.class,"doQuit()---Leave");
    }
     
     public void doInit(int playbackSampleRate) 
     {
    	 CallUtils.logPrint(AudioPlaybackThread.class,"doInit()---Enter");
    	if(!playbackOpened)
    	{
    		
    		
    		sampleRate = playbackSampleRate;
	        int mTrackBufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	         m_out_buf_size = mTrackBufSize;
	         CallUtils.logPrint(AudioPlaybackThread.class,"m_out_buf_size="+Integer.toString(m_out_buf_size));
	         
	             // every device plays on the voice call stream; the Samsung case is only logged
	             int stream_type = AudioManager.STREAM_VOICE_CALL;
	             if (Build.BRAND.equals("Samsung") || (Build.BRAND.equals("samsung") && (Build.DEVICE.startsWith("GT-I9000") ||  Build.DEVICE.startsWith("GT-I9100")))) {
	     		  CallUtils.logPrint(AudioPlaybackThread.class,"new AudioTrack(STREAM_MUSIC");
	             } else {
	     		  CallUtils.logPrint(AudioPlaybackThread.class,"new AudioTrack(STREAM_VOICE_CALL");
	             }
	          CallUtils.logPrint(AudioPlaybackThread.class,Build.DEVICE);

	         m_out_trk = new AudioTrack (
	                 stream_type, 
	                 sampleRate,
	                 AudioFormat.CHANNEL_OUT_MONO,
	                 AudioFormat.ENCODING_PCM_16BIT,
	                 m_out_buf_size, 
	                 AudioTrack.MODE_STREAM);
	         isstop = false;

	  	   CallUtils.logPrint(AudioPlaybackThread.class, "doInit()---new");
	         
     		playbackOpened = true;     	
     		queue = new Vector<short[]>();
    	}
          CallUtils.logPrint(AudioPlaybackThread.class, "doInit()---Leave");
     }
     
     void doWrite(short[] audioPlayBackBuffer, int shortsInBuffer)
     { 	  
 	 // Copies only the first shortsInBuffer samples, so the caller may reuse its array once this
 	 // returns.
 	 short b[] = new short[shortsInBuffer];
     System.arraycopy(audioPlayBackBuffer, 0, b, 0, shortsInBuffer); 
     queue.add(b); 
 
     // If run() is waiting in join(), this breaks it out. If run() is busy writing, the interrupt
     // flag stays set, so its next join() throws at once and the new buffer does not sit waiting.
     interrupt();     	    
     };	
         

     public void run() 
     {
    	 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    	
    	 try{
    	  if(m_out_trk!=null){ 
    		   m_out_trk.play();        
    	     }
    	  else
    		  CallUtils.logPrint(AudioPlaybackThread.class,"ERROR call play when AudioTrack has not been instanced");
    	 }
    	 catch(IllegalStateException e)
    	 {
    	 	 CallUtils.logPrint(AudioPlaybackThread.class,"exception for stream type STREAM_VOICE : " + e);
    	
    	 }
    			 
    	 // Only doQuit ends this loop. A failed play() above is logged but does not stop it.
    	 while(!isstop)
    	 {      
    		 // blocks until doWrite interrupts this thread
    		 try {
				 // join() on the current thread never returns normally, so this waits for an
				 // interrupt from doWrite or doQuit.
				 join();
			} catch (InterruptedException e1) {
				;
			}
    		 
    			 if(playbackOpened && m_out_trk!=null)
    			 {
    				// Every condition is checked again for each buffer because doQuit may null the
    				// track and queue from another thread during the drain. The head is written
    				// before it is removed, which keeps buffers in arrival order.
    				while(m_out_trk!=null && queue!=null && queue.size() > 0) { 
    					try{	
    							if(queue!=null){
    				 		       short[] s = queue.get(0);
    				 		
    				 		       if(m_out_trk!=null) 
    				 			        m_out_trk.write(s, 0, s.length); 
    				 		    }
    						    if(queue!=null)
    								queue.remove(0);
    					}catch(Exception e)
    					{		
    						e.printStackTrace();
    						CallUtils.logPrint(AudioPlaybackThread.class,"audioPlaybackThread error...");
    					}
    					
    			 		
    				 }
    			
    		 }
    	}
    	 
	   CallUtils.logPrint(AudioPlaybackThread.class, "after run()");
 
    }
}
