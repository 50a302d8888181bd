/*
 * Snaps a Scroller to evenly spaced pages between its min and max positions. The field pageIndex
 * holds the page count and currentPage the page shown. When a scroll ends while recentered is set,
 * onScrollEnd moves one page instead of letting the scroller coast. recentered stays false from
 * each scrollTo until onSettled runs.
 */
package com.nornetor.scene.node;

public class PagedScroller extends Scroller {
	private int currentPage;
	private int pageIndex;
	private boolean recentered;

	public PagedScroller() {
		currentPage = 0;
		recentered = true;
	}

	@Override
	public void reset(float minPos, float maxPos, float maxVelocity) {
		super.reset(minPos, maxPos, maxVelocity);
		goToPage(currentPage);
	}

	public void setPageCount(int pageCount) {
		this.pageIndex = pageCount;
		this.currentPage = 0;
		recentered = true;
	}

	public void goToPage(int page) {
		this.currentPage = page;
		setPosition(pagePosition(page));
	}

	private float pagePosition(int pageIndex) {
		float position;
		if (this.pageIndex == 1) {
			position = 0;
		} else {
			float minPos = getMinPos();
			// Example: min 0, max 300, four pages and page 2 give 200.
			position = minPos + ((getMaxPos() - minPos) / (this.pageIndex - 1)) * pageIndex;
		}
		return position;
	}

	@Override
	public void onScrollEnd(float endPosition, float maxPosition,
			float currentVelocity) {
		// Auto-snap to next/previous page
		if (recentered) {
			// Positive velocity goes to the previous page and negative to the next; at either end
			// nothing moves.
			if (currentPage > 0 && currentVelocity > 0) {
				--currentPage;
				scrollTo(pagePosition(currentPage), getMaxVelocity());
			} else if (currentPage < pageIndex - 1 && currentVelocity < 0) {
				++currentPage;
				scrollTo(pagePosition(currentPage), getMaxVelocity());
			}
		}
	}

	@Override
	public void scrollTo(float position, float velocity) {
		super.scrollTo(position, velocity);
		recentered = false;
	}

	@Override
	protected void onSettled() {
		recentered = true;
	}
}
