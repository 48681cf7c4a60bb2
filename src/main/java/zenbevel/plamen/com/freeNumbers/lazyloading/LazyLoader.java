package zenbevel.plamen.com.freeNumbers.lazyloading;

import android.widget.AbsListView;

/**
 * Scroll listener that calls loadMore once the visible window comes within threshold (50) items of
 * the list end. It will not fire again until totalItemCount grows past the count seen at the last
 * load.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {
  private static final int DEFAULT_THRESHOLD = 50;
  private int threshold = DEFAULT_THRESHOLD;

  private int previousTotal = 0; // 이전 총아이템 갯수
  private boolean loading = true; // 새로운 데이터가 로드 되어졌는지 확인(우선은 true로 사용)



  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // do nothing
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (loading){
      if(totalItemCount > previousTotal) {// 이전 총아이템 값보다 커야한다.
        loading = false;
        previousTotal = totalItemCount;
      }
    }
    // With a short list this fires at once. For example, with 20 items, 20 - 50 = -30, so any
    // scroll position meets the condition.
    if (!loading && (firstVisibleItem + visibleItemCount >= totalItemCount - threshold)) {
      loading = true;

      // 새로운 데이터를 로드하기 위한 부분이다.
      loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
