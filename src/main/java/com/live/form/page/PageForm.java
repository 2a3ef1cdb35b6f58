package com.live.form.page;

/**
 * 分页查询的基类，以 JSON 发送 {"page","pageSize"}，page 从 1 开始。
 * totalRow comes from the reply's count and is not sent (transient).
 */
public class PageForm {
    public static final int DEFAULT_PAGE_SIZE = 10;

    private int page = 1;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private transient int totalRow;

    /**
     * 已加载的行数（page * pageSize）少于总行数时还有下一页
     */
    public boolean hasNextPage() {
        return page * pageSize < totalRow;
    }

    public void nextPage() {
        page++;
    }

    /**
     * 回到第一页（下拉刷新）
     */
    public void resetPage() {
        page = 1;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }
}
