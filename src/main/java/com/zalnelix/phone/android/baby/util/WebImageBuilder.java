/*
 * Fetches images over HTTP and decodes them into Bitmaps, checks whether a host accepts a TCP
 * connection, and reads a stream fully into a byte array. Every method is static and they share no
 * state. returnBitMap returns null for a malformed URL or a response other than 200, and decodes
 * list images at half size. returnThrowBitMap decodes in RGB_565 with purgeable, input-shareable
 * options.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class WebImageBuilder {
	
	//取得网络图片
	public static Bitmap returnBitMap(String url,int isList) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		InputStream is = null;
		BitmapFactory.Options bitmapOptions = null;
		// URL parsing is kept apart so that a malformed URL returns null before any connection is
		// opened.
		try {
			myFileUrl = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Only a 10-second read timeout is set here; no connect timeout is set.
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				bitmapOptions = new BitmapFactory.Options(); 
	      // inSampleSize 2 halves both width and height, so a 400x300 image decodes to 200x150, a
	      // quarter of the pixels.
	      if(isList==1){
	    	// 列表图片按一半尺寸解码
				bitmapOptions.inSampleSize = 2;
	      }  
				bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
				is.close();
				conn.disconnect();
			}
		} catch (OutOfMemoryError e) {
		    System.gc();
		    bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return bitmap;
	}
	//取得网络图片
	public static Bitmap returnThrowBitMap(String url,int isList) throws java.lang.OutOfMemoryError {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		InputStream is = null;
		BitmapFactory.Options bitmapOptions = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Half the read timeout used by returnBitMap.
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return bitmap;
			}
			is = conn.getInputStream();
			bitmapOptions = new BitmapFactory.Options();
			// RGB_565 takes 2 bytes per pixel instead of 4, so a 400x300 image needs 240,000
			// bytes.
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmapOptions.inPurgeable = true;
			bitmapOptions.inInputShareable = true;
		} catch (Exception e) {
		}
		if(isList==1){
  	  bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
		}else{
			bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
	  }  
		try {
			is.close();
			conn.disconnect();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Returns 0 if a TCP connection to host:port completes within 5 seconds. It returns -1 for an
	 * unresolvable host, a refused connection or a timeout.
	 */
	public static int isAliveHost(String host, int port) {
		int ret = -1;
		Socket clientSocket = null;
		try {
			clientSocket = new Socket();
			InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
			clientSocket.connect(remoteAddr, 5000);
			clientSocket.close();
			ret = 0;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		return ret;
	}
	
	/**
	 * 从InputStream中读取出所有字节
	 * 
	 * @param is 要读取的输入流，读完后关闭
	 * @return 读取到的所有字节
	 * @throws IOException 读取失败时抛出
	 */
	public static byte[] readBytesFromIS(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// available() only sizes the buffer; the loop reads until read returns -1, so a low
		// estimate still gets every byte.
		int available = is.available();
		// a zero-length buffer would make read() return 0 forever
		byte[] bs = new byte[available > 0 ? available : 1024];
		int readLen = 0;

		while (true) {
			readLen = is.read(bs);
			if (readLen == -1) {
				break;
			}

			baos.write(bs, 0, readLen);
		}

		baos.flush();
		baos.close();
		is.close();

		return baos.toByteArray();
	}
}
