/*
 * Drives the story, music, song and poem screens under Robolectric and checks playback and
 * downloads. Before each test, the media player shadow reports every source as a 5000 ms track and
 * records the thread that prepared it, and external storage is reported as mounted. After each
 * test, the two downloaded files are deleted so that a later test starts without them. Helpers
 * start the player and wait for its controls, read a list row's "dest" text, and answer a confirm
 * dialog.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.util.FavoriteUniversity;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	// the player's cache folders (BabyStoryPlay.babyCachePath)
	private final File song = new File("/sdcard/zalnelixBabyCache/song/701.mp3");
	/**
	 * Like the song file, which is named by its id 701, the poem file is named album_id: 1_12
	 * comes from the album "1" and id "12" extras that the poem test sends.
	 */
	private final File poem = new File("/sdcard/zalnelixBabyCache/poem/1_12.mp3");
	/**
	 * Set by the media info provider each time a source is prepared; searchMusicAndPlayPauseATrack
	 * compares it with the main thread.
	 */
	private Thread preparedOn;

	@Before
	public void device() {
		// the host plays every source as a 5 s track, and the SD card is in
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			preparedOn = Thread.currentThread();
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void removeDownloads() {
		song.delete();
		poem.delete();
	}

	private static String row(ListView list, int position) {
		// Each row item is taken to be a HashMap with its title under "dest", so position must
		// point at a data row.
		return (String) ((HashMap<?, ?>) list.getItemAtPosition(position)).get("dest");
	}

	private static BabyStoryPlay player(Intent intent) throws Exception {
		final BabyStoryPlay player = start(BabyStoryPlay.class, intent);
		// await polls until the play controls are visible, which the tests take as the track being
		// ready to click.
		await(() -> player.findViewById(R.id.play_linearlayout).getVisibility() == View.VISIBLE);
		return player;
	}

	private static void confirm(String message) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the caller's next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storyCategoriesByThemeAndByAgeThenAPagedList() throws Exception {
		BabyStory stories = start(BabyStory.class);
		final ListView categories = stories.findViewById(R.id.story_list_view);
		// The null check matters because the adapter is only set once the categories have loaded.
		await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() - 1 == 4);
		assertEquals("已下载的故事", row(categories, 0));
		assertEquals("童话故事(12)", row(categories, 1));
		categories.performItemClick(null, 1, 0);
		BabyStoryList list = follow(stories, BabyStoryList.class);
		final ListView items = list.findViewById(R.id.colonellist_list);
		// The first page brings 10 items. Scrolling to the end fetches the next page, bringing the
		// total to the 12 that the category label announces.
		await(() -> items.getAdapter().getCount() - 1 == 10);
		assertEquals("0-3岁", ((HashMap<?, ?>) items.getItemAtPosition(0)).get("isNew"));
		scrollToEnd(items);
		await(() -> items.getAdapter().getCount() - 1 == 12);
		assertEquals("豌豆公主", row(items, 11));
		((AutoCompleteTextView) stories.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("恐龙");
		// A search reuses the list screen; for 恐龙 the result is empty, and the toast is the only
		// sign of it.
		stories.findViewById(R.id.search_list_search_button).performClick();
		follow(stories, BabyStoryList.class);
		await(() -> "没有更多结果".equals(toast()));

		// Switching tabs finishes this screen and starts a fresh BabyStory that lists by age
		// instead.
		stories.findViewById(R.id.tab_linearLayout2).performClick();
		assertTrue(stories.isFinishing());
		BabyStory byAge = follow(stories, BabyStory.class);
		final ListView ages = byAge.findViewById(R.id.story_list_view);
		await(() -> ages.getAdapter() != null && ages.getAdapter().getCount() - 1 == 3);
		assertEquals("3-6岁(9)", row(ages, 2));
		byAge.findViewById(R.id.tab_linearLayout1).performClick();
	}

	@Test
	public void searchMusicAndPlayPauseATrack() throws Exception {
		BabyMusic music = start(BabyMusic.class);
		((AutoCompleteTextView) music.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("月光");
		music.findViewById(R.id.search_list_search_button).performClick();
		BabyStoryList found = follow(music, BabyStoryList.class);
		// The search is reported as an analytics event carrying the category and the query.
		assertTrue(logged("MobclickAgent").contains("onEvent baby_music 月光"));
		final ListView items = found.findViewById(R.id.colonellist_list);
		await(() -> items.getAdapter().getCount() - 1 == 1);
		assertEquals("月光曲", row(items, 0));
		items.performItemClick(null, 0, 0);

		// started returns the intent that the list fired, and player relaunches BabyStoryPlay with
		// it.
		final BabyStoryPlay player = player(started(found, BabyStoryPlay.class));
		// the track from the server is prepared off the UI thread
		assertNotEquals(Looper.getMainLooper().getThread(), preparedOn);
		assertEquals("月光曲", ((TextView) player.findViewById(R.id.colonellist_title)).getText().toString());
		// 00:05 is the 5000 ms duration from the media info provider, shown as minutes and
		// seconds.
		assertEquals("00:05", ((TextView) player.findViewById(R.id.durationText)).getText().toString());
		// mMediaPlayer is private, so it is read by reflection.
		MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
		assertEquals(DataSource.toDataSource("http://media.example/image/babymp3/mp3/401.mp3"),
				shadowOf(media).getDataSource());
		player.findViewById(R.id.play).performClick();
		assertTrue(media.isPlaying());
		assertTimeMoves(player);
		// The listen event is logged with the file name as sid.
		await(() -> logged("EventHook").contains("胎教音乐收听详情 sid=401.mp3"));
		player.findViewById(R.id.play).performClick();
		assertFalse(media.isPlaying());
	}

	/** The time and the progress bar follow the track as the clock runs. */
	private static void assertTimeMoves(BabyStoryPlay player) throws Exception {
		ProgressBar progress = player.findViewById(R.id.ProgressBar);
		for (int i = 0; i < 60 && progress.getProgress() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertTrue(progress.getProgress() > 0);
		TextView time = player.findViewById(R.id.playedTimeText);
		await(() -> !"00:00".equals(time.getText().toString()));
	}

	@Test
	public void theRestartButtonPlaysTheTrackFromItsStartWithItsTime() throws Exception {
		BabyStoryPlay player = player(new Intent().putExtra("type", "getSongList").putExtra("name", "小星星").putExtra("id", "701"));
		// The stop button here restarts the track, which must then be playing and advancing.
		player.findViewById(R.id.stop).performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mMediaPlayer")).isPlaying());
		assertTimeMoves(player);
	}

	@Test
	public void downloadASongThenItIsListedAndCanBeDeleted() throws Exception {
		Intent intent = new Intent().putExtra("type", "getSongList").putExtra("name", "小星星").putExtra("id", "701");
		final BabyStoryPlay player = player(intent);
		player.findViewById(R.id.download).performClick();
		// With nothing downloaded, the download button asks to download; with the file present, it
		// asks to delete, as the later clicks show.
		confirm("确定下载？");
		await(() -> "\"小星星\" 下载完成".equals(toast()));
		// The file lands at the song path in the player's cache folder, named by the id extra 701.
		assertTrue(song.length() > 0);
		assertTrue(new FavoriteUniversity(player, "song_download").exists("701"));

		BabySong songs = start(BabySong.class);
		final ListView categories = songs.findViewById(R.id.story_list_view);
		await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
		// Row 0 of the song categories is the downloaded list.
		categories.performItemClick(null, 0, 0);
		BabyStoryList downloaded = follow(songs, BabyStoryList.class);
		assertEquals("已下载的儿歌", downloaded.getIntent().getStringExtra("cateName"));
		final ListView items = downloaded.findViewById(R.id.colonellist_list);
		await(() -> items.getAdapter().getCount() - 1 == 1);
		assertEquals("小星星", row(items, 0));

		// The same button now offers deletion, since the song is on disk.
		player.findViewById(R.id.download).performClick();
		confirm("确定删除？");
		assertEquals("文件已删除！", toast());
		assertFalse(song.exists());
		assertFalse(new FavoriteUniversity(player, "song_download").exists("701"));
		// After deletion, the button is back to offering a download.
		player.findViewById(R.id.download).performClick();
		assertEquals("确定下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aDownloadedPoemPlaysFromItsFile() throws Exception {
		Intent intent = new Intent().putExtra("type", "getPoemList").putExtra("name", "静夜思").putExtra("id", "12")
				.putExtra("album", "1");
		BabyStoryPlay player = player(intent);
		player.findViewById(R.id.download).performClick();
		confirm("确定下载？");
		await(() -> "\"静夜思\" 下载完成".equals(toast()));
		assertTrue(poem.length() > 0);

		// A second player for the same intent finds the downloaded file and sets its local path as
		// the data source.
		BabyStoryPlay again = player(intent);
		MediaPlayer media = ReflectionHelpers.getField(again, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(poem.getPath()), shadowOf(media).getDataSource());
	}
}
