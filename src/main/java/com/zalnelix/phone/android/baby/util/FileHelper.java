/*
 * Builds, reads and deletes files under a "zalnelixBabyCache" folder rooted at external storage,
 * or at the app's private files folder when external storage is not mounted. The constructor fixes
 * that root once. The methods that take folder and file names append them to the root, while
 * deleteFile, deleteDirectory and stringToFile take full paths. createSDFile and createBookFile
 * make any missing folders and empty files, and createSDFile then writes a bitmap as PNG through
 * saveBitmap. Book data uses the layout book/<id>/<id>.<ext>, which getBookCount, getBookBitmap
 * and isFileExist read back, and deleteAll removes items through the recursive deleteDirectory and
 * deleteFile pair.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/***
 * 文件操作类
 * 
 * 
 */
public class FileHelper {

	/**
	 * Read once in the constructor, so a later mount or unmount is not seen by this instance.
	 */
	private boolean hasSD = false;
	private String SDPATH;
	private String FILESPATH;
	private Context context;

	public FileHelper(Context context) {
		this.context = context;
		hasSD = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		SDPATH = Environment.getExternalStorageDirectory().getPath();
		FILESPATH = this.context.getFilesDir().getPath();
		// Without mounted external storage every cache path falls back to the app-private files
		// folder, so all "/zalnelixBabyCache/" paths below resolve there instead.
		if (!hasSD) {
			SDPATH = FILESPATH;
		}

	}

	/**
	 * 判断文件夹是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isDirExist(String fileName) {
		// exists() is also true for a plain file, so a file with this name also yields true.
		String fileDir = SDPATH + "/zalnelixBabyCache/" + fileName;
		File file = new File(fileDir);
		return file.exists();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileDir
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileDir, String fileName) {

		// The ".db" suffix is added here, so callers pass the bare name; ("book", "12") checks
		// SDPATH/zalnelixBabyCache/book/12.db.
		String fileDir1 = SDPATH + "/zalnelixBabyCache/" + fileDir + "/"
				+ fileName + ".db";
		File file = new File(fileDir1);
		// A zero-length file counts as missing, so an empty .db file made by createBookFile with
		// type 1 reports false until something is written to it.
		if (file.exists() && file.length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 在SD卡上创建文件夹和文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String dir, String fileName, Bitmap bitmap)
			throws IOException {
		String fileDir = SDPATH + "/zalnelixBabyCache/" + dir;
		String filePath = fileDir + "/" + fileName;
		File filedir = new File(fileDir);
		// mkdirs creates every missing parent folder; its result is not checked.
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		File file = new File(filePath);
		// An existing file is kept. With a bitmap it is overwritten by saveBitmap; with a null
		// bitmap the old contents stay as they are.
		if (!file.exists()) {
			file.createNewFile();
		}
		// 把bitmap存到sd卡上面
		if (bitmap != null) {
			saveBitmap(bitmap, filePath);
		}
		return file;
	}

	/**
	 * 在SD卡上创建文件夹和文件
	 */
	public String createBookFile(String albumid, int type ) {
		// The type picks the extension: 0 gives .jpg, 1 gives .db and 2 gives .txt, so ("12", 2)
		// yields <root>/zalnelixBabyCache/book/12/12.txt. Any other type leaves filePath null, and
		// new File(null) throws NullPointerException.
		String fileDir = SDPATH + "/zalnelixBabyCache/book/" + albumid;
		String filePath = null;
		if (type == 0) {
			filePath = fileDir + "/" + albumid + ".jpg";

		}else if (type == 1) {
			filePath = fileDir + "/" + albumid + ".db";

		}else if (type == 2) {
			filePath = fileDir + "/" + albumid + ".txt";

		}
		File filedir = new File(fileDir);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		File file = new File(filePath);
		if (!file.exists()) {
			
			// A failed create is only printed, and the path is still returned, so callers cannot
			// tell whether the file exists.
			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return filePath;
	}
	/**
	 * 将Bitmap压缩保存图片
	 * 
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap, String filePath) throws IOException {

		FileOutputStream fos = null;
		// A null or recycled bitmap writes nothing and opens no stream.
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				fos = new FileOutputStream(filePath);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
				// the caller learns that nothing was saved
				throw e;
			}
			try {
				// compress - png
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs even when compress or flush fails. An IOException thrown by close
				// propagates to the caller.
				fos.close();
			}

		}
	}

	/**
	 * 删除单个文件
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath)
	{
		boolean flag = false; 
		File file = new File(filePath); 
		// Only regular files are removed, so a folder path returns false. The flag reports that a
		// file was found, not the result of delete().
		if (file.isFile() && file.exists()) { 
			file.delete();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 把字符串存入文件
	 */
	public boolean stringToFile(String src,String filePath)
	{
		boolean flag = true;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
            File distFile=new File(filePath);
           
            // Creates any missing parent folders so that FileWriter can open the file.
            if(!distFile.getParentFile().exists()) distFile.getParentFile().mkdirs();
            br=new BufferedReader(new StringReader(src));
            // FileWriter is opened without the append flag, so existing contents are replaced.
            bw=new BufferedWriter(new FileWriter(distFile));
            char [] buf=new char[1024];        //字符缓冲区
            int len;
            while((len=br.read(buf))!=-1){
                bw.write(buf,0,len);
            }
            bw.flush();
            // The streams are closed here and again in the finally block; a second close of these
            // readers and writers does nothing.
            br.close();
            bw.close();
        } catch (IOException e) {
        	// Any IOException, including one raised while opening the file, makes the method
        	// return false.
        	flag = false;
            e.printStackTrace();
        }finally {
            //关闭流
            if(br!=null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bw!=null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
		return flag;
	}
	/**
	 * 获取电子书数目
	 * @return
	 */
	@SuppressWarnings("null")
	public ArrayList<String> getBookCount() {
		int count = 0;
		// Only subfolders are collected, one per book id. For book/12/ and book/a.txt the result
		// is ["12"]. The method returns null, never an empty list, when the folder is missing or
		// has no subfolders.
		ArrayList<String> fileNameList = null;
		String fileDir = SDPATH + "/zalnelixBabyCache/book/";
		File file = new File(fileDir);
		if (file.exists() && file.isDirectory()) {
			fileNameList = new ArrayList<String>();
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isFile()) {
					String fileName = files[i].getName();
					fileNameList.add(fileName);
					count++;
				}
			}
			if (count == 0) {
				fileNameList = null;
			}
			return fileNameList;

		}
		return null;
	}

	/**
	 * 获得电子书封面图片
	 * @param fileName
	 * @return
	 */
	public SoftReference<Bitmap> getBookBitmap(String fileName) {
		Bitmap bmp = null;
		String fileDir = SDPATH + "/zalnelixBabyCache/book/" + fileName + "/"+ fileName+".jpg";

		File ff = new File(fileDir);
		if (!ff.exists() || (ff.isDirectory())) {
			return null;
		}

		SoftReference<Bitmap> softRef = null;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha. The two
		// flags that follow allow the decoder to drop pixel memory and decode it again from the
		// input.
		bo.inPreferredConfig = Bitmap.Config.RGB_565;
		bo.inPurgeable = true;
		bo.inInputShareable = true;

		boolean flagRecycle = false;
		try {
			bmp = BitmapFactory.decodeFile(fileDir, bo);
			// If the file cannot be decoded, decodeFile returns null, and the result is a
			// SoftReference holding null rather than null itself.
			softRef = new SoftReference<Bitmap>(bmp);

		} catch (OutOfMemoryError e) {
			if (flagRecycle) {
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			// After an OutOfMemoryError, softRef is still null, so the method returns null once it
			// has asked for garbage collection.
			System.gc();
		} catch (Exception e) {
			return null;
		}

		return softRef;
	}

	/**
	 * 删除单个文件夹下面文件及文件夹
	 * @param filePath
	 * @return
	 */
	public static boolean deleteDirectory(String filePath) { 
		boolean flag = false; 
		// Adds a trailing separator, so "a/b" and "a/b/" name the same folder.
		if (!filePath.endsWith(File.separator)) { 
			filePath = filePath + File.separator;
		} 
		File dirFile = new File(filePath); 
		if (!dirFile.exists() || !dirFile.isDirectory()) { 
			return false; 
		} 
		flag = true; 
		File[] files = dirFile.listFiles(); 
		// Deletes depth first and stops at the first failure, which can leave part of the tree
		// removed. The folder itself is deleted only after its contents are gone.
		for (int i = 0; i < files.length; i++) { 
			if (files[i].isFile()) { 
				flag = deleteFile(files[i].getAbsolutePath()); 
				if (!flag) break;
			} 
			else {
				flag = deleteDirectory(files[i].getAbsolutePath()); 
				if (!flag) break;
			}
		} 
		if (!flag) return false;
		
		if (dirFile.delete()) {
			return true; 
		} else
		{
			return false; 
		}
	} 
	/**
	 * 删除全部文件夹及文件
	 * @param fileDir
	 * @param fileName
	 * @return
	 */
	public boolean deleteAll(String fileDir,String fileName){
		boolean flag = true;
		String fileDir1 = SDPATH + "/zalnelixBabyCache/" + fileDir;
		String filePath = fileDir1 + "/" + fileName;
		File file = new File(filePath);
		
		if (!file.exists()) {
			flag = false;
		}else{
			if (file.isFile()) {
				flag = deleteFile(filePath);
			}else{
				// When the target is a folder, the whole parent fileDir1 is deleted and not just
				// fileName. For example, ("book", "12") removes the entire book folder.
				flag = deleteDirectory(fileDir1);
			}
			
		}
		
		return flag;
	}
	/**
	 * 从SD上读取图片
	 * 
	 * @param fileName
	 * @param fileDir
	 * @return
	 */
	public Bitmap readSDFile(String fileName, String fileDir)
 {
		Bitmap btp = null;
		String fileDir1 = SDPATH + "/zalnelixBabyCache/" + fileDir;
		// Unlike isFileExist, fileName must include its extension.
		String filePath = fileDir1 + "/" + fileName;

		boolean flagRecycle = false;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inPreferredConfig = Bitmap.Config.RGB_565;
		bo.inPurgeable = true;
		bo.inInputShareable = true;
		try {
			// Returns null when the file is missing or cannot be decoded, and also after an
			// OutOfMemoryError. Other exceptions are swallowed.
			btp = BitmapFactory.decodeFile(filePath, bo);
		} catch (OutOfMemoryError e) {
			if (flagRecycle) {
				if (!btp.isRecycled()) {
					btp.recycle();
				}
			}
			System.gc();
		} catch (Exception e) {
		}
		return btp;
	}

	public String getFILESPATH() {
		return FILESPATH;
	}

	/**
	 * Returns the files-folder path when external storage was not mounted at construction.
	 */
	public String getSDPATH() {
		return SDPATH;
	}

	public boolean hasSD() {
		return hasSD;
	}

}
