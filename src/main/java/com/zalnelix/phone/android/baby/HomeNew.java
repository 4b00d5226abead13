/*
 * Runs the app's home screen, where menu entries appear as pages of draggable three-column grids
 * inside a horizontally scrolling layout. onCreate starts a notification service, restores the
 * saved login into the cached user info and fetches display rules on a background thread. It then
 * calls init, initData and initView in that order: init and initMenuData fill the flat list
 * lstDate, initData cuts it into pages of PAGE_SIZE, and initView builds one grid per page. The
 * page lists in lists and the grids in gridviews share the same page index. Drag callbacks swap
 * labels between pages, and save_custom_index stores the resulting order as comma-joined text on
 * destroy or exit.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.baby.bean.DateAdapter;
import com.zalnelix.phone.android.baby.bean.IndexConfig;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.MyActivityManager;
import com.zalnelix.phone.android.baby.util.PageIndicator;
import com.zalnelix.phone.android.baby.util.PreferenceUtil;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.zalnelix.phone.android.baby.view.DragGrid;
import com.zalnelix.phone.android.baby.view.MakeupDialog;
import com.zalnelix.phone.android.baby.view.ScrollLayout;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class HomeNew extends Activity implements View.OnClickListener {

    private Activity activity;
    private MyActivityManager activityManager;
    private ArrayAdapter<String> adapter;
    private ImageView handle_img;
    TextView tv_page;

    private static final String TAG = "Index";
    /**
     * Sent as the user id with every menu-tap event; only its empty default is set in this class.
     */
    public static String UID = "";
    public static String UNAME = "";
    public static String MAIN_ACTIVITY_NAME = "com.zalnelix.phone.android.tumor.activitys.Home";
    public static String LOGIN_ACTIVITY_NAME = "com.zalnelix.phone.android.tumor.activitys.UserLogin";
    public static boolean LIST_AUTO_LOADMORE = false;
    /**
     * 是否显示列表图片
     */
    public static boolean LIST_SHOW_PIC = true;
    protected Intent intent;
    protected String itemType;
    Animation up;
    Animation down;
    TranslateAnimation left;
    TranslateAnimation right;
    private DragGrid gridView;
    /**
     * One grid per page, in page order, so gridviews.get(i) shows lists.get(i); drag callbacks,
     * onPause and save_custom_index index it by page number.
     */
    ArrayList<DragGrid> gridviews = new ArrayList<DragGrid>();
    private LinearLayout linear;
    /**
     * Menu labels split into pages of at most PAGE_SIZE; each page's grid adapter is given that
     * page's inner list.
     */
    ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();

    /**
     * Flat, ordered menu labels before they are split into pages.
     */
    ArrayList<String> lstDate = new ArrayList<String>();
    LinearLayout.LayoutParams param;
    private ProgressBar search_progress;
    private ImageView searchBtn;
    private ImageButton title_right_btn;
    private GifView sliding_drawer_up_tip;
    private GifView sliding_drawer_down_tip;
    private ScrollLayout lst_views;

    private RelativeLayout relate;
    boolean isClean = false;

    SensorManager sm;
    Vibrator vibrator;
    SensorEventListener lsn;
    int rockCount = 0;
    private static final int SETTINGS_REQUEST = 1023;
    public static final String PREF_INDEX_ORDER = "index_order";
    /**
     * Labels per grid page; with the three columns set in addGridView, a full page holds three
     * rows of three.
     */
    public static final int PAGE_SIZE = 9;
    private static final int ABOUT_US = 1001;
    private static final int LAW_STATE = 1002;
    private PageIndicator mPageIndicatorOther;
    private SharedPreferences pref = null;
    private ImageView search_voice;
    /**
     * Dot count for the page indicator, fixed at two whatever IndexConfig.countPages comes to.
     */
    private static final int PAGE_COUNT = 2;
    private int check_status = 0;
    /**
     * Screen density, handed to every DragGrid that addGridView creates.
     */
    float mDensity;

    private static final int DIALOG_EXIT = 4;
    private MakeupDialog muDialog;
    private ImageView recommend_imageView = null;

    private AutoCompleteTextView titleTextView = null;
    private ArrayList<String> data = new ArrayList<String>();

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);

        // Density is read before init and initView run, because addGridView needs it to build each
        // grid.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm != null) {
            mDensity = dm.density;
        }

        ServiceManager serviceManager = new ServiceManager(this);
        serviceManager.setNotificationIcon(R.drawable.icon);
        serviceManager.startService();
        // Registers this activity in the shared activity list; onDestroy removes it again.
        activityManager = MyActivityManager.getInstance();
        activityManager.getActivityList().add(this);
        activity = this;

        // The loading picture, the server's display rules and the saved login, once at the start
        GlobalCache.getInstance().setLoadBitmap(this);
        // The rule fetch goes to a worker thread so the network call does not block the UI thread
        // during onCreate.
        new Thread() {
            @Override
            public void run() {
                QueryUtil.getInstance(HomeNew.this).getPhoneRule(GlobalCache.getInstance().getPhoneRule(), Constants.CZ_CHANNEL);
            }
        }.start();
        // Restores the login flag, uid and uname from the private "useraccount" preferences; uid
        // and uname are null when nothing was saved.
        SharedPreferences useraccount = getSharedPreferences("useraccount", MODE_PRIVATE);
        UserInfo userinfo = GlobalCache.getInstance().getUserInfo();
        userinfo.login = useraccount.getBoolean("login", false);
        userinfo.uid = useraccount.getString("uid", null);
        userinfo.uname = useraccount.getString("uname", null);

        // Order matters: init finds lst_views and fills lstDate, initData pages lstDate into
        // lists, and initView adds one grid per page to lst_views.
        init();
        initData();
        initView();
    }

    /**
     * 初始化页面指示器及各组件
     */
    public void init() {
        // Loads the menu labels before any view work, so lstDate is ready for initData.
        initMenuData();
        mPageIndicatorOther = (PageIndicator) findViewById(R.id.page_indicator_other);
        mPageIndicatorOther.setDotCount(PAGE_COUNT);
        mPageIndicatorOther.setDotDrawable(getResources().getDrawable(R.drawable.page_dot_selector));
        mPageIndicatorOther.setDotSpacing(8);

        recommend_imageView = (ImageView) findViewById(R.id.recommend_imageView);
        recommend_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeNew.this,RecommendAppList.class);
                startActivity(intent);
            }
        });

        relate = (RelativeLayout) findViewById(R.id.relate);
        lst_views = (ScrollLayout) findViewById(R.id.views);
        
        IndexConfig.init(this);

        // Margins applied to each grid inside its page wrapper; addGridView passes param to every
        // page it builds.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        param.rightMargin = 20;
        param.leftMargin = 20;

        // On the first call no grid exists yet, so nothing is cleared; if init runs again after
        // grids were built, the old pages are removed.
        if (gridView != null) {
            lst_views.removeAllViews();
        } 

    }

    private void initMenuData() {

        String index_order = PreferenceUtil.getShared(this, PREF_INDEX_ORDER, "");

        // With a saved order present, the saved customisation is merged with the current menu by
        // checkMenu.
        if (StringUtil.valid(index_order)) {

            IndexConfig.menuNames = checkMenu();

        }

        // Runs whether or not a saved order exists, so menuNames always ends up as a copy.
        IndexConfig.menuNames = filterModule();
        int menu_len = IndexConfig.menuNames.length;
        // lstDate is appended to, not cleared, so each call adds the full menu again.
        for (int i = 0; i < menu_len; ++i) {
            lstDate.add(IndexConfig.menuNames[i]);
        }
    }

    /**
     * 将菜单项分成多页
     */
    public void initData() {
        // Rounds up so a partial last page still gets a grid, e.g. 13 labels give ceil(13 / 9) = 2
        // pages; an empty lstDate gives zero pages.
        IndexConfig.countPages = (int) Math.ceil(lstDate.size() / (float) PAGE_SIZE);
        lists = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < IndexConfig.countPages; i++) {
            lists.add(new ArrayList<String>());
            // The upper bound is the smaller of (i + 1) * PAGE_SIZE and the list size, so with 13
            // labels page 0 takes indices 0–8 and page 1 takes indices 9–12.
            for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > lstDate.size() ? lstDate.size() : (i + 1) * PAGE_SIZE); j++) {
                lists.get(i).add(lstDate.get(j));
            }
        }
    }

    /**
     * 显示gridview,初始化各组件(包括拖动等事件)
     */
    private void initView() {
        // Pages must be added in order 0, 1, … because addGridView appends to gridviews and
        // expects index ii to match.
        for (int i = 0; i < IndexConfig.countPages; i++) {
            lst_views.addView(addGridView(i));
        }

        // Keeps the indicator dot in step with the page that the scroll layout settles on.
        lst_views.setPageListener(new ScrollLayout.PageListener() {

            @Override
            public void page(int page) {
                setActivePage(page);
            }

        });

        // Returning false leaves the long press unconsumed.
        relate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Marks the starting page on the indicator before the user scrolls.
        setActivePage(lst_views.getCurScreen());

        pref = PreferenceManager.getDefaultSharedPreferences(this);

    }

    /**
     * Rebuilds the pages from the current lists, dropping null entries and "none" placeholders, so
     * the remaining labels close up into full pages.
     */
    public void CleanItems() {
        lstDate = new ArrayList<String>();
        for (int i = 0; i < lists.size(); i++) {
            for (int j = 0; j < lists.get(i).size(); j++) {
                if (lists.get(i).get(j) != null) {
                    if (!lists.get(i).get(j).equals("none")) {
                        lstDate.add(lists.get(i).get(j));
                    }
                }
            }
        }
        initData();
        lst_views.removeAllViews();
        // gridviews is replaced because addGridView appends; keeping the old grids would shift
        // every page index.
        gridviews = new ArrayList<DragGrid>();
        for (int i = 0; i < IndexConfig.countPages; i++) {
            lst_views.addView(addGridView(i));
        }
        isClean = false;
        // Returns to the first page, since the page count may have shrunk.
        lst_views.snapToScreen(0);

    }

    /**
     * Returns the index of the first "none" placeholder, or -1; null entries are skipped, not
     * matched.
     */
    public int getFirstNonePosition(ArrayList<String> array) {
        int ret = -1;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) != null) {
                if (array.get(i).equals("none")) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the index of the first null entry, or -1 when the list has none.
     */
    public int getFirstNullPosition(ArrayList<String> array) {
        int ret = -1;
        for (int i = 0; i < array.size(); i++) {

            if (array.get(i) == null) {
                return i;
            }

        }
        return ret;
    }

    /**
     * 创建一页包含GridView的布局
     * 
     * @param ii 页码
     * @return
     */
    public LinearLayout addGridView(final int ii) {
        // linear and gridView are fields overwritten on every call, so after initView they refer
        // to the last page built.
        linear = new LinearLayout(activity);
        gridView = new DragGrid(activity, mDensity);

        // The adapter for page ii is built from that page's inner list in lists.
        gridView.setAdapter(new DateAdapter(activity, lists.get(ii)));
        gridView.setClickable(true);
        gridView.setSelected(true);
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        gridView.setNumColumns(3);
        gridView.setSelector(R.drawable.grid_itembg_selector);
        gridView.setGravity(Gravity.CENTER);
        gridView.setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.index_grid_col_width));
        gridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.index_grid_col_hsp));
        gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.index_grid_col_vsp));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.FILL_HORIZONTAL;
        gridView.setLayoutParams(lp);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ii is the page this grid shows, and position is the slot within that page.
                final String name = lists.get(ii).get(position);

                intent = new Intent();
                // Each known label logs an analytics event and picks the activity to open; the
                // match is on the exact label text.
                if ("萌妈分享".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("萌妈分享", UID, "");
                    intent = new Intent(HomeNew.this, ShareGridView.class);
                }else if ("母婴宝典".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("母婴宝典", UID, "");
                    intent = new Intent(HomeNew.this, BabyClassify.class);
                } else if ("母婴专题".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("母婴专题", UID, "");
                    intent = new Intent(HomeNew.this, BabyTopic.class);
                } else if ("故事大王".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("故事大王", UID, "");
                    intent = new Intent(HomeNew.this, BabyStory.class);
                } else if ("胎教音乐".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("胎教音乐", UID, "");
                    intent = new Intent(HomeNew.this, BabyMusic.class);
                } else if ("儿歌精选".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("儿歌精选", UID, "");
                    intent = new Intent(HomeNew.this, BabySong.class);
                } else if ("诗词曲赋".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("诗词曲赋", UID, "");
                    intent = new Intent(HomeNew.this, BabyPoem.class);
                } else if ("实用工具".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("实用工具", UID, "");
                    intent = new Intent(HomeNew.this, BabyTools.class);
                } else if ("母婴用品".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("母婴用品", UID, "");
                    intent = new Intent(HomeNew.this, BabyCommentsCate.class);
                } else if ("试用中心".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("试用中心", UID, "");
                    intent = new Intent(HomeNew.this, BabyTryList.class);
                    // The "type" extra tells the opened list which list to show.
                    intent.putExtra("type", "tryList");
                } else if ("我的收藏".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("我的收藏", UID, "");
                    intent = new Intent(HomeNew.this, BabyFavorite.class);
                } else if ("意见反馈".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("意见反馈", UID, "");
                    MobclickAgent.onEvent(HomeNew.this, "baby_feedback");
                    UMFeedbackService.openUmengFeedbackSDK(HomeNew.this);
                    // Feedback opens through its SDK instead of an activity, so intent is set to
                    // null and the check below skips startActivity.
                    intent = null;
                } else if ("更多".equals(name)) {
                    EventHook.getInstance(HomeNew.this).sendEventMsg("更多", UID, "");
                    intent = new Intent(HomeNew.this, More.class);
                    MobclickAgent.onEvent(HomeNew.this, "baby_more");
                }

                if (!"意见反馈".equals(name)) {
                    startActivity(intent);
                }

            }
        });
        // Case 0 asks the scroll layout to move to another page during a drag;
        // IndexConfig.isChangingPage is cleared 800 ms later, after the snap. Other cases are
        // ignored.
        gridView.setPageListener(new DragGrid.G_PageListener() {

            @Override
            public void page(int cases, int page) {
                switch (cases) {
                case 0:
                    lst_views.snapToScreen(page);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IndexConfig.isChangingPage = false;
                        }
                    }, 800);
                    break;

                }

            }

        });
        gridView.setOnItemChangeListener(new DragGrid.G_ItemChangeListener() {
            @Override
            public void change(int from, int to, int count) {
                // Swaps the dragged item (page currentPage - count, slot from) with the drop target
                // (page currentPage, slot to). If the drop slot lies past the end of the target
                // page, nothing is swapped and the dragged cell on the source page is shown again.
                if (to >= lists.get(IndexConfig.currentPage).size()) {
                    gridviews.get(IndexConfig.currentPage - count).getChildAt(from).setVisibility(View.VISIBLE);
                } else {
                    String fromString = lists.get(IndexConfig.currentPage - count).get(from);
                    String toview_str = lists.get(IndexConfig.currentPage).get(to);
                    // An empty target label means no swap; only the source page is redrawn.
                    if (("".equals(toview_str))) {
                        ((DateAdapter) gridviews.get(IndexConfig.currentPage - count).getAdapter()).notifyDataSetChanged();
                    } else {

                        // add followed by remove(index + 1) replaces one entry in place: with from
                        // = 2, the new label goes in at 2, the old one moves to 3 and is removed.
                        // When count is 0, source and target are the same page and the two
                        // replacements still swap the labels.
                        lists.get(IndexConfig.currentPage - count).add(from, lists.get(IndexConfig.currentPage).get(to));
                        lists.get(IndexConfig.currentPage - count).remove(from + 1);
                        lists.get(IndexConfig.currentPage).add(to, fromString);
                        lists.get(IndexConfig.currentPage).remove(to + 1);
                        ((DateAdapter) gridviews.get(IndexConfig.currentPage - count).getAdapter()).notifyDataSetChanged();
                        ((DateAdapter) gridviews.get(IndexConfig.currentPage).getAdapter()).notifyDataSetChanged();
                    }
                }
            }

        });
        // Appended, so gridviews.get(ii) on the next line is only this grid when pages are built
        // in order starting at 0.
        gridviews.add(gridView);
        linear.addView(gridviews.get(ii), param);
        return linear;
    }

    /**
     * Joins every label of every page, read from the grid adapters, into "a,b,c" with no trailing
     * comma. It walks lists.size() pages, so gridviews must hold at least that many grids.
     */
    private void save_custom_index() {

        String index_order = "";
        int list1_len = lists.size();
        int list2_len;
        for (int i = 0; i < list1_len; i++) {
            list2_len = gridviews.get(i).getAdapter().getCount();
            for (int j = 0; j < list2_len; j++) {
                if (i == list1_len - 1 && j == list2_len - 1) {
                    index_order += gridviews.get(i).getAdapter().getItem(j).toString();
                } else {
                    index_order += gridviews.get(i).getAdapter().getItem(j).toString() + ",";
                }
            }
        }

        // Stores the order only when StringUtil.valid accepts it; commit writes synchronously
        // before the process may be killed.
        if (StringUtil.valid(index_order)) {

            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
            ed.putString(PREF_INDEX_ORDER, index_order);
            ed.commit();
        }
    }

    private void setActivePage(int page) {
        mPageIndicatorOther.setActiveDot(page);
    }

    /**
     * Asks for confirmation before leaving. When notifications are enabled the activity just
     * finishes and onDestroy saves the order. Otherwise the order is saved first, because killing
     * the process skips onDestroy.
     */
    protected void exit() {
        new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (GlobalUtil.getInstance().isNotificationEnabled(HomeNew.this)) {
                    finish();
                }else{
                    save_custom_index();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * @function 监测Preferences中保存的菜单是否是最新，如果不是就把最新的菜单和个性化设置的菜单进行合并添加
     * @return
     */
    private String[] checkMenu() {

        // Worked example: saved "A,B,X" with current menu A,B,C yields newAddMenu [C],
        // oldNouseMenu [X] and kept old order [A,B], so the result is [C,A,B]. New entries come
        // first, and dropped entries disappear.
        String[] oldMenuNames = PreferenceUtil.getShared(this, PREF_INDEX_ORDER, "").split(",");

        ArrayList<String> oldMenuList = new ArrayList<String>();
        ArrayList<String> newMenuList = new ArrayList<String>();
        ArrayList<String> newAddMenu = new ArrayList<String>();
        ArrayList<String> oldNouseMenu = new ArrayList<String>();

        for (String s : oldMenuNames) {
            oldMenuList.add(s);
        }
        for (String s : IndexConfig.menuNames) {
            newMenuList.add(s);
        }

        for (String s : IndexConfig.menuNames) {
            if (!oldMenuList.contains(s)) {
                newAddMenu.add(s);
            }
        }
        for (String s : oldMenuNames) {
            if (!newMenuList.contains(s)) {
                oldNouseMenu.add(s);
            }
        }

        oldMenuList.removeAll(oldNouseMenu);
        newAddMenu.addAll(oldMenuList);
        return newAddMenu.toArray(new String[newAddMenu.size()]);
    }

    /**
     * 复制当前菜单列表
     * 
     * @return
     */
    private String[] filterModule() {
        // Returns a plain element-by-element copy of IndexConfig.menuNames in the same order.
        int menu_len = IndexConfig.menuNames.length;
        ArrayList<String> temp_menus = new ArrayList<String>();

        for (int i = 0; i < menu_len; i++) {
            temp_menus.add(IndexConfig.menuNames[i]);
        }

        return temp_menus.toArray(new String[temp_menus.size()]);
    }

    /**
     * Same exit rule as exit(): finish when notifications are enabled, else save the order and
     * kill the process, which bypasses onDestroy.
     */
    protected void exitDialog() {
        muDialog = new MakeupDialog(this);
        muDialog.setTitle("您是否退出？");
        muDialog.setMessage("感谢您的使用！");
        muDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GlobalUtil.getInstance().isNotificationEnabled(HomeNew.this)) {
                    finish();
                } else {
                    save_custom_index();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        muDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog and leaves the home screen running.
                dialog.dismiss();
            }
        });
        muDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 返回键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // Back always opens the exit dialog and returns true, so the default finish never happens
        // on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
        
    }

    @Override
    public void onClick(View v) {
        // Maps a clicked view's id to its target; ids not listed fall through and do nothing.
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {

        case R.id.recommend_imageView:
            intent.setClass(this, RecommendAppList.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        // Stops any drag in progress on the visible page; getCurScreen must be a valid index into
        // gridviews.
        DragGrid dragGrid = gridviews.get(lst_views.getCurScreen());
        dragGrid.handleStopDrag();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Saves the page order before unregistering, so a normal finish keeps the user's
        // arrangement.
        save_custom_index();
        activityManager.getActivityList().remove(this);
        super.onDestroy();
    }

}
