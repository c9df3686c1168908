/*
 * Lists repair sites passed in through the intent, along with a start position used for
 * navigation. init reads the "sites" list and the "startLat"/"startLng" extras. bindViews builds
 * one row per site showing name, address, distance, phone and opening hours. Each row has two
 * buttons: navigate opens AMapNaviActivity from the start position to the site, and call passes
 * the site's phone number to ExtraUtils.call. When there are no rows, the empty layout with its
 * sign text shows instead.
 */
package net.valritor.video.ui.device;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Position;
import net.valritor.video.bean.RepairSite;
import net.valritor.video.utils.ExtraUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备维修点信息
 */
@ContentView(R.layout.activity_maintain_info)
public class MaintainInfoActivity extends BaseActivity {
    /** 标题 */
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    /** 维修点列表主控件 */
    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    /**
     * 空布局
     * 当列表数据为空的时候显示
     */
    @ViewInject(R.id.rl_empty)
    RelativeLayout emptyRl;
    /**
     * Text inside the empty layout, set in init to the no-site message.
     */
    @ViewInject(R.id.tv_sign)
    TextView signTv;

    /**
     * Replaced by the intent's "sites" list. The ArrayList made first remains only when
     * getIntent() returns null.
     */
    private List<RepairSite> siteList;
    private CommonAdapter siteAdapter;
    /**
     * Start coordinates for navigation. Each is 0.0 when its extra is absent.
     */
    private Position pos = new Position();

    @Override
    public void init() {
        siteList = new ArrayList<>();
        signTv.setText(getText(R.string.maintain_site_empty));
        if (getIntent() != null) {
            // Unchecked cast of the serialized extra. A missing extra yields null here.
            siteList = (List<RepairSite>) getIntent().getSerializableExtra("sites");
            pos.setLat(getIntent().getDoubleExtra("startLat", 0.0));
            pos.setLng(getIntent().getDoubleExtra("startLng", 0.0));
        }
    }

    @Override
    public void bindViews() {
        titleTv.setText(R.string.device_maintain);
        // Raw CommonAdapter type, so each item arrives as Object and is cast to RepairSite below.
        siteAdapter = new CommonAdapter(context, siteList, R.layout.item_maintain_site) {
            @Override
            public void convert(ViewHolder helper, final Object item, int position) {
                View view = helper.getConvertView();
                TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
                TextView addressTv = (TextView) view.findViewById(R.id.tv_address);
                TextView distanceTv = (TextView) view.findViewById(R.id.tv_distance);
                TextView phoneTv = (TextView) view.findViewById(R.id.tv_phone);
                TextView durationTv = (TextView) view.findViewById(R.id.tv_duration);

                TextView naviTv = (TextView) view.findViewById(R.id.tv_navigate);
                TextView callTv = (TextView) view.findViewById(R.id.tv_call);
                final RepairSite site = (RepairSite) item;
                nameTv.setText(site.getName());
                // City and address are joined with no separator.
                addressTv.setText(site.getCity() + site.getAddress());
                // Pattern ".00" keeps two decimals and forces no integer digit. For example, 3.456
                // shows as "3.46" and 0.5 as ".50".
                DecimalFormat df = new DecimalFormat(".00");
                distanceTv.setText(String.format(MaintainInfoActivity.this.getText(R.string.distance_km).toString(), df.format(site.getDistance())));
                phoneTv.setText(site.getTel());
                durationTv.setText(site.getOpentime() + " - " + site.getClosetime());
                // Listeners are set again on every convert. A recycled row's buttons therefore act
                // on the site now bound, captured through the final site.
                naviTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MaintainInfoActivity.this, AMapNaviActivity.class);
                        // Start comes from pos; the end is the site's own location, all passed as
                        // doubles.
                        intent.putExtra("startLat", pos.getLat());
                        intent.putExtra("startLng", pos.getLng());
                        intent.putExtra("endLat", site.getLocation().getLat());
                        intent.putExtra("endLng", site.getLocation().getLng());
                        MaintainInfoActivity.this.startActivity(intent);
                    }
                });
                callTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExtraUtils.call(MaintainInfoActivity.this.context, site.getTel());
                    }
                });
            }
        };

        mainLv.setAdapter(siteAdapter);
        mainLv.setEmptyView(emptyRl);
        // A plain row tap does nothing; the row's two buttons do the work.
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Event(value = {R.id.ib_back, R.id.ib_other})
    private void onXClick(View view) {
        // ib_other is registered, but only ib_back has a case, and it closes the screen.
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
