/*
 * Shows one message handed over by the launching screen, sends a GET for it by id when the screen
 * opens, and lets the user delete it. bindViews reads the intent extras into message, messageId
 * and type. readMsg and deleteMessage both build their path from messageId, so they depend on
 * bindViews having run first. type also changes the screen: with type 2 the delete text is hidden
 * and a back press may open LaunchActivity. A successful delete posts an EventBus event, returns
 * RESULT_OK and closes the screen.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.MessageBean;
import net.valritor.video.ui.LaunchActivity;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;

    @ViewInject(R.id.tv_message_title)
    private TextView tv_message_title;

    @ViewInject(R.id.tv_message_content)
    private TextView tv_message_content;

    @ViewInject(R.id.tv_date)
    private TextView tv_date;

    private MessageBean message;
    private int messageId;

    private int type;

    @Override
    public void init() {
        // The header's image action is hidden and its text action is relabelled as delete;
        // tv_other is the view that onXClick wires to the delete dialog.
        ib_other.setVisibility(View.GONE);
        tv_other.setText(getText(R.string.del));
        tv_title.setText(getText(R.string.meg_detail));

    }

    @Override
    public void bindViews() {
        // The "message" extra must be a MessageBean. If it is missing, message is null and getId()
        // below throws.
        message = (MessageBean) getIntent().getSerializableExtra("message");
        // Defaults to 0 when absent. Only the value 2 changes behaviour here: it hides delete and
        // enables the LaunchActivity redirect in onBackPressed.
        type = getIntent().getIntExtra("type", 0);
        if (type == 2) {
            tv_other.setVisibility(View.GONE);
        }

        // Cached for readMsg and deleteMessage, which both build "messages/<id>" from it.
        messageId = message.getId();
        tv_date.setText(message.getAddtime());
        tv_message_content.setText(message.getContent());
        // Must follow the messageId assignment, otherwise the request would go to messages/0.
        readMsg();

    }

    private void readMsg() {
        // GET with no query parameters. All three callbacks are empty, so the response and any
        // failure are dropped, and the screen shows only what the intent carried.
        HttpHelper httpHelper = new HttpHelper(context);
        httpHelper.request(HttpMethod.GET, "messages/" + messageId, new HashMap<String, String>(), new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String t) {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    private void deleteMessage() {
        // Uses HttpHelper2 rather than HttpHelper, with an empty parameter map; the id travels
        // only in the path.
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String, String> map = new HashMap<String, String>();
        httpHelper.request(HttpMethod.DELETE, "messages/" + messageId, map, new HttpHelper2.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {
                // Closes whatever dialog ShowDialog holds, then tells EventBus subscribers a
                // message was removed before this screen goes away.
                ShowDialog.getInstance().dismiss();
                EventBus.getDefault().post(new ClickEventBean(ClickEventBean.VIDEO_MESSAGE));// 消息删除
                // setResult has to come before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                ToastUtil.showShortText(context, getText(R.string.tips_delete_success));
                finish();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the dialog is closed, but the screen stays open and the user sees
                // nothing.
                ShowDialog.getInstance().dismiss();

            }
        });
    }

    @Event(value = { R.id.ib_back, R.id.tv_other })
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // Runs this class's onBackPressed, so the LaunchActivity check also applies to the
                // header back button.
                onBackPressed();
                finish();
                break;
            case R.id.tv_other:
                // Deletion waits for confirmation: deleteMessage only runs from the dialog's
                // delete callback.
                DeleteDialog deleteDialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {

                    @Override
                    public void delete() {
                        deleteMessage();
                    }
                });
                deleteDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reads the "isMain" flag, which is false when unset. Example: type 2 with isMain false
        // starts LaunchActivity after the default back handling. Type 2 with isMain true, or any
        // other type, only goes back.
        boolean isMain = (Boolean) SharePrefHelper.getInstance(context).getPref("isMain", false);
        if (!isMain) {
            if (type == 2) {
                startActivity(new Intent(context, LaunchActivity.class));
            }

        }
    }

}
