/*
 * Runs a search screen with a text box, autocomplete from saved search history, a paged cloud of
 * suggested keywords in random colours and sizes, and a search button. A search adds the keyword
 * to the history list or raises its count, then saves the list to the cache directory,
 * gzip-serialized, through KeywordUtils. It then opens ShareGridView with the keyword and closes
 * this screen. SearchKeyword is one history entry, equal to another by text alone and ordered by
 * use count. The suggestion list moves to the next page when the user drags on it, each page
 * taking KEY_SIZE labels with wrap-around.
 */
package com.zalnelix.phone.android.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.view.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SearchAcitivty extends BaseActivity {
	/**
	 * Replaced in onCreate by the intent extra, which may be null.
	 */
	private String keyword = "";
	private int type = 1;
	private FrameLayout contentLayout = null;
	private AutoCompleteTextView searchText = null;
	private RadioGroup searchType = null;
	private Button btnClear = null;
	private Button btnSearch = null;
	private MyListView keywordList = null;
	private ArrayAdapter<String> adapter = null;
	private ArrayAdapter<SearchKeyword> keywordHistoryAdapter = null;
	private ArrayList<SearchKeyword> searchKeywords = null;
	private ArrayList<String> keywords = null;
	private String[] keys = null;
	/**
	 * Index of the suggestion page shown; it only grows, and fillList wraps it around the labels
	 * array.
	 */
	private int page = 0;
	private ImageView back_imageView = null;
	/**
	 * Number of suggested keywords per page.
	 */
	public final static int KEY_SIZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		//设置顶部条条，按键
		initButton();
		keyword = intent.getStringExtra("keyword");
		type = intent.getIntExtra("type", 1);
		// keys must be loaded before setup, because initKeywordList fills the first page from it;
		// fillList takes indices modulo its length, so it must hold at least one label.
		keys = this.getResources().getStringArray(R.array.labels);
		setup();
	}

	private void setup() {
		contentLayout = (FrameLayout) findViewById(R.id.contentFrame);
		searchText = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
		btnSearch = (Button) findViewById(R.id.btSearch);
		btnClear = (Button) findViewById(R.id.btSearchClear);
		keywordList = (MyListView) findViewById(R.id.search_keyword_list);
		initKeywordList();
		// The history list is loaded once and shared: the adapter wraps this same list, and
		// addOrUpdate and save both work on it.
		searchKeywords = KeywordUtils.load(this);
		keywordHistoryAdapter = new ArrayAdapter<SearchKeyword>(this, 0,
				searchKeywords) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (null == v) {
					v = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.keyword, null);
				}
				// Each row marks every occurrence of the typed text in its entry in bold red
				// through HTML; for example, typing "ab" shows "abc" as <b><font
				// color='red'>ab</font></b>c.
				String keyword = searchText.getText().toString().trim();
				TextView text = (TextView) v.findViewById(android.R.id.text1);
				text.setText(Html.fromHtml(getItem(position).getKeyword()
						.replace(
								keyword,
								"<b><font color='red'>" + keyword
										+ "</font></b>")));
				return v;
			}

		};
		searchText.setAdapter(keywordHistoryAdapter);
		TextView tv = new TextView(this);
		tv.setTextColor(Color.RED);
		tv.setTextSize(20.0F);
		contentLayout.addView(tv, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		btnClear.setVisibility(View.GONE);
		// Registered before the intent keyword is put into the box, so the setText call below also
		// shows the clear button.
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search is enabled for any non-empty text, even spaces only; the click handler
				// trims the text again.
				if (s.length() > 0) {
					btnClear.setVisibility(View.VISIBLE);
					btnSearch.setEnabled(true);
				} else {
					btnClear.setVisibility(View.GONE);
					btnSearch.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A null or empty extra leaves the box empty and search disabled.
		if ("".equals(keyword) || keyword == null) {
			btnSearch.setEnabled(false);
		} else {
			searchText.setText(keyword);
			btnSearch.setEnabled(true);
		}
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = searchText.getText().toString().trim();
				// Input made only of whitespace stops here, so nothing is saved or opened.
				if (!"".equals(keyword) && keyword != null) {
					// A new search counts as 1; a repeated one adds 1 to the stored entry's count.
					KeywordUtils.addOrUpdate(keywordHistoryAdapter,
							searchKeywords, new SearchKeyword(keyword, 1));
					// The whole list is written after each search, so the history outlives this
					// activity.
					KeywordUtils.save(SearchAcitivty.this, searchKeywords);
					Intent intent = new Intent(SearchAcitivty.this,
							ShareGridView.class);
					intent.putExtra("sign", keyword);
					intent.putExtra("second_classify", "search");
					SearchAcitivty.this.startActivity(intent);
					// Because this screen finishes, pressing back from the results skips it.
					SearchAcitivty.this.finish();
				}
			}
		});
	}

	/**
	 * 初始化左上角和返回按键
	 */
	private void initButton() {
		// 回退事件
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		
	}

	@Override
	public View createContentView() {
		LayoutInflater inflater = this.getLayoutInflater();
		return inflater.inflate(R.layout.share_search, null);
	}

	private void initKeywordList() {
		keywords = new ArrayList<String>();
		// The first page is filled before the adapter is built, so the list starts with KEY_SIZE
		// entries; later pages refill this same list object, which the adapter still wraps.
		fillList(page);
		adapter = new ArrayAdapter<String>(this, R.layout.keyword,
				android.R.id.text1, keywords) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view
						.findViewById(android.R.id.text1);
				// Colour and size are drawn anew each time a row is bound, so a row can change
				// look when it is redrawn or recycled.
				randomColorAndSize(text);
				return view;
			}

		};
		keywordList.setAdapter(adapter);
		keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keyword = keywords.get(position);
				searchText.setText(keyword);
				// performClick takes the same path as tapping search: save to history, open the
				// results, finish.
				btnSearch.performClick();
			}
		});
		keywordList.setOnTouchListener(new View.OnTouchListener() {
			// A move of more than 50 px along either axis from the last origin counts as a page
			// turn.
			private final int TOUCH_SCROLL_THRESHOLD = 50;
			private int mX, mY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mX = (int) event.getX();
					mY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int xPos = (int) event.getX();
					int yPos = (int) event.getY();
					// A page change moves the origin here, so the next page needs another 50 px.
					// Returning true consumes the move, so the list itself does not scroll.
					if (xPos < (mX - TOUCH_SCROLL_THRESHOLD)
							|| xPos > (mX + TOUCH_SCROLL_THRESHOLD)
							|| yPos < (mY - TOUCH_SCROLL_THRESHOLD)
							|| yPos > (mY + TOUCH_SCROLL_THRESHOLD)) {
						mX = xPos;
						mY = yPos;
						fillList(++page);
						adapter.notifyDataSetChanged();
						return true;
					}
				}
				// Down, up and small moves are not consumed, so taps still reach the list's item
				// click handler.
				return false;
			}

		});
	}

	private void randomColorAndSize(TextView text) {
		// Each row gets its own seed, so rows drawn within the same millisecond differ too.
		Random random = new Random();
		// Adding up to 0xFEFF00 to 0xFF0000FF gives at most 0xFFFEFFFF, so the alpha stays 0xFF
		// and the colour is opaque.
		int colorMin = 0xFF0000FF;
		int colorRange = 0xFEFF01;
		text.setTextColor(colorMin + (int) (random.nextDouble() * colorRange));
		int textSizeMin = 14;
		// Used as the spread, not the top: the size is 14 + floor(r * 8), so from 14 to 21.
		int textSizeMax = 8;
		text.setTextSize(textSizeMin
				+ (int) (random.nextDouble() * textSizeMax));
	}

	/**
	 * Rebuilds keywords in place starting at page * KEY_SIZE; for example, with 20 labels, page 1
	 * takes labels 15..19 and then wraps to 0..9.
	 */
	private void fillList(int page) {
		keywords.clear();
		int len = keys.length;
		for (int i = 0; i < KEY_SIZE; i++) {
			keywords.add(keys[(page * KEY_SIZE + i) % len]);
		}
	}

	public static class SearchKeyword implements Serializable,
			Comparable<SearchKeyword> {
		private String keyword;
		private int times;

		public SearchKeyword(String keyword, int times) {
			this.keyword = keyword;
			this.times = times;
		}

		public String getKeyword() {
			return keyword;
		}

		public int getTimes() {
			return times;
		}

		public void setTimes(int i) {
			this.times = i;
		}

		/**
		 * Orders by times ascending, so Collections.sort puts the least-used entries first.
		 */
		public int compareTo(SearchKeyword another) {
			return this.times - another.times;
		}

		/**
		 * hashCode and equals use only the text, so indexOf finds an entry whatever its count.
		 */
		public int hashCode() {
			return keyword.hashCode();
		}

		public String toString() {
			return keyword;
		}

		public boolean equals(Object o) {
			return o instanceof SearchKeyword
					&& keyword.equals(((SearchKeyword) o).keyword);
		}

		/**
		 * A fixed value lets history files written earlier be read back while the fields keep
		 * their shape.
		 */
		private static final long serialVersionUID = -3861386289366546824L;
	}

	public static class KeywordUtils {
		/**
		 * The file lives under getCacheDir(), which the system may clear, taking the history with
		 * it.
		 */
		private static final String FILE_NAME = "search.history";

		private KeywordUtils() {

		}

		@SuppressWarnings("unchecked")
		public static ArrayList<SearchKeyword> load(Context context) {
			ArrayList<SearchKeyword> data = null;
			ObjectInputStream in = null;
			File file = null;
			try {
				// Any failure, including a missing file on first run or a corrupt file, leaves
				// data null, so load returns an empty list.
				file = new File(context.getCacheDir(), FILE_NAME);
				in = new ObjectInputStream(new GZIPInputStream(
						new FileInputStream(file)));
				data = (ArrayList<SearchKeyword>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			if (null == data) {
				data = new ArrayList<SearchKeyword>();
			}
			// Sorted by use count, ascending, through SearchKeyword.compareTo.
			Collections.sort(data);

			return data;
		}

		public static void save(Context context, ArrayList<SearchKeyword> data) {
			File file = null;
			ObjectOutputStream out = null;
			try {
				file = new File(context.getCacheDir(), FILE_NAME);
				// FileOutputStream truncates the file, so each save replaces the whole history.
				out = new ObjectOutputStream(new GZIPOutputStream(
						new FileOutputStream(file)));
				out.writeObject(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != out) {
					try {
						// Closing finishes the gzip stream and writes its trailer; load needs that
						// trailer to read the file back.
						out.close();
					} catch (IOException e) {

					}
				}
			}
		}

		/**
		 * Matching uses equals, so only the keyword text counts. The adapter wraps searchKeywords
		 * itself, so only the list is changed: a hit has its count raised, otherwise sk is
		 * appended.
		 */
		public static void addOrUpdate(
				ArrayAdapter<SearchKeyword> keywordHistoryAdapter,
				ArrayList<SearchKeyword> searchKeywords, SearchKeyword sk) {
			int i = searchKeywords.indexOf(sk);
			if (i >= 0) {
				SearchKeyword temp = searchKeywords.get(i);
				// On a match, the stored entry takes the added count and sk is dropped.
				temp.setTimes(temp.getTimes() + sk.getTimes());
			} else {
				searchKeywords.add(sk);
			}
		}
	}
}
