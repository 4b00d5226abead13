/*
 * List adapter that binds each row through SimpleAdapter and adds a delete control to it. Tapping
 * a row's del_imageView asks for confirmation. On confirm, the row's map is removed from the
 * backing list and its stored files are deleted on a background task while a progress dialog
 * shows. The list is then refreshed and the favorite is cleared through ft. The row position
 * travels from getView to the click handler as the button's tag.
 */
package com.zalnelix.phone.android.baby.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.baby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncDelListViewImageLoaderAdapter extends SimpleAdapter {
    public static final String TAG = "AsyncDelListViewImageLoaderAdapter";
	
	private LayoutInflater mInflater;

	private List<? extends Map<String, ?>> mData;

	private int mResource;

	private String[] mFrom;

	private int[] mTo;

	private SimpleAdapter.ViewBinder mViewBinder;

	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private String url = null;

	private Context context = null; 
	
	private String who;
	
	private FavoriteUniversity ft;
	
	private ProgressDialog loadingBar = null;
	
	public AsyncDelListViewImageLoaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, 
			int[] to,FavoriteUniversity ft) {
		super(context, data, resource, from, to);
        this.mData = data;
        this.context = context;
        this.mResource = resource;
        this.mFrom = from;
        this.mTo = to;
        this.ft = ft;
        
        // One progress dialog is shared by all delete tasks: onPreExecute shows it and
        // onPostExecute dismisses it if it is still showing.
        loadingBar = new ProgressDialog(context);
        loadingBar.setMessage("请稍候");
        
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.i(TAG, "AsyncDelListViewImageLoaderAdapter()");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    View view = super.getView(position, convertView, parent);
	    
	    
	    
	    ImageView delButton = (ImageView) view.findViewById(R.id.del_imageView);
	    
	    // The position is stored on the button and read back at confirm time, so the handler acts
	    // on the row the view was last bound to.
	    delButton.setTag(position);
	    
	    delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(context).setMessage("确定删除？").setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                    }).setPositiveButton("确定",  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int position = Integer.parseInt(v.getTag().toString());
                            // The id is read before the removal below, which shifts every later
                            // row down by one; each row map must hold the id as a String under
                            // "id".
                            String id = (String) mData.get(position).get("id");
                            
                            //删除数据
                            mData.remove(position);
                            // The task receives the id captured above, so the background deletion
                            // does not depend on the list after it has changed.
                            new AsyncDeleteFileTask().execute(id);
                            // Redraws the list without the removed row; ft.clearFavoriteOne then
                            // drops the same id on its side.
                            notifyDataSetChanged();
                            ft.clearFavoriteOne(id);
                        }
                    }).show();

            }

        });
		
		return view;
		
	}

	class AsyncDeleteFileTask extends AsyncTask<String, Integer, ArrayList<String>> {
        
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Only the first argument is used; the confirm handler passes exactly one id.
            String id = params[0];
            FileHelper file_helper = new FileHelper(context);
            // Deletes under the kind's table + "/" + id. The task result is always null.
            file_helper.deleteAll(ft.getTable()+"/"+id, "");
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            if (loadingBar.isShowing()) {
                loadingBar.dismiss();
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.show();
        }
        
	}
}
