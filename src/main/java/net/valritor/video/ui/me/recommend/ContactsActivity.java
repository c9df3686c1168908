/*
 * Lists the device's contacts, one row per phone number, each with an invite action. bindViews
 * shows a loading dialog and starts ReadThread, which runs readAllContacts off the UI thread and
 * hands the result to the handler. The handler appends the result to the list that init bound to
 * the adapter, refreshes the adapter and closes the dialog. Tapping a row's invite view opens a
 * messaging app addressed to that number with a prefilled text, then reports the invite to the
 * server through addIntegrals. init must have run before READ_COMPLETE arrives, because the
 * handler uses list and adapter.
 */
package net.valritor.video.ui.me.recommend;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.User;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 联系人列表
 */
@ContentView(R.layout.activity_contacts)
public class ContactsActivity extends BaseActivity {
    @ViewInject(R.id.lv_contacts)
    private ListView lv_contacts;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private CommonAdapter<User> adapter;
    /**
     * Created in init and changed only by the handler, on the thread that owns it.
     */
    private List<User> list;

    /**
     * Message sent by ReadThread with the contacts it read, which go into the list here.
     */
    private final int READ_COMPLETE = 25;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case READ_COMPLETE:
                    // A null result, which comes from a failed contacts query, adds nothing but
                    // still refreshes the adapter and dismisses the dialog.
                    if (msg.obj != null)
                        list.addAll((List<User>) msg.obj);
                    adapter.notifyDataSetChanged();
                    ShowDialog.getInstance().dismiss();
                    break;
            }
        }
    };
    @Event(R.id.ib_back)
    private void click(View v){
        // Bound only to ib_back, so any click here closes the screen.
        finish();
    }
    @Override
    public void init() {
        tv_title.setText(R.string.hytj);
        list = new ArrayList<>();
        adapter = new CommonAdapter<User>(context, list, R.layout.item_contacts) {
            @Override
            public void convert(ViewHolder helper, final User item, int position) {
                TextView tv_name = helper.getView(R.id.tv_name);
                TextView tv_yq = helper.getView(R.id.tv_yq);

                tv_name.setText(item.getAlias());
                tv_yq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The smsto scheme carries the recipient, so ACTION_SENDTO opens a
                        // messaging app addressed to this number, and the sms_body extra prefills
                        // the message.
                        Uri uri = Uri.parse("smsto:" + item.getPhoneNum());
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        String text="巧手秀APP，产品说明高清视频，专业人员分步讲解，动感画面高效示范，直接省却纸质说明，随时随地想看就看。跟着巧手秀，动手不会错!巧手秀APP" +
                                "提供二维码，可制成标签贴于产品上，手机轻松扫一扫，产品功能瞬间掌握。http://app.share-video.example/?r=share/index2&token=SHARE_TOKEN";
                        it.putExtra("sms_body", text);
                        startActivity(it);

                        // Runs as soon as the compose screen is launched, whether or not a message
                        // is then sent.
                        addIntegrals();
                    }
                });
            }
        };
        lv_contacts.setAdapter(adapter);
    }

    /**
     * Reports an invite with a GET to integrals/0 and no parameters. Success and failure are only
     * logged, and nothing on screen changes.
     */
    private void addIntegrals() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();

        httpHelper.request(HttpMethod.GET, "integrals/0", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                LogUtil.i("onSuccess>>>"+res);
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                LogUtil.i("onFailure>>>"+strMsg);
            }
        });
    }

    @Override
    public void bindViews() {
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        // Reading happens off the UI thread; the dialog shown above stays until the handler
        // receives the result.
        new ReadThread(context).start();
    }

    private class ReadThread extends Thread implements Runnable {
        /**
         * Context used to reach the content resolver, as passed in from bindViews.
         */
        private Context context;

        public ReadThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            List<User> temp = readAllContacts(context);
            // The list is filled on the UI thread, through the handler, which then notifies the
            // adapter.
            handler.obtainMessage(READ_COMPLETE, temp).sendToTarget();
        }
    }

    /**
     * Builds one User per phone number by walking every contact and querying that contact's
     * numbers. A contact with two numbers yields two Users with the same alias, and a contact with
     * no number yields none. Returns null when the contacts query itself returns null, and an
     * empty list when there are no contacts.
     */
    public static List<User> readAllContacts(Context context) {
        Cursor cursorMain = null;
        int idIndex = 0;
        int nameIndex = 0;
        int phoneIndex = 0;
        String id = "";
        String name = "";
        List<User> userList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        Uri uriMain = ContactsContract.Contacts.CONTENT_URI;
        if ((cursorMain = cr.query(uriMain, null, null, null, null)) == null) {
            userList = null;
        } else {
            // Column indexes are looked up only when there are rows, since the loop below runs
            // only then.
            if (cursorMain.getCount() > 0) {
                idIndex = cursorMain.getColumnIndex(ContactsContract.Contacts._ID);
                nameIndex = cursorMain.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }
            while (cursorMain.moveToNext()) {
                // 取得联系人ID和姓名
                id = cursorMain.getString(idIndex);
                name = cursorMain.getString(nameIndex);

                // One phone query runs per contact, filtered by that contact's ID.
                Cursor phone = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                        null, null);
                if (phone != null) {


                    if (phone.getCount() > 0) {
                        phoneIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    }
                    while (phone.moveToNext()) {
                        User u = new User();
                        // 取得电话号码(可能存在多个号码)
                        String strPhoneNumber = phone.getString(phoneIndex);
                        u.setPhoneNum(strPhoneNumber);
                        u.setAlias(name);
                        org.xutils.common.util.LogUtil.i("name>>"+name+",phoneNumber>>"+strPhoneNumber);
                        userList.add(u);
                    }
                    // Each phone cursor is closed once its numbers are read; the main cursor is
                    // closed after the last contact.
                    phone.close();
                }
            }
            cursorMain.close();
        }

        return userList;
    }
}
