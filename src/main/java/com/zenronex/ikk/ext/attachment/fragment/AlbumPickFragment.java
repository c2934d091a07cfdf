package com.zenronex.ikk.ext.attachment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ext.album.adapter.FolderAdapter;
import com.zenronex.ikk.ext.album.adapter.GridAdapter;
import com.zenronex.ikk.ext.album.callback.ImageCallback;
import com.zenronex.ikk.ext.album.callback.result.FolderListResult;
import com.zenronex.ikk.ext.album.entity.AlbumFolderInfo;
import com.zenronex.ikk.ext.album.entity.ImageInfo;
import com.zenronex.ikk.ext.album.image.ImageLoaderSingleton;
import com.zenronex.ikk.ext.album.loader.AlbumDataSource;
import com.zenronex.ikk.ext.album.loader.MediaStoreDataSource;
import com.zenronex.ikk.ext.album.presenter.result.ScanResult;

import java.util.List;

/**
 * 选图面板：拍照、从相册选或取消。相册按目录列出手机里的图片（MediaStoreDataSource），
 * 第一个目录为全部图片；"相册"按钮在图片网格和目录列表间切换。
 */
abstract class AlbumPickFragment extends Fragment implements View.OnClickListener,
		GridAdapter.OnItemClickListener, ImageCallback {

	static final int REQUEST_CAMERA = 0x51;

	protected String tempDir;
	private View actionsView;
	private View albumView;
	private GridView gridView;
	private ListView folderView;
	protected List<AlbumFolderInfo> folders;
	protected AlbumFolderInfo currentFolder;
	private final AlbumDataSource dataSource = new MediaStoreDataSource();

	/** 网格中最多可勾选的张数 */
	abstract long maxCount();

	/** 拍照得到的图片 */
	abstract void onPhotoTaken(Bitmap bitmap);

	/** 点了"取消" */
	abstract void onCancel();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pic_select, container, false);
		actionsView = view.findViewById(R.id.ll_pic_actions);
		albumView = view.findViewById(R.id.rl_album);
		gridView = (GridView) view.findViewById(R.id.gv_album);
		folderView = (ListView) view.findViewById(R.id.lv_album_folders);
		view.findViewById(R.id.tv_pic_camera).setOnClickListener(this);
		view.findViewById(R.id.tv_pic_album).setOnClickListener(this);
		view.findViewById(R.id.tv_pic_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_album_back).setOnClickListener(this);
		view.findViewById(R.id.tv_album_folder).setOnClickListener(this);
		View send = view.findViewById(R.id.tv_album_send);
		send.setOnClickListener(this);
		send.setVisibility(maxCount() > 1 ? View.VISIBLE : View.GONE);
		folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showFolder(folders.get(position));
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_pic_camera) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (id == R.id.tv_pic_album) {
			openAlbum();
		} else if (id == R.id.tv_pic_cancel) {
			onCancel();
		} else if (id == R.id.tv_album_back) {
			closeAlbum();
		} else if (id == R.id.tv_album_folder) {
			boolean showFolders = folderView.getVisibility() != View.VISIBLE && folders != null;
			folderView.setVisibility(showFolders ? View.VISIBLE : View.GONE);
			gridView.setVisibility(showFolders ? View.GONE : View.VISIBLE);
		} else if (id == R.id.tv_album_send) {
			onSend();
		}
	}

	/** 多选时点"发送" */
	void onSend() {
	}

	@Override
	public void onImageSelected(ImageInfo image) {
	}

	void openAlbum() {
		actionsView.setVisibility(View.GONE);
		albumView.setVisibility(View.VISIBLE);
		dataSource.loadAlbums(getActivity(), getLoaderManager(), new AlbumDataSource.LoadCallback() {
			@Override
			public void onLoaded(ScanResult scanResult) {
				FolderListResult result = dataSource.buildFolders(getActivity(), scanResult);
				folders = result == null ? null : result.getFolders();
				if (folders != null && !folders.isEmpty()) {
					folderView.setAdapter(new FolderAdapter(folders, ImageLoaderSingleton.getInstance()));
					showFolder(folders.get(0));
				}
			}
		});
	}

	void closeAlbum() {
		albumView.setVisibility(View.GONE);
		actionsView.setVisibility(View.VISIBLE);
	}

	private void showFolder(AlbumFolderInfo folder) {
		currentFolder = folder;
		folderView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		gridView.setAdapter(new GridAdapter(folder.getImageInfoList(), ImageLoaderSingleton.getInstance(), this,
				maxCount(), this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			onPhotoTaken((Bitmap) data.getExtras().get("data"));
		}
	}
}
