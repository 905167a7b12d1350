package me.quanerex.goddess.view.pull;

import android.view.View;

/**
 * 阻尼跟踪：把手指的竖直移动距离换算成头部图片的下边缘位置。
 * 刚拉时几乎跟手，越往下越拉不动，位置只会逼近 endBottom，不会超过。
 */
public class DampTracker {

	private final int startBottom;
	private final int range;

	/**
	 * @param view        被拉伸的控件所在的 DampView（只用来标明跟踪对象）
	 * @param startLeft   起始左边缘（左右不随手指移动）
	 * @param startBottom 起始下边缘
	 * @param endLeft     终止左边缘
	 * @param endBottom   最多拉到的下边缘
	 */
	public DampTracker(View view, int startLeft, int startBottom, int endLeft, int endBottom) {
		this.startBottom = startBottom;
		// A range of zero or less means the bottom cannot move, and compute then always returns
		// startBottom.
		this.range = endBottom - startBottom;
	}

	/**
	 * @param dy 手指从按下起向下移动的距离，向上为负
	 * @return 头部图片此时的下边缘；向上移动时保持起始位置
	 */
	public int compute(float dy) {
		// With range 200, dy 600 gives 600 / (1 + 3) = 150; the offset nears range but never
		// reaches it.
		if (dy <= 0 || range <= 0) {
			return startBottom;
		}
		// dy / (1 + dy / range)：dy 很小时约等于 dy，dy 等于 range 时为 range 的一半
		return startBottom + (int) (dy / (1 + dy / range));
	}
}
