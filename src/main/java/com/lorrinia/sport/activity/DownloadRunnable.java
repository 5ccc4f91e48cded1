package com.lorrinia.sport.activity;

import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Downloads sRemoteUrl into sLocalPath on the calling thread, reporting through the activity's
 * handler and shared fields; m_bStop can end it early.
 */
class DownloadRunnable implements Runnable{
	final SCPlayDevMp4Activity activity;
	DownloadRunnable(SCPlayDevMp4Activity act) {
		activity = act;
	}
	public void run() {
		FileOutputStream fos = null;
		InputStream is = null;
		 try {

			HttpURLConnection con = (HttpURLConnection) (new URL(activity.sRemoteUrl)).openConnection(); 
			File file = new File(activity.sLocalPath);
			if(file.exists()){
				file.delete();
			}
			// sLocalPath must have a parent directory: otherwise getParentFile returns null and the
			// run ends in the generic catch.
			file.getParentFile().mkdirs();
			file.createNewFile();
			// The file was just recreated empty, so this is always 0 and the Range header asks for
			// "bytes=0-".
			activity.dlSize = file.length();
			fos = new FileOutputStream(file,true);         
        	con.setRequestProperty("User-Agent", "NetFox"); 
        	con.setRequestProperty("RANGE", "bytes=" + activity.dlSize + "-"); 
        	is = con.getInputStream(); 
            activity.fileSize = con.getContentLength(); 
            // A length of -1 means the server sent no length; the run ends before message 0 is
            // sent and without setting m_bDownloadEnd.
            if (activity.fileSize == -1) { 
        		return;
            } else {         
            	activity.fileSize += activity.dlSize; 
            	activity.myHandler.sendEmptyMessage(0);
	            activity.m_bStop = false;
				activity.isPlayingLocal = false;
	            int len = -1;
            	// Ends at end of stream or once m_bStop is set; a failed write (e.g. storage full)
            	// ends it as a stop does.
            	while ((len = is.read(activity.buffer)) != -1 && ! activity.m_bStop) { 
                   try{
                	   fos.write(activity.buffer, 0, len);
                       activity.dlSize += len; 
                   }catch(Exception e){
                	   e.printStackTrace();
                	   activity.m_bStop = true;
                   }
            	   // Message 3 is posted only when none is pending, so play attempts never queue up.
            	   if (!activity.isPlayingLocal && !activity.myHandler.hasMessages(3)) {					
					activity.postLoadingDialog();
					SCPlayDevMp4Activity.sPlayAttempts ++;
					// the delay grows by one second per attempt, capped at five seconds
					long delay = 1000 * SCPlayDevMp4Activity.sPlayAttempts + 2000;
					activity.myHandler.sendEmptyMessageDelayed(3, 
							5000 < delay ? 5000 : delay);
				}
               }
               // A stop leaves m_bDownloadEnd false and removes the partial file.
               if(activity.m_bStop){//if pause
            	   activity.m_bStop = false;
            	   activity.deleteDownloadFile();
            	   return;
               }

               UNLog.debug_print(3, "SCPlayDevMp4Activity", "download finish!");
               activity.m_bDownloadEnd = true;
            }  
		}catch (SocketTimeoutException e) {
			UNLog.debug_print(3, "SCPlayDevMp4Activity", "SocketTimeoutException()");
		}catch(org.apache.http.conn.ConnectTimeoutException e){
			UNLog.debug_print(3, "SCPlayDevMp4Activity", "ConnectTimeoutException()");
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			//关闭连接
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	
	}
}
