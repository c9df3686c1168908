/*
 * Shows a titled screen whose invite button opens ContactsActivity only once READ_CONTACTS is
 * granted, asking for it first when needed, while the back button closes the screen. A grant that
 * arrives later through onRequestPermissionsResult opens ContactsActivity in the same way.
 */
package net.valritor.video.ui.me.recommend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 好用推荐：向通讯录里的好友推荐本应用（ContactsActivity 读取通讯录并发短信邀请）。
 */
@ContentView(R.layout.activity_recommend_app)
public class RecommendAppActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int P_CONTACTS = 3;

    @Override
    public void init() {
        // Sets the shared title bar from a string resource.
        titleTv.setText(R.string.hytj);
    }

    @Override
    public void bindViews() {
    }

    /**
     * The xUtils annotation binds both view ids to this one private method, which switches on the
     * clicked id.
     */
    @Event({R.id.ib_back, R.id.tv_invite_contacts})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_invite_contacts:
                // ContactsActivity reads the address book, so it opens only with that permission.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // context is passed where ActivityCompat expects an Activity, so the answer
                    // comes back to this activity's onRequestPermissionsResult under P_CONTACTS.
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, P_CONTACTS);
                } else {
                    startActivity(new Intent(context, ContactsActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an interrupted request that returns an empty grantResults, opens nothing;
        // the user can tap invite again to ask once more.
        if (requestCode == P_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(context, ContactsActivity.class));
        }
    }
}
