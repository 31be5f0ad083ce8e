/*
 * Callback with one method that receives an int position when scrolling stops.
 */
package cn.soltetro.bulletscreen;

public interface AutoScrollListener {
	public void scrollStateStop(int position);
}
