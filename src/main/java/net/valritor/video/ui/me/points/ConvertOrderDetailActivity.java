/*
 * Loads one exchange order by the "id" extra and fills a detail screen with its goods, points,
 * status, contact and shipping data. init reads the id and calls getOrderDetail, which shows a
 * loading dialog and requests "goodsorders" with that id. On success the first parsed element is
 * stored in detail, and setOrderDetail copies it into the injected views. Which address, contact
 * and shipping sections appear depends on the order's goodtype and status.
 */
package net.valritor.video.ui.me.points;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.ConvertOrderDetail;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_convert_order_detail)
public class ConvertOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.iv_image)
    private ImageView imageIv;
    @ViewInject(R.id.tv_name)
    private TextView nameTv;
    @ViewInject(R.id.tv_integral)
    private TextView integralTv;
    @ViewInject(R.id.tv_status)
    private TextView statusTv;
    @ViewInject(R.id.tv_ship_time)
    private TextView shipTimeTv;
    @ViewInject(R.id.tv_add_time)
    private TextView addTimeTv;
    @ViewInject(R.id.tv_contact)
    private TextView contactTv;
    @ViewInject(R.id.tv_mobile)
    private TextView mobileTv;
    @ViewInject(R.id.tv_address)
    private TextView addressTv;
    @ViewInject(R.id.tv_express_company)
    private TextView expressCompanyTv;
    @ViewInject(R.id.tv_express)
    private TextView expressTv;

    @ViewInject(R.id.ll_address)
    private LinearLayout addressLl;
    @ViewInject(R.id.ll_contact)
    private LinearLayout contactLl;
    @ViewInject(R.id.ll_express_info)
    private LinearLayout expressInfoLl;

    /**
     * Starts as an empty object so the field is not null before the response replaces it.
     */
    private ConvertOrderDetail detail = new ConvertOrderDetail();


    @Override
    public void bindViews() {
        titleTv.setText(getText(R.string.convert_order_detail));
    }

    @Override
    public void init() {
        if (getIntent() != null) {
            // A missing extra yields id 0, which is still sent to the server.
            int id = getIntent().getIntExtra("id", 0);
            getOrderDetail(id);
        }
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * 获取兑换订单详情
     */
    private void getOrderDetail(int id) {
        // The loading dialog is dismissed on both the success and the failure path.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));

        HttpHelper http = new HttpHelper(context);
        Map<String, String> param = new HashMap<>();
        param.put("id", "" + id);
        http.request(HttpMethod.GET, "goodsorders", param, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                ShowDialog.getInstance().dismiss();

                try {
                    // The response is parsed as a list and only its first element is used; an
                    // empty or unparsable result throws here and is caught, leaving the views
                    // unfilled.
                    detail = JsonUtil.convertJsonToList(result, ConvertOrderDetail.class).get(0);
                    setOrderDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, getText(R.string.request_failed));
            }
        });
    }

    private void setOrderDetail() {
        ImageHelper.load(context, imageIv, detail.getImage());
        nameTv.setText(detail.getName());
        // Puts the item count and the total points into the order_num_integral template, e.g. num
        // 2 and countIntegral 400 fill its two placeholders in that order.
        integralTv.setText(String.format(getString(R.string.order_num_integral), detail.getNum(), detail.getCountIntegral()));
        statusTv.setText(detail.getStatus());
        addTimeTv.setText(detail.getAddtime());
        contactTv.setText(detail.getContact());
        mobileTv.setText(detail.getMobile());
        addressTv.setText(detail.getAddress());

        // goodtype 1 hides the address, contact and shipping sections and leaves the status colour
        // as laid out; any other goodtype shows the shipping section.
        if (detail.getGoodtype() == 1) {
            addressLl.setVisibility(View.GONE);
            contactLl.setVisibility(View.GONE);
            expressInfoLl.setVisibility(View.GONE);
        } else {
            expressInfoLl.setVisibility(View.VISIBLE);
            // Only the status that matches this literal fills ship time, courier and tracking
            // number; otherwise placeholder texts fill time and courier, and the tracking field
            // keeps its layout value.
            if (detail.getStatus().equals("已发货")) {
                statusTv.setTextColor(getColor_(R.color.red));
                shipTimeTv.setText(detail.getShiptime());
                expressCompanyTv.setText(detail.getExpresscompany());
                expressTv.setText(detail.getExpress());
            } else {
                statusTv.setTextColor(getColor_(R.color.blue));
                expressCompanyTv.setText("暂无快递信息");
                shipTimeTv.setText("暂无发货时间");
            }
        }
    }
}
