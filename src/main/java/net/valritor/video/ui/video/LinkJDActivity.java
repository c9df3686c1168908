package net.valritor.video.ui.video;

import net.valritor.video.ui.search.JumpWepPageActivity;

/**
 * 相关商品（京东）：在应用内的网页里打开 "strJd" 给出的商品地址。
 */
public class LinkJDActivity extends JumpWepPageActivity {

    @Override
    public void init() {
        // JumpWepPageActivity loads the page named by "webUrl".
        getIntent().putExtra("webUrl", getIntent().getStringExtra("strJd"));
        super.init();
    }
}
