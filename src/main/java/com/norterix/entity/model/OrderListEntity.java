/*
 * Carries one page of the order list: the order rows plus a nested box section with a show flag, a
 * link and a tag, all three strings and read only through getters.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * One page of the order list, with the pickup box link.
 */
public class OrderListEntity {
	private List<OrderListDetailEntity> Orders;
	private BoxInfoEntity BoxInfo;

	public List<OrderListDetailEntity> getOrders() {
		return Orders;
	}

	public BoxInfoEntity getBoxInfo() {
		return BoxInfo;
	}

	public static class BoxInfoEntity {
		private String IsShowBoxUrl;
		private String BoxUrl;
		private String BoxTag;

		public String getIsShowBoxUrl() {
			return IsShowBoxUrl;
		}

		public String getBoxUrl() {
			return BoxUrl;
		}

		public String getBoxTag() {
			return BoxTag;
		}
	}
}
