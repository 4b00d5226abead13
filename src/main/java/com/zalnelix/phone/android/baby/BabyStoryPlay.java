/*
 * Plays one audio track chosen by the launching intent and lets the user download, delete and
 * share it. onCreate reads the intent extras, which fix the content group, the local cache folder,
 * the remote URL and the favorites store, and then binds views and listeners, so those steps must
 * run in that order. An AsyncTask creates and prepares the MediaPlayer off the UI thread, using a
 * cached local file when one exists and the remote URL otherwise, and then shows the total time.
 * Playing starts a worker thread that polls the position every second and passes it through a
 * Handler to the time label. Downloads write a temporary file that is renamed once complete.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.Download;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements Runnable so that the activity instance itself is the body of each progress-polling
 * thread.
 */
public class BabyStoryPlay extends Activity implements Runnable 
{
	private LinearLayout share_linearLayout;
	private ImageView share;
	
	private TextView storyName;
	
	private String TAG="BabyStoryPlay";
	/**
	 * Total track length in milliseconds, also used as the progress bar maximum.
	 */
	private int duration;
	  
	private String babyCachePath;//本地的存放目录
	private String serverPath;//网络上的文件地址
	private String playFileName;//播放及下载的MP3文件名
	private String story_id;//列表的id
	private String localPath;//下载到本地后的地址
	private String story_name;
	private String story_album;
	private String module_name;
	private String type;
	private ColonelInfo ciClass;
	//监听播放进度刷新handler
	private Handler handler;
	
	/**
	 * Whether playback is running; the play button toggles on it and onStop uses it to decide
	 * whether to pause.
	 */
	private Boolean isPlaying=false;

	/**
	 * True once a favorites record exists for this id. It is set from the store in initByID and
	 * after a successful download, and it decides whether the download button offers delete or
	 * download.
	 */
	boolean isDownloaded=false;
	private String str_download="";
	/**
	 * Sent as the track id with the listening event in mp3Play; both play paths set it to the file
	 * name just before playing.
	 */
	private String str_listen="";
	
	private ImageButton playButton;		//播放
	private ImageButton stopButton;		//停止
	private ImageButton downloadButton; 	//下载

	private String status;
	private String newStatus;	
    private MediaPlayer mMediaPlayer;
	private ProgressBar mp3PlayBar;
	private TextView mp3PlayTime;
	private ImageView load_img;					//加载图片区域
	
	//总时长
	private TextView mp3Duration;

 

	/**
	 * Progress-polling thread. A finished Thread cannot be started again, so the listeners replace
	 * it with a new one when needed.
	 */
	private Thread  updatePlayTime;
	
	//下载，收藏
	private FavoriteUniversity ft;
	/**
	 * Set to 1 to 4 by the four type groups in getIntentInfo, and left at 0 if none matched; it
	 * picks which analytics events are sent.
	 */
	private int sign=0;
	
	private EventHook eventHook;
	
	private ImageView back_imageView;//返回按钮
	//分享到开心
	private ImageView kaixin_imageView;
	
	private ImageView sina_imageView;
	
	private ImageView renren_imageView;
	
	private ImageView tengxun_imageView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_player);
		eventHook = EventHook.getInstance(this);
        // Must run first: it sets the cache path, remote URL, file name and favorites store that
        // initByID, initShare and the loading task all read.
        getIntentInfo();
        // Assigns the buttons that initButton attaches listeners to, and sets isDownloaded, which
        // initButton reads to pick the download icon.
        initByID();
        
        initButton();
        initShare();
		//增加异步加载资源类
		new AsyncLoadMediaPlayer().execute();
        //监听进度条
		updatePlayTime=new Thread(this); 
		//监听播放进度
		handler = new Handler() {
			// The Handler is created on the UI thread, so messages posted by the polling thread
			// are handled where the label may be changed; msg.what carries the position in
			// milliseconds.
			public void handleMessage(Message msg) {
				mp3PlayTime.setText(toTime(msg.what));
			};
		};
    }
	//分享到微博
	private void initShare(){
		 
		// The share text embeds story_name, so getIntentInfo must already have run.
		newStatus = "我在“母婴宝典”发现“" + story_name +"”" + "非常的不错，有什么好东西当然大家一起分享啦！";
		
		kaixin_imageView = (ImageView)findViewById(R.id.kaixin_imageView);
		kaixin_imageView.setOnClickListener(new View.OnClickListener() {										//开心网分享
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyStoryPlay.this, UpdateStatus4KaixinActivity.class);
				intent.putExtra("status", newStatus);
				intent.putExtra("picture", ".");
				startActivity(intent);
			}
		});
		
		sina_imageView = (ImageView)findViewById(R.id.sina_imageView);
		sina_imageView.setOnClickListener(new View.OnClickListener() {													//新浪微博分享

			@Override
			public void onClick(View v) {
				UMSnsService.shareToSina(BabyStoryPlay.this, newStatus, null);		
			}
		});
		renren_imageView = (ImageView)findViewById(R.id.renren_imageView);
		renren_imageView.setOnClickListener(new View.OnClickListener() {													//人人网分享

			@Override
			public void onClick(View v) {
				UMSnsService.shareToRenr(BabyStoryPlay.this, newStatus, null);		
			}
		});	
		
		tengxun_imageView = (ImageView)findViewById(R.id.tengxun_imageView);
		tengxun_imageView.setOnClickListener(new View.OnClickListener() {												//腾讯微博分享
			@Override
			public void onClick(View v) {
				UMSnsService.shareToTenc(BabyStoryPlay.this, newStatus, null);			//分享到微博				
			}
			});
	
	}
	
	
	/**
	 * Polls once a second until the position reaches the total read at thread start. The bar is
	 * set directly and the label through the handler. While paused the loop keeps running with an
	 * unchanged position, and any exception, such as one from a released player, ends the thread.
	 */
	public void run() {
		int currentPosition = 0;
		int total = mMediaPlayer.getDuration();
		// The null check ends the loop after onDestroy clears the field; with a total of 0 the
		// loop body never runs.
		while (mMediaPlayer != null &&currentPosition < total) {
			try {
				Thread.sleep(1000);
				currentPosition = mMediaPlayer.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				return;
			}
			mp3PlayBar.setProgress(currentPosition);
			// obtainMessage(int) stores the position in msg.what, which handleMessage formats.
			handler.sendMessage(handler.obtainMessage(currentPosition));
		}
	}
     /**
      * 获取前面页面带过来的参数值
      */
	private void getIntentInfo(){
		// A missing type extra makes type.equals throw inside this try; the exception is only
		// logged, and the paths and favorites store stay unset.
		try{
			Intent gintent=getIntent();
			
			story_id=gintent.getStringExtra("id");
			story_name=gintent.getStringExtra("name");
			story_album=gintent.getStringExtra("album");
			module_name=gintent.getStringExtra("module_name");
			type=gintent.getStringExtra("type");//用来区分是故事大王还是胎教音乐的标志位
			// Default name, for example id 12 gives 12.mp3; the poem branch replaces it.
			playFileName=story_id+".mp3";//音乐文件标识一个文件
			// Each group of list types picks its own sign value, cache subfolder, remote folder
			// and favorites store; an unmatched type leaves all of them unset.
			if(type.equals("getStoryListByType")||type.equals("getStoryListByAge")||type.equals("storySearch")){
				MobclickAgent.onEvent(this, "baby_story",story_name);//友盟
				sign=1;
				EventHook.getInstance(this).sendEventMsg("故事大王详情", "title",story_name);
				babyCachePath="/sdcard/zalnelixBabyCache";
				serverPath="http://media.example/image/babymp3/beva_mp3/"+playFileName;
				ft = new FavoriteUniversity(this, "story_download");
			}else if(type.equals("getMusicListByClassify")||type.equals("getMusicListByPTime")||type.equals("musicSearch")){
				MobclickAgent.onEvent(this, "music",story_name);//友盟
				sign=2;
				EventHook.getInstance(this).sendEventMsg("胎教音乐详情", "title",story_name);
				babyCachePath="/sdcard/zalnelixBabyCache/music";
				serverPath="http://media.example/image/babymp3/mp3/"+playFileName;
				ft = new FavoriteUniversity(this, "music_download");
			}else if(type.equals("getSongList")||type.equals("searchSong")){
				MobclickAgent.onEvent(this, "baby_song",story_name);//友盟
				sign=3;
				EventHook.getInstance(this).sendEventMsg("儿歌精选详情", "title",story_name);
				babyCachePath="/sdcard/zalnelixBabyCache/song";
				serverPath="http://media.example/image/babymp3/baidu_erge/"+playFileName;
				ft = new FavoriteUniversity(this, "song_download");
			}else if(type.equals("getPoemList")||type.equals("poemSearch")){
				MobclickAgent.onEvent(this, "baby_poem",story_name);//友盟
				sign=4;
				EventHook.getInstance(this).sendEventMsg("诗词曲赋详情", "title",story_name);
				// Poem files are named by album and id, for example album 3 and id 12 give
				// 3_12.mp3, for both the cache and the URL.
				playFileName=story_album+"_"+story_id+".mp3";
				babyCachePath="/sdcard/zalnelixBabyCache/poem";
				serverPath="http://media.example/image/babymp3/ts/"+playFileName;
				ft = new FavoriteUniversity(this, "poem_download");
			} 
		}catch(Exception e){
			Log.e(TAG,e.getMessage(),e);
		}
	}
	//对播放总时间操作
	public void initInfo(){	
		     // Runs after the player is prepared. The duration in milliseconds becomes the bar
		     // maximum, so the polling thread can set progress in the same unit.
		     duration=mMediaPlayer.getDuration();
		     String du=toTime(duration);    
		     mp3Duration.setText(du);
		     mp3PlayBar.setProgress(0);
		     mp3PlayBar.setMax(duration);
	}
	
	/**
	 * 转换时长
	 * @param time
	 * @return 转换后时长
	 */ 	
	 public String toTime(int time) 
	 { 
		 
		 // For 125000 ms: totalS is 125, minute 2 and second 5, giving 02:05. Only minutes modulo
		 // 60 and seconds are printed, so 3725000 ms also prints 02:05.
		 int totalS =time/1000;
		 int hour = totalS/60/60;
		 int second = totalS%60;
		 
		 int minute =totalS/60%60;
		 return String.format("%02d:%02d", minute, second);
	 } 
	//初始化below按钮
	public void initButton(){	
		LinearLayout share_linearlayout=(LinearLayout)findViewById(R.id.share_menu);
		LinearLayout collect_linearLayout =(LinearLayout)findViewById(R.id.collect_layout);
		// The collect layout is always hidden on this screen.
		collect_linearLayout.setVisibility(View.GONE);
		ImageView share_btn = (ImageView) findViewById(R.id.share_btn);
		// Each tap toggles the share menu between shown and gone.
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout linearlayout = (LinearLayout)findViewById(R.id.share_menu_layout);
				if(linearlayout.getVisibility() == View.GONE){
					linearlayout.setVisibility(View.VISIBLE);
				}else{
					linearlayout.setVisibility(View.GONE);
				}
			}
		});
		playButton.setOnClickListener(new PlayButtonListener());
		// Restarts the track from the beginning rather than stopping it. reset returns the player
		// to idle so mp3Prepare may set the data source again; prepare then runs synchronously on
		// the UI thread before playback starts.
		stopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			    str_listen =playFileName;		    	
				// Marks playback as running, so the next tap on the play button pauses.
				isPlaying=true;
				playButton.setBackgroundResource(R.drawable.pause_selecor);
				mMediaPlayer.reset();
				mp3Prepare();
				mp3Play();
				// the time and the progress bar follow the track, as after the play button
				if(!updatePlayTime.isAlive()){
					updatePlayTime=new Thread(BabyStoryPlay.this);
					updatePlayTime.start();
				}
			}
			
		});
		//判断是否已下载，显示不同的按钮样式
		if(isDownloaded){
			// The delete-style icon shows while a favorites record exists for this id.
			downloadButton.setBackgroundResource(R.drawable.title_clear_selector);
		}
		downloadButton.setOnClickListener(new DownloadButtonListener());
		//返回按钮
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});	
		  
		
	}
	//检测文件是否存在
	public Boolean isFileExist(String fileName){
		// Looks only in the current group's cache folder under the final name, so a download still
		// written under its tmp name is not found.
		File theFile=new File(babyCachePath+"/"+fileName);
		return theFile.exists();
	}
	
	//初始化按钮，页面UI等
	public void initByID(){
		storyName = (TextView)findViewById(R.id.colonellist_title);
		storyName.setText(story_name);
		  
		playButton=(ImageButton) this.findViewById(R.id.play);
		stopButton=(ImageButton) this.findViewById(R.id.stop);
		downloadButton =(ImageButton)findViewById(R.id.download); 
		back_imageView = (ImageView)findViewById(R.id.back_imageView);
		  
		load_img=(ImageView)this.findViewById(R.id.load_img);
		mp3PlayBar=(ProgressBar)this.findViewById(R.id.ProgressBar);
		mp3Duration=(TextView)this.findViewById(R.id.durationText);
		mp3PlayTime=(TextView)this.findViewById(R.id.playedTimeText);
		mp3PlayTime.setText("00:00");
		
		// Needs ft from getIntentInfo. The check is on the favorites record for story_id, not on
		// the file.
		isDownloaded=ft.exists(story_id);
	}
	
	//准备播放
	public void mp3Prepare() {
	  
		try {
			// A cached file is used in place of the remote URL whenever it exists under the final
			// name.
			if(isFileExist(playFileName)){
				mMediaPlayer.setDataSource(babyCachePath+"/"+playFileName);
				Log.i(TAG,"本地播放");
			}else{
				mMediaPlayer.setDataSource(serverPath);
				Log.i(TAG,"远程播放");
			}
			// prepare() is synchronous and blocks the calling thread until the source is ready, so
			// the first prepare runs on a worker thread. A failure is only logged and leaves the
			// player unprepared.
			mMediaPlayer.prepare();
		} catch(Exception e) {
			Log.e(TAG,"prepare error!");
		}
 
	}
	//播放
	public void mp3Play() {
		try {
			// sign selects which listening event is sent, with str_listen as the id; with sign 0
			// no event is sent and playback still starts.
			if(sign==1){
				eventHook.sendEventMsg("故事大王收听详情", "sid", str_listen);
			}else if(sign==2){
				eventHook.sendEventMsg("胎教音乐收听详情", "sid", str_listen);
			} else if(sign==3){
				eventHook.sendEventMsg("儿歌精选收听详情", "sid", str_listen);
			}else if(sign==4){
				eventHook.sendEventMsg("诗词曲赋收听详情", "sid", str_listen);
			}
			mMediaPlayer.start();  
		} catch(Exception e) {
			Log.e(TAG, "play error!");
		}
	}
	
	/************************************线程处理区域********************************/
 
	
	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {  
		/**
		 * Runs on the UI thread before the background work, so the toast appears when the download
		 * begins.
		 */
		public void onPreExecute() {
				Toast.makeText(BabyStoryPlay.this, "开始下载......", Toast.LENGTH_LONG).show();
		}
		public void onPostExecute(Boolean result) {
			// On success the flag and icon switch, so the next tap on the download button offers
			// deletion.
			if(result){
				isDownloaded=true;
				downloadButton.setBackgroundResource(R.drawable.title_clear_selector);
				Toast.makeText(BabyStoryPlay.this, "\""+story_name+"\" 下载完成", Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(BabyStoryPlay.this, "\""+story_name+"\" 下载失败", Toast.LENGTH_LONG).show(); 
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b=false;
			try{
				Download dd=new Download();
				// A missing file is downloaded first; then the favorite record is added. An
				// IOException ends as false and a failure toast.
				if(!isFileExist(playFileName)){			//不存在的话，就下载
					downloadFile(serverPath,playFileName);
				}
				dd.title=story_name;
				dd.album=story_album;
				dd.id=story_id;
				b=ft.addFavorite(dd); 
			}catch(IOException  ex){
				b=false;
			}
			return b;
		}
		
		/**
		 * Streams the response body in 1 KB chunks into tmp plus the file name in the cache
		 * folder, then renames it to the final name, so isFileExist and mp3Prepare only see files
		 * that finished writing. Network or file errors propagate as IOException; otherwise it
		 * returns true.
		 */
		public Boolean downloadFile(String urlPath,String fileName) throws IOException{
			URL u = new URL(urlPath);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();
			// Needs the cache folder to exist; the download dialog creates it before starting this
			// task.
			FileOutputStream f = new FileOutputStream(new File(babyCachePath,"tmp"+fileName));
		    InputStream in = c.getInputStream();
		    byte[] buffer=new byte[1024];
		    int len = 0;
		    while ((len = in.read(buffer)) > 0) {
		        f.write(buffer, 0, len);
		    } 
		    f.close();
		    File tmp = new File(babyCachePath+"/tmp"+fileName);
		    File targetFile = new File(babyCachePath+"/"+fileName);
		    tmp.renameTo(targetFile);//把下载过程中的tmp文件重命名成正常的文件名xxx.mp3
		    return true;
		}
	}
	
	public class RemoveDownloadTask extends AsyncTask<Void, Integer, Boolean> {
 
		@Override
		protected Boolean doInBackground(Void... params) {
			return null;
		}
  
	}
	
	
	/**
	 * Adds a favorites record for the current track without downloading its file.
	 */
	class AsyncSaveFile extends AsyncTask<String, Integer, ArrayList<String>> {
		protected ArrayList<String> doInBackground(String... params) {
			Download dd=new Download();
			dd.title=story_name;
			dd.album=story_album;
			dd.id=story_id;
			Boolean b=ft.addFavorite(dd);
			if(b)  Toast.makeText(BabyStoryPlay.this, "收藏成功", Toast.LENGTH_SHORT).show();
			else Toast.makeText(BabyStoryPlay.this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
			return null; 
		}
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		} 
	}
	
	/**
	 * Creates and prepares the player on a worker thread, then, back on the UI thread, swaps the
	 * loading view for the player controls.
	 */
	public class AsyncLoadMediaPlayer extends AsyncTask<Void , Integer, Boolean>{	
	@Override
    public void onPreExecute() {		
     }
	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			// The player only exists after this line, and the controls that use mMediaPlayer
			// become visible only in onPostExecute, after this has run.
			mMediaPlayer=new MediaPlayer(); 
		} catch(Exception e) {
			Log.e("mediaPlayer init","init error!");
			return false;
		}
		// prepare blocks while a remote track is fetched, so it runs here and not on the UI thread
		mp3Prepare();
		return true;
	}
	@Override
    public void onPostExecute(Boolean result) {	
		//去掉loading
		LinearLayout layout=(LinearLayout )BabyStoryPlay.this.findViewById(R.id.story_loading_linearlayout);
		layout.setVisibility(View.GONE);
		layout=(LinearLayout )BabyStoryPlay.this.findViewById(R.id.play_linearlayout);
		layout.setVisibility(View.VISIBLE);
		// false only when the player could not be constructed; a prepare error is logged inside
		// mp3Prepare and the task still returns true.
		if(!result){
			Toast.makeText(BabyStoryPlay.this, "初始化为完成，请重试！", Toast.LENGTH_LONG).show();
		}else{ //否则显示总时长
			initInfo();}
    }
}
	
	public class PlayButtonListener implements View.OnClickListener {
		public void onClick(View v){
    		// Each tap toggles: while playing it pauses; otherwise it makes sure a polling thread
    		// is running and starts playback.
    		if (isPlaying) { 
        		isPlaying = false;  	
        		playButton.setBackgroundResource(R.drawable.play_selecor);
        		mMediaPlayer.pause();
			} else {
				 //进度线程已结束时不能再次start，需新建
				 if(updatePlayTime.getState()==Thread.State.TERMINATED){
					 updatePlayTime=new Thread(BabyStoryPlay.this);
				 }
				 // isAlive is also false for a thread in state NEW, so the thread built in
				 // onCreate is first started here.
				 if(updatePlayTime.isAlive()!=true){
					 updatePlayTime.start();
               	 }	
				 isPlaying = true;
				 playButton.setBackgroundResource(R.drawable.pause_selecor);
				 str_listen =playFileName;
                mp3Play();
			} 
		}
	}

	//下载按钮
		public class DownloadButtonListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// With a record present, the dialog deletes the cached file and the favorites
				// record; the flag and icon reset only if both are gone afterward.
				if(isDownloaded){//先判断是否已经下载过，弹出删除窗口
					new AlertDialog.Builder(BabyStoryPlay.this).setMessage("确定删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {	
							try {
								boolean b1=false;
								if(isFileExist(playFileName)){
									File file = new File(babyCachePath+"/"+playFileName);
									b1=file.delete();
									if(!b1) Log.e(TAG,"删除失败");
								}
								if(ft.exists(story_id)){
									ft.delFavorite(story_id);
								}
								if(!isFileExist(playFileName)&&!ft.exists(story_id)){
									isDownloaded=false;
									Toast.makeText(BabyStoryPlay.this, "文件已删除！", Toast.LENGTH_LONG).show();
									downloadButton.setBackgroundResource(R.drawable.download_selector);
								}
							}catch(Exception e){
								Log.e(TAG,e.getMessage(),e);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
				}else{ 
				new AlertDialog.Builder(BabyStoryPlay.this).setMessage("确定下载？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
 						try {
							// Downloads need mounted external storage; otherwise only a toast is
							// shown.
							status=Environment.getExternalStorageState();
							if(status.equals(Environment.MEDIA_MOUNTED)){
								File destDir = new File(babyCachePath);
								if(!destDir.exists()){
									try{
										// Creates the group subfolder and any missing parents, so
										// DownloadTask can write its tmp file there.
										destDir.mkdirs(); 
									}catch(Exception e){
										Log.e(TAG,"mkdir error!");
										} 
									} 
								// A download finishing while the dialog is open sets isDownloaded,
								// so the flag is checked again on confirmation.
								if(!isDownloaded)  {
									new DownloadTask().execute();
								}else{
									Toast.makeText(BabyStoryPlay.this, "文件已存在，不需再下载！", Toast.LENGTH_LONG).show();
								}   
							}else{
								Toast.makeText(BabyStoryPlay.this, "请插入存储卡，再进行下载!", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Log.e(TAG,e.getMessage(),e);
						}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show(); 
			}
			
			// show() returns at once, so this event is sent on every tap, for both delete and
			// download, before the user answers the dialog.
			if(sign==1){
				eventHook.sendEventMsg("故事大王下载详情", "title", story_name);
			}else if(sign==2){
				eventHook.sendEventMsg("胎教音乐下载详情", "title", story_name);
			}else if(sign==3){
				eventHook.sendEventMsg("儿歌精选下载详情", "title", story_name);
			}else if(sign==4){
				eventHook.sendEventMsg("诗词曲赋下载详情", "title", story_name);
			}
				
		}
	}
	
	
	//暂停	
	public void onStop() {	
		// Pauses and resets the icon, so the screen shows play when the user returns; the polling
		// thread is left running.
		if (isPlaying) { 
			isPlaying = false;  	
			playButton.setBackgroundResource(R.drawable.play_selecor);
			mMediaPlayer.pause();	
		} 
		super.onStop();
	}
 

	public void onDestroy() {
		 // release frees the player. Clearing the field ends the polling loop at its next null
		 // check, and a call on the released player before that throws and is caught in run.
		 if(mMediaPlayer != null){
			 if(mMediaPlayer.isPlaying()){
			 mMediaPlayer.stop(); 
			 }
			 mMediaPlayer.release();  
			 mMediaPlayer = null; 
		 } 
		super.onDestroy();
	}
 
}
