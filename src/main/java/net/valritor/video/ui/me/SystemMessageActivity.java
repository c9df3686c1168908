/*
 * Message-centre screen whose ll_1 entry opens MessageActivity and whose back button closes it.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_system_message)
public class SystemMessageActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    public void init() {
        tv_title.setText(R.string.message_center);
    }


    @Override
    public void bindViews() {

    }


    /**
     * Bound by xUtils to the two listed ids only; the switch handles each of them.
     */
    @Event({R.id.ll_1, R.id.ib_back})
    private void xClick(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                startActivity(new Intent(context,MessageActivity.class));
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
