/*
 * Downloads the image at the first argument's URL in the background, decodes it into a Bitmap and
 * saves it as a PNG named by the second argument in a "dictionary" folder under the app's files
 * directory. doInBackground returns the saved path, or the marker "failed" if anything throws.
 * onPostExecute then passes only a real path to the listener, so setOnResultsListener must run
 * before execute.
 */
package com.bradaza.cywjavalib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PerformSelectorInBackground extends AsyncTask<String, Void, String> {

	ResultListner listener;
	
	public void setOnResultsListener(ResultListner listener){
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		// "failed" is the marker that doInBackground returns on any exception; a failure reaches
		// no callback at all.
		if(!result.equalsIgnoreCase("failed")){
			listener.onResultsSucceeded(result);
		}
	}

	@Override
	protected String doInBackground(String... imageURL) {
		File localPath = CYWUtil.GetInstance().GetContext().getFilesDir();
		File dir = new File(localPath.getAbsolutePath() + "/dictionary");
		
		// FileOutputStream does not create missing parent folders, so the folder has to exist
		// before the write.
		if(dir.exists() == false)
        {
			dir.mkdirs();
        }
		
		
		// The path is built before the download and matches the file written below: a second
		// argument "cat" gives ".../dictionary/cat.png".
		String imagePath = localPath.getAbsolutePath() + "/dictionary/" + imageURL[1] + ".png";
		try {
			InputStream in = (InputStream) new URL(imageURL[0]).getContent();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			
			String imageName = imageURL[1] + ".png";
 		   	File file = new File (dir, imageName);
 		   	FileOutputStream fOut = new FileOutputStream(file);
 		   	try {
 		   		// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
 		   		bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
 		   		fOut.flush();
 		   	} finally {
 		   		// The finally block closes the stream even if compress or flush throws.
 		   		fOut.close();
 		   	}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			imagePath = "failed";
		}
		
		return imagePath;
	}
}
