/*
 * Fills the shared toolbar layout as a fragment that shows the message-detail title and closes its
 * host activity when the back button is tapped.
 */
package net.valritor.video.ui.video;

import android.view.View;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.widget_public_toolbar)
public class TitleFragment extends BaseFragment {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    public void init() {
        tv_title.setText(R.string.message_detail);
    }

    @Override
    public void bindViews() {

    }

    /**
     * Bound to ib_back only, so the switch has one case; finish ends the whole host activity, not
     * just this fragment.
     */
    @Event(R.id.ib_back)
    private void onXClick(View v){
        switch (v.getId()){
            case R.id.ib_back:
                getActivity().finish();
                break;
        }
    }
}
