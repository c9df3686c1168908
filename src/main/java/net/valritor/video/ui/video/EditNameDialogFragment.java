/*
 * Shows a full-screen dialog listing the labels given to setTagList and filters them as the user
 * types. Each edit rebuilds showList from labelList, keeping labels whose title contains the text,
 * and the adapter displays showList. Tapping a row parses that label's time, dismisses the dialog
 * and passes the time and label to the callback. setTagList has to be called before the view is
 * created, since init copies the list at that point.
 */
package net.valritor.video.ui.video;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.letv.skin.model.Label;
import com.quaravex.android.util.ui.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import net.valritor.video.R;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 标签搜索对话框，选中标签后回调其时间点
 */
@ContentView(R.layout.activity_tag_search)
public class EditNameDialogFragment extends DialogFragment {

	// 选中标签后的回调
	public interface Callback
	{
		void onBack(long time,Label label);
	}

	@ViewInject(R.id.lv_main)
	private ListView mainLv;
	@ViewInject(R.id.et_search_content)
	private ClearEditText et_search_content;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	private Context context;
	private CommonAdapter<Label> mAdapter;
	private List<Label> labelList;
	private List<Label> showList;
	private Callback callback;

	public EditNameDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Set once onCreateView has injected the views, so onViewCreated injects only when
	 * onCreateView did not.
	 */
	private boolean injected = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		injected = true;
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!injected) {
			x.view().inject(this, this.getView());
		}
		context = getActivity();
		init();
		bindViews();
	}

	public void setTagList(List<Label> list) {
		labelList = list;
	}

	public void init() {
		showList = new ArrayList<>();
		// addAll throws NullPointerException if setTagList was never called.
		showList.addAll(labelList);
		ib_back.setVisibility(View.INVISIBLE);
		mAdapter = new CommonAdapter<Label>(context,showList,R.layout.item_tag_search) {
			@Override
			public void convert(ViewHolder helper, Label item, int position) {
				helper.setText(R.id.tv,item.getTitle());
			}
		};
		mainLv.setAdapter(mAdapter);
		mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label's time has to be a decimal long string or parseLong throws
				// NumberFormatException; the dialog is dismissed before the callback runs.
				long timeNote = Long.parseLong(showList.get(position).getTime());
				dismiss();
				if (callback != null) {
					callback.onBack(timeNote,showList.get(position));
				}
			}
		});
	}

	/**
	 * Matching is a case-sensitive substring test on titles: with Intro and Outro, tro keeps both,
	 * In keeps only Intro, and xyz leaves the list empty. Empty text restores every label.
	 */
	private void search(String content) {
		if (TextUtils.isEmpty(content)) {
			showList.clear();
			showList.addAll(labelList);
			mAdapter.notifyDataSetChanged();
		} else {
			List<Label> tempLableList = new ArrayList<>();
			for (int i = 0; i < labelList.size(); i++) {
				Label label = labelList.get(i);
				if (label.getTitle().contains(content)) {
					tempLableList.add(label);
				}
			}
			if (tempLableList.size() > 0) {
				showList.clear();
				showList.addAll(tempLableList);
			} else {
				showList.clear();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void bindViews() {
		et_search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters after every edit, including clearing the box.
				search(s.toString());
			}
		});
	}

	/**
	 * The search button only closes the dialog; filtering has already happened while typing.
	 */
	@Event(R.id.tv_search)
	private void onXClick2(View view)
	{
		switch (view.getId()){
			case R.id.tv_search:
				this.dismiss();
				break;
		}
	}


}
