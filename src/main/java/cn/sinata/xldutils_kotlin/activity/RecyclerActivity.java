package cn.sinata.xldutils_kotlin.activity;

/**
 * 列表页面的基类: 刷新状态 (refresh 属性与 setRefresh 两种写法都可用)。
 * 子类覆盖 setRefresh 以驱动自己的刷新控件; 请求结束时 ResultDataSubscriber 把它置为 false。
 */
public class RecyclerActivity extends TitleActivity {

    private boolean refresh;

    public boolean getRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
