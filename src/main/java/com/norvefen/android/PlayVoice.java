/*
 * Speaks blood pressure readings aloud by chaining short WAV clips, one per word, through
 * MediaPlayer. prepareVoiceFile turns one reading into an ordered list of open streams. The list
 * is a label clip followed by number clips chosen by Chinese or English rules, and any clip
 * missing from external storage is first copied out of the class's resources. playBPMNumberVoice
 * joins the lists for systolic, diastolic and pulse and starts the first clip. onCompletion then
 * puts a fresh player on each next clip, using iIndex and aFileArray as the shared position, and
 * closes all streams after the last one.
 */
package com.norvefen.android;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;

import com.norvefen.tools.FileCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PlayVoice implements MediaPlayer.OnCompletionListener{

    protected static final String TAG = "H&L-BaseLib-BlueTooth";
    
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Index of the clip now playing in aFileArray; -1 before playback starts.
     */
    private int iIndex = -1;
    ArrayList<FileInputStream> aFileArray = null;
    /**
     * Values for prepareVoiceFile's type argument, choosing which label clip leads the number.
     */
    public static final int SYS = 1;
    public static final int  DIA = 2;
    public static final int PULSE = 3;
   
    SharedPreferences sp = null;
    /**
     * Returns "chinese" when the default locale's language is "zh" and "english" otherwise; the
     * locale is read again on every call.
     */
    private String getLanguage(){
    	 String sLanguage = "english";
    		 if(Locale.getDefault().getLanguage().equals("zh"))
     			sLanguage="chinese";
     		else
     			sLanguage="english";
    	 
    	 return sLanguage;
      }

    /**
     * Returns null if any step fails, after closing the streams it has already opened; on success
     * the caller holds the returned streams and must close them.
     */
    public ArrayList<FileInputStream> prepareVoiceFile(int type,int iNumber){
        ArrayList<FileInputStream> af = new ArrayList<FileInputStream>();
        //Generate voice files in <external storage>/hl_tmp/voice/<language>
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp" + File.separator + "voice" + File.separator + getLanguage();

        File fullFolder = new File(dirPath);
        fullFolder.mkdirs();
        
        try {
        	 // Stays null for a type other than SYS, DIA or PULSE; the stream constructor below
        	 // then throws, so the method returns null.
        	 File sysFile = null;
        	 if(type == SYS){
        		 String sysVoice = "/voice/" + getLanguage() + "/sys.wav";
                 sysFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + sysVoice);
                 if(!sysFile.exists()){
                	 copyClip(sysVoice, sysFile);
                 }
        	}
        	else if(type == DIA){
        		String diaVoice = "/voice/" + getLanguage() + "/dia.wav";
                sysFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + diaVoice);
                if(!sysFile.exists()){
               	 copyClip(diaVoice, sysFile);
                }
        	}
        	else if(type == PULSE){
        		String pulseVoice = "/voice/" + getLanguage() + "/pulse.wav";
                sysFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + pulseVoice);
                if(!sysFile.exists()){
               	 copyClip(pulseVoice, sysFile);
                }
        	}
        	
        	// Splits the number into hundreds, tens and ones: 135 gives 1, 13-10 = 3 and
        	// 135-100-30 = 5.
        	int iDigit1 = iNumber/100; //hundreds
        	int iDigit2 = iNumber/10 - 10*iDigit1; //tens
        	int iDigit3 = iNumber - iDigit1*100 - iDigit2*10; //ones
                	
        		File file2 = null;
        		File file3 = null;
        		File file4 = null;
        		boolean bCombined = false;
        		// The label clip always comes first in the list.
        		af.add(new FileInputStream(sysFile));
        		if(iDigit1 > 0){
        			// In Chinese, one hundred followed by more digits uses the 1xx clip. 100 on
        			// its own and every other hundreds digit use the digit-plus-00 clip, so 600
        			// loads 600.wav.
        			if(getLanguage().equals("chinese") && iDigit1 == 1 && (iDigit2 > 0 || iDigit3 >0)){//100, 1xx, 但是100的单独发音
        				 String voiceName2 = "/voice/" + getLanguage() + "/1xx.wav";
        				 file2 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName2);
                         if(!file2.exists()){
                        	 copyClip(voiceName2, file2);
                         }
                         af.add(new FileInputStream(file2));
        			}
        			else{ // x00, 600
	        			String  voiceName2 = "/voice/" + getLanguage() + "/" + iDigit1 +"00.wav";
	                    file2 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName2);
	                    if(!file2.exists()){
	                    	copyClip(voiceName2, file2);
	                    }
	                    af.add(new FileInputStream(file2));
        			}
                }
        		
        		if(iDigit2 >=0){
        			 // Chinese needs a spoken zero for an empty tens place between the hundreds
        			 // and the ones: 105 gives 1xx, 0, 5.
        			 if(getLanguage().equals("chinese") && iDigit2 == 0 && iDigit1 > 0 && iDigit3 > 0){ //101, 要加0
        				 String voiceName3 = "/voice/" + getLanguage() + "/0.wav";
        				 file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
        			  	 if(!file3.exists()){
        			                  copyClip(voiceName3, file3);
        			          }
        			     af.add(new FileInputStream(file3));
        			 }
        			 else if(getLanguage().equals("chinese") && iDigit2 == 1){
		        				  if(iDigit3 == 0 && iDigit1 == 0){//10
		        					  String voiceName3 = "/voice/" + getLanguage() + "/10.wav";
		        					  file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
		        					  if(!file3.exists()){
		        		                  copyClip(voiceName3, file3);
		        		              }
		        				       af.add(new FileInputStream(file3));
		        				  }
		        				  else if(iDigit3 == 0){//x10
		        					String voiceName3 = "/voice/" + getLanguage() + "/x10.wav";
		        					file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
			                        if(!file3.exists()){
			                            copyClip(voiceName3, file3);
			                        }
			            		    af.add(new FileInputStream(file3));
		        				  }else if(iDigit3 != 0){ //1x
		        					  String voiceName3 = "/voice/" + getLanguage() + "/01x.wav";
		        					  file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
		        					  if(!file3.exists()){
		        		                  copyClip(voiceName3, file3);
		        		              }
		        				       af.add(new FileInputStream(file3));
		        				  }
		        			}
		        			else if(getLanguage().equals("english") && iDigit2 == 1 && iDigit3 != 0){ //11-19
		        				String  voiceName3 = "/voice/" + getLanguage() + "/" + iDigit2 + iDigit3 +".wav";
		        				file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
		                        if(!file3.exists()){
		                            copyClip(voiceName3, file3);
		                        }
		                        af.add(new FileInputStream(file3));
		                        bCombined = true;
		        			}
		        			else if(getLanguage().equals("english") && iDigit3 == 0){ //x0 20,30,40,50, 60, 70
		            			String  voiceName3 = "/voice/" + getLanguage() + "/" + iDigit2 + "0.wav";
			                    file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
			                    if(!file3.exists()){
			                        copyClip(voiceName3, file3);
			                    }
			                    af.add(new FileInputStream(file3));
			                    bCombined = true;
		            		}
		        			else {
		        					 // Chinese with a nonzero ones digit uses the 0-prefixed tens
		        					 // clip, so 35 loads 030.wav then 5.wav. The other cases use
		        					 // the plain tens clip, so English 45 loads 40.wav then 5.wav.
		        					 if(getLanguage().equals("chinese") && iDigit3 > 0){
		        						 String voiceName3 = "/voice/" + getLanguage() + "/0" + iDigit2 +"0.wav";
		        						 file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
		        					   	 if(!file3.exists()){
		        			                  copyClip(voiceName3, file3);
		        			          	 }
		        					      af.add(new FileInputStream(file3));
		        					}else {
		        						String  voiceName3 = "/voice/" + getLanguage() + "/" + iDigit2 + "0.wav";
		        					 	file3 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName3);
		        	                    if(!file3.exists()){
		        	                        copyClip(voiceName3, file3);
		        	                    }
		        	                    af.add(new FileInputStream(file3));
		                        }
		        			}
        		}
        		
        		// Ones come last unless a combined teen clip already covered them; a zero ones
        		// digit adds no clip.
        		if(iDigit3 > 0 && bCombined == false){
                    String voiceName4 = "/voice/" + getLanguage() + "/" + iDigit3 +".wav";
                    file4 = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "hl_tmp"  + voiceName4);
                    if(!file4.exists()){
                        copyClip(voiceName4, file4);
                    }
                     af.add(new FileInputStream(file4));
                }
        
        return af;
        }catch(Exception e){
            e.printStackTrace();
            for(FileInputStream fis : af){
                try{
                    fis.close();
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Copies one clip out of the jar; a failed copy leaves no partial file behind.
     */
    private void copyClip(String voice, File file) throws Exception {
        // Opening the output creates or empties the target file before any byte is copied.
        FileOutputStream fos = new FileOutputStream(file);
        try{
            FileCopy.copyfile(this.getClass().getResourceAsStream(voice), fos, true);
        }catch(Exception e){
            fos.close();
            file.delete();
            throw e;
        }
        fos.close();
    }

    public void playBPMNumberVoice(int sys,int dia,int pulse){
        try{
            // Resets the position so a new reading starts at its first clip.
            iIndex = -1;
            aFileArray = prepareVoiceFile(SYS, sys);
            // A null list from any of the three readings fails here and lands in the catch, which
            // closes the streams already gathered.
            aFileArray.addAll(prepareVoiceFile(DIA, dia));
            aFileArray.addAll(prepareVoiceFile(PULSE, pulse));
            System.out.println("FileArray size = " + aFileArray.size());
            mPlayer.setOnCompletionListener(this);
            iIndex ++;
                            
            // Plays from the stream's file descriptor, so every stream must stay open until its
            // clip is done; streams are closed only after the last clip or on failure.
            mPlayer.setDataSource(aFileArray.get(iIndex).getFD());
                        
            mPlayer.prepare();
            mPlayer.start();
        }catch(Exception e){
            e.printStackTrace();
            if(aFileArray != null){
                for(FileInputStream fis : aFileArray){
                    try{
                        fis.close();
                    }catch(Exception e2){
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    public void onCompletion(MediaPlayer arg0) {
        // After the last clip, closes every stream and swaps the released player for a new one, so
        // the next call to playBPMNumberVoice has a usable mPlayer.
        if(iIndex + 1 >= aFileArray.size()){
            for(FileInputStream fis : aFileArray){
                try{
                    fis.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            arg0.release();
            mPlayer = new MediaPlayer();
            return;
        }
        try{
            // The finished player is stopped, reset and released, and a new one takes its place
            // with this listener set again so the chain moves on to the next clip.
            arg0.stop();
            arg0.reset();
            arg0.release();
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            iIndex++;
            mPlayer.reset();
              mPlayer.setDataSource(aFileArray.get(iIndex).getFD());
            
            mPlayer.prepare();
            mPlayer.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
