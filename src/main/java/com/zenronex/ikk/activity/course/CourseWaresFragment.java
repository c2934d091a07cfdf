/*
 * Lists the courseware entries passed in the fragment arguments and downloads the one the user
 * taps, behind a blocking overlay that shows percent progress and a cancel button.
 * createContentView reads the list and wires the views, and onResume attaches or refreshes the
 * adapter. A row tap stores selectedWare, shows the overlay and starts a CourseWareDownloader,
 * whose callbacks update or hide that overlay. While the overlay is shown the adapter reports rows
 * as disabled, so no further row taps start downloads until it is hidden again; destroying the
 * fragment cancels the downloader it still holds.
 */
package com.zenronex.ikk.activity.course;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.bean.CoursewareInfo;
import com.zenronex.ikk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseWaresFragment extends ToolBarFragment {

    private static final String TAG = CourseWaresFragment.class
            .getSimpleName();

    private RelativeLayout loadingLayout; //阻塞性加载提示
    private TextView percentText; //显示百分比
    private TextView loadingText; //提示文字
    private Button cancelButton;//取消下载

    private ListView listView;
    private ArrayList<CoursewareInfo> wares = new ArrayList<CoursewareInfo>();
    private CoursewareInfo selectedWare; //选择的课件
    private int index = 0;

    private CourseWareDownloader downloader;

    private CoursewareAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_coursewares, null);

        // If the key is missing or holds something other than an ArrayList, wares keeps its empty
        // list and the screen shows no rows.
        Serializable cws = getArguments().getSerializable("BUNDLE_KEY_COURSE_WARES");
        if (cws instanceof ArrayList) {
            wares = (ArrayList<CoursewareInfo>) cws;
        }

        initViews(view);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    protected void initViews(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_courseware_loading);
        percentText = (TextView) view.findViewById(R.id.tv_down_percent);
        loadingText = (TextView) view.findViewById(R.id.tv_iam_loading);
        cancelButton = (Button) view.findViewById(R.id.bt_cancel_loading);
        listView = (ListView) view.findViewById(R.id.lv_courseware_list);
        bindListeners();
    }

    @Override
    public void onResume() {
        // The adapter is created on the first resume only; later resumes just rebind the rows,
        // which also re-reads each row's enabled state.
        if (adapter == null) {
            adapter = new CoursewareAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only the most recent downloader is held, so only that one is cancelled here; this keeps
        // its callbacks from touching this fragment's views after teardown.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    private void hideLoading() {
        // The visibility check lets this run more than once for one download (cancel, error,
        // complete) without redoing the reset.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            percentText.setText("");
        }
    }

    private void showPercent(int val) {
        // The value is shown as given with no range check, e.g. 42 becomes "42%".
        percentText.setText(val + "%");
    }

    protected void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index wares directly, which matches getCount returning wares.size().
                selectedWare = wares.get(position);
                String url = selectedWare.getFileUrl();
                // The overlay is made visible before the download starts, so isEnabled already
                // reports disabled rows while it runs.
                loadingLayout.setVisibility(View.VISIBLE);

                startDownload(url);
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding first re-enables the rows even when no downloader has been created yet.
                hideLoading();
                if(downloader != null){
                    downloader.cancel();
                }

            }

        });
    }

    class CoursewareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wares.size();
        }

        // Items cannot be clicked while a download is in progress
        @Override
        public boolean isEnabled(int position) {
            // isShown is true only when the overlay and every ancestor view are visible.
            return !loadingLayout.isShown();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from wares by position, so getItem yields null and getItemId
            // yields 0 for every row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The row's entry is kept in selectedWare while this row is bound.
            selectedWare = wares.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_courseware, null);
                holder.iconView = (TextView) convertView.findViewById(R.id.tv_file_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_file_title);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_file_size);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Extension matching in setFileIcon uses equals, so it is case-sensitive: "PDF" gets
            // the default icon, and a null extension would throw there.
            String ext = selectedWare.getExtension();
            setFileIcon(holder.iconView, ext);
            holder.titleView.setText(selectedWare.getTitle());
            // The byte count is turned into a readable size string, e.g. about 1.5 kB for 1536
            // bytes, with units following the platform version.
            holder.sizeView.setText(Formatter.formatFileSize(getActivity(), selectedWare.getFileSize()));
            return convertView;
        }

        class ViewHolder {
            TextView iconView;
            TextView titleView;
            TextView sizeView;
        }

    }

    /**
     * Maps a file extension to a background drawable; several extensions share one icon (four
     * image types, four presentation types, two spreadsheet types), and anything unlisted gets the
     * default icon.
     */
    private void setFileIcon(TextView iv, String ext) {
        if (ext.equals("doc")) {
            iv.setBackgroundResource(R.drawable.filetype_doc);
        } else if (ext.equals("docx")) {
            iv.setBackgroundResource(R.drawable.filetype_docx);
        } else if (ext.equals("dps")) {
            iv.setBackgroundResource(R.drawable.filetype_dps);
        } else if (ext.equals("dpt")) {
            iv.setBackgroundResource(R.drawable.filetype_dpt);
        } else if (ext.equals("epub")) {
            iv.setBackgroundResource(R.drawable.filetype_epub);
        } else if (ext.equals("et")) {
            iv.setBackgroundResource(R.drawable.filetype_et);
        } else if (ext.equals("pdf")) {
            iv.setBackgroundResource(R.drawable.filetype_pdf);
        } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("bmp") || ext.equals("gif")) {
            iv.setBackgroundResource(R.drawable.filetype_pic);
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("pot") || ext.equals("pps")) {
            iv.setBackgroundResource(R.drawable.filetype_ppt);
        } else if (ext.equals("rar")) {
            iv.setBackgroundResource(R.drawable.filetype_rar);
        } else if (ext.equals("rtf")) {
            iv.setBackgroundResource(R.drawable.filetype_rtf);
        } else if (ext.equals("txt")) {
            iv.setBackgroundResource(R.drawable.filetype_txt);
        } else if (ext.equals("video")) {
            iv.setBackgroundResource(R.drawable.filetype_video);
        } else if (ext.equals("wpt")) {
            iv.setBackgroundResource(R.drawable.filetype_wpt);
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            iv.setBackgroundResource(R.drawable.filetype_xls);
        } else if (ext.equals("zip")) {
            iv.setBackgroundResource(R.drawable.filetype_zip);
        } else if (ext.equals("wps")) {
            iv.setBackgroundResource(R.drawable.filetype_wps);
        } else {
            iv.setBackgroundResource(R.drawable.filetype_default_icon);
        }
    }

    private void startDownload(String url) {
        // Each call replaces the downloader field, so the field only ever refers to the latest
        // download.
        downloader = new CourseWareDownloader(getActivity(), new CourseWareDownloader.DownloadListener2() {

            @Override
            public void onProgress(int val) {
                showPercent(val);
            }

            @Override
            public void onError(String error) {
                hideLoading();
                // The error can arrive after the fragment has detached, so the toast is shown only
                // while an activity is still attached.
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_LONG).show();
                }

            }

			@Override
			public void onComplete() {
				// Completion only hides the overlay; no message is shown on success.
				hideLoading();
			}


        });
        downloader.download(url);
        Logger.debug(TAG, url);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; here only the close icon is acted on, and
        // it finishes the host activity.
        super.onClick(view);

        if(view.getId() == R.id.close_iv) {
            getActivity().finish();
        }

    }
}
